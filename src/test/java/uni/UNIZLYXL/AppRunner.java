package uni.UNIZLYXL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.bridge.UniJSBridge;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The README's start command: starts the app and plays the JS side from the file of calls named
 * by -Dcalls, printing one line per callback. Each call waits for its callbacks up to "wait" ms
 * (10 s when not given). Entries that play the user or a device instead of JS:
 * {"click": "text"} clicks the view of the open dialog whose text starts with text;
 * {"broadcast": "action", "extras": {...}} sends the app a broadcast, as the JPush client would;
 * {"device": "payApp"} installs the card payment app, and {"device": "payApp", "answer": "ok" or
 * "cancel", "extras": {...}} ends the transaction screen it last opened with those extras;
 * {"device": "ttsEngine", "languages": [tags], "init": status} gives the speech engine last created
 * those languages and has it answer its init with status (0 success, -1 error), and
 * {"device": "ttsEngine"} prints what it was given to speak;
 * {"device": "bluetoothPrinter", "name", "address"} bonds a Bluetooth printer and switches
 * Bluetooth on, and a second such entry prints what reached the printer;
 * {"device": "scales", "tcp": [ports], "udp": [ports]} starts barcode scales listening on
 * 127.0.0.1, and a second such entry prints what each received. Without -Dcalls it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            return;
        }
        JsPage js = new JsPage(true);
        System.out.println("registered modules: " + UniSDKEngine.getModules().keySet());
        JSONArray calls = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Devices.BluetoothPrinterDevice bluetoothPrinter = null;
        Map<String, Devices.ScaleDevice> scales = new LinkedHashMap<>();
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if ("bluetoothPrinter".equals(call.getString("device"))) {
                if (bluetoothPrinter == null) {
                    bluetoothPrinter = new Devices.BluetoothPrinterDevice(call.getString("name"), call.getString("address"));
                } else {
                    System.out.println("bluetoothPrinter received: " + shown(bluetoothPrinter.received()));
                }
            } else if ("scales".equals(call.getString("device"))) {
                if (scales.isEmpty()) {
                    for (Object port : call.getJSONArray("tcp")) {
                        scales.put("tcp " + port, Devices.ScaleDevice.tcp((Integer) port));
                    }
                    for (Object port : call.getJSONArray("udp")) {
                        scales.put("udp " + port, Devices.ScaleDevice.udp((Integer) port));
                    }
                } else {
                    for (Map.Entry<String, Devices.ScaleDevice> scale : scales.entrySet()) {
                        System.out.println("scale at " + scale.getKey() + " received: " + shown(scale.getValue().received()));
                    }
                }
            } else if ("payApp".equals(call.getString("device"))) {
                if (!call.containsKey("answer")) {
                    Devices.installPayApp();
                } else {
                    Intent data = JsPage.withExtras(new Intent(), call.getJSONObject("extras"));
                    Intent opened = shadowOf(js.page).peekNextStartedActivityForResult().intent;
                    System.out.println("payApp opened as " + opened.getComponent().flattenToShortString() + " with " + UniJSBridge.toJson(opened.getExtras()));
                    Devices.answer(js.page, "ok".equals(call.getString("answer")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                }
                JsPage.idle(50);
            } else if ("ttsEngine".equals(call.getString("device"))) {
                ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
                if (call.containsKey("init")) {
                    for (Object language : call.getJSONArray("languages")) {
                        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag((String) language));
                    }
                    engine.getOnInitListener().onInit(call.getIntValue("init"));
                } else {
                    System.out.println("ttsEngine spoke: " + engine.getSpokenTextList() + ", queue mode " + engine.getQueueMode()
                            + ", stopped " + engine.isStopped());
                }
                JsPage.idle(50);
            } else if (call.containsKey("broadcast")) {
                js.broadcast(call.getString("broadcast"), call.getJSONObject("extras"));
            } else if (call.containsKey("click")) {
                JsPage.click(call.getString("click"));
            } else {
                js.call(call, call.containsKey("wait") ? call.getLongValue("wait") : 10000);
            }
        }
        JsPage.idle(500);
    }

    /**
     * Bytes a device received, as GBK text with control bytes but line feeds written \xNN.
     */
    private static String shown(byte[] bytes) {
        StringBuilder shown = new StringBuilder();
        for (char c : new String(bytes, Charset.forName("GBK")).toCharArray()) {
            shown.append(c < ' ' && c != '\n' ? String.format("\\x%02X", (int) c) : String.valueOf(c));
        }
        return shown.toString();
    }
}
