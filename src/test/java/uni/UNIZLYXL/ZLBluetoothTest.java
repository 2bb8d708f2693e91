/*
 * Tests the MyUniPlugin Bluetooth printer module through JsPage against a Devices Bluetooth
 * printer named BT-58. The chosen printer address is stored in the page's private preferences
 * under BTAddress. The connection itself is held by the MyBluetooth singleton, which setUp clears
 * so one test's connection does not carry into the next. Tests either pick the printer from the
 * module's dialog with JsPage.click, or save the address and call afreshConBT. They then check the
 * state, printing and closing.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltavo.zlbluetooth.compose.MyBluetooth;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZLBluetoothTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private JsPage js;
    private Devices.BluetoothPrinterDevice printer;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives each test's activity, so it is cleared before the page is built.
        MyBluetooth.getInstance().setPrinter(null);
        js = new JsPage(false);
        printer = new Devices.BluetoothPrinterDevice("BT-58", ADDRESS);
    }

    private void saveAddress() {
        // This writes the same preference that the BTsetting flow fills, so afreshConBT finds a
        // printer without going through the dialog.
        js.page.getPreferences(Context.MODE_PRIVATE).edit().putString("BTAddress", ADDRESS).commit();
    }

    private JSONObject setting() throws Exception {
        JSONObject call = JSON.parseObject("{\"module\":\"MyUniPlugin\",\"method\":\"BTsetting\",\"args\":[]}");
        // A 0 ms wait is used because BTsetting answers only after a dialog row is clicked.
        js.call(call, 0);
        return call;
    }

    @Test
    public void btSettingConnectsThePickedPrinter() throws Exception {
        setting();
        // Clicks the dialog row whose text starts with the printer name, which then connects and
        // saves that address.
        JsPage.click("BT-58");
        assertEquals(200, js.answer("MyUniPlugin.BTsetting").getIntValue("code"));
        assertEquals(ADDRESS, js.page.getPreferences(Context.MODE_PRIVATE).getString("BTAddress", ""));
        assertTrue(js.call("MyUniPlugin", "getBTState").getBooleanValue("state"));
    }

    @Test
    public void btSettingCancelledAnswers401() throws Exception {
        setting();
        JsPage.click("取消");
        assertEquals(401, js.answer("MyUniPlugin.BTsetting").getIntValue("code"));
        assertEquals(false, js.call("MyUniPlugin", "getBTState").getBooleanValue("state"));
    }

    @Test
    public void afreshConBTReconnectsTheSavedPrinterOnce() throws Exception {
        // The replies come in this order: no saved address, then a first connection, then a
        // refusal because a device is already connected. Turning the adapter off makes the next
        // reconnect ask for Bluetooth and leaves getBTState answering 401.
        assertEquals("请设置蓝牙", js.call("MyUniPlugin", "afreshConBT").getString("msg"));
        saveAddress();
        assertEquals("连接成功", js.call("MyUniPlugin", "afreshConBT").getString("msg"));
        assertEquals("已有设备连接", js.call("MyUniPlugin", "afreshConBT").getString("msg"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("请打开蓝牙", js.call("MyUniPlugin", "afreshConBT").getString("msg"));
        assertEquals(401, js.call("MyUniPlugin", "getBTState").getIntValue("code"));
    }

    @Test
    public void btPrintSendsTheTemplateToThePrinter() throws Exception {
        String job = "{\"printNumber\":\"1\",\"templates\":[{\"content\":\"小票\",\"layout\":1,\"widthLevel\":1,\"heightLevel\":1}]}";
        // Printing with no connection gives 404, and printing after the adapter is turned off
        // gives 401.
        assertEquals(404, js.call("MyUniPlugin-TagPrint", "BTprint", JSON.parseObject(job)).getIntValue("code"));
        saveAddress();
        js.call("MyUniPlugin-TagPrint", "afreshConBT");
        assertEquals(200, js.call("MyUniPlugin-TagPrint", "BTprint", JSON.parseObject(job)).getIntValue("code"));
        byte[] text = "小票\n".getBytes(Charset.forName("GBK"));
        // The expected stream is an 8-byte prefix followed by the GBK text and its line feed. For
        // 小票 that is 2 characters of 2 bytes each plus 1, so 8 + 5 = 13 bytes.
        byte[] expected = new byte[8 + text.length];
        System.arraycopy(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x01, 0x1D, 0x21, 0x11}, 0, expected, 0, 8);
        System.arraycopy(text, 0, expected, 8, text.length);
        assertArrayEquals(expected, printer.received(expected.length));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(401, js.call("MyUniPlugin-TagPrint", "BTprint", JSON.parseObject(job)).getIntValue("code"));
    }

    @Test
    public void closeBTDisconnectsOnce() throws Exception {
        saveAddress();
        js.call("MyUniPlugin", "afreshConBT");
        assertEquals(200, js.call("MyUniPlugin", "closeBT").getIntValue("code"));
        assertEquals(false, js.call("MyUniPlugin", "getBTState").getBooleanValue("state"));
        // A second close finds no printer and asks for one to be set first.
        assertEquals("请先设置蓝牙", js.call("MyUniPlugin", "closeBT").getString("msg"));
    }

    @Test
    public void printlnShowsAToast() throws Exception {
        // The toast is read straight after the call, so no answer from the bridge is waited for.
        js.call(JSON.parseObject("{\"module\":\"MyUniPlugin\",\"method\":\"println\",\"args\":[\"hello\"]}"), 0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
