/*
 * Checks the ShanDePay JS module. Each test calls the module through JsPage, then uses Devices to
 * answer the activity the module opened, and reads the module's reply from the bridge lines. The
 * payment tests call Devices.installPayApp and then isSupportShanDePayModule before sending a
 * transaction. supportNeedsThePaymentApp shows that both support and payment are refused until the
 * app is installed.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShanDePayTest {
    private JsPage js;

    @Before
    public void setUp() {
        js = new JsPage(false);
    }

    /** Starts a transaction and returns the intent that opened the payment app. */
    private Intent send(String method, String param, int resultCode, Intent answer) throws Exception {
        // The 100 ms wait returns before any answer arrives, because the payment app only answers
        // in the next line. answer reads the reply later, and it looks only at lines logged since
        // this call.
        js.call(JSON.parseObject("{\"module\":\"ShanDePay\",\"method\":\"" + method + "\",\"args\":[" + param + "]}"), 100);
        Intent opened = Devices.answer(js.page, resultCode, answer);
        // The intent returned by Devices.answer must point at the payment app's main screen, so
        // every transaction is checked to open that screen.
        assertEquals("com.landicorp.android.ebankpay/.MainActivity", opened.getComponent().flattenToShortString());
        return opened;
    }

    @Test
    public void supportNeedsThePaymentApp() throws Exception {
        assertEquals(401, js.call("ShanDePay", "isSupportShanDePayModule").getIntValue("code"));
        // Without the app, a payment is refused with a message, and the module's reply is still
        // read through the same helper.
        assertEquals("此设备不支持此插件", js.call("ShanDePay", "sendPayAction", JSON.parseObject("{\"amount\":\"1\"}")).getString("msg"));
        Devices.installPayApp();
        assertEquals(200, js.call("ShanDePay", "isSupportShanDePayModule").getIntValue("code"));
    }

    @Test
    public void sendPayActionAnswersWithThePaymentAppsResult() throws Exception {
        Devices.installPayApp();
        js.call("ShanDePay", "isSupportShanDePayModule");
        Intent opened = send("sendPayAction", "{\"amount\":\"12.50\",\"orderno\":\"A-17\"}", Activity.RESULT_OK,
                new Intent().putExtra("cardNo", "6222").putExtra("traceNo", "000123"));
        assertEquals("消费", opened.getStringExtra("transName"));
        assertEquals("12.50", opened.getStringExtra("amount"));
        assertEquals("A-17", opened.getStringExtra("orderNo"));
        JSONObject answer = js.answer("ShanDePay.sendPayAction");
        assertEquals(200, answer.getIntValue("code"));
        assertEquals("6222", answer.getJSONObject("data").getString("cardno"));
        assertEquals("000123", answer.getJSONObject("data").getString("traceno"));
        // batchno was never put into the answer intent, yet it comes back as an empty string
        // rather than null.
        assertEquals("", answer.getJSONObject("data").getString("batchno"));
    }

    @Test
    public void returnsMapTheirArgumentsAndACancelGivesTheReason() throws Exception {
        Devices.installPayApp();
        js.call("ShanDePay", "isSupportShanDePayModule");
        Intent card = send("sendCardReturn", "{\"orderno\":\"A-17\",\"oldtrace\":\"000123\"}", Activity.RESULT_CANCELED,
                new Intent().putExtra("reason", "用户取消"));
        assertEquals("消费撤销", card.getStringExtra("transName"));
        assertEquals("000123", card.getStringExtra("oldTrace"));
        // On a cancel, the reason extra from the app's answer becomes msg.
        assertEquals("用户取消", js.answer("ShanDePay.sendCardReturn").getString("msg"));

        // An empty argument object still fills oldPayCodeNo, as an empty string. A cancel with no
        // answer intent gives code 401.
        Intent scan = send("sendScanCodeReturn", "{}", Activity.RESULT_CANCELED, null);
        assertEquals("扫码付消费撤销", scan.getStringExtra("transName"));
        assertEquals("", scan.getStringExtra("oldPayCodeNo"));
        assertEquals(401, js.answer("ShanDePay.sendScanCodeReturn").getIntValue("code"));

        // RESULT_OK with a null answer intent is still reported as code 200.
        Intent refund = send("sendNextDayReturn", "{\"amount\":\"3\"}", Activity.RESULT_OK, null);
        assertEquals("退货", refund.getStringExtra("transName"));
        assertEquals("3", refund.getStringExtra("amount"));
        assertEquals(200, js.answer("ShanDePay.sendNextDayReturn").getIntValue("code"));
    }
}
