package uni.UNIZLYXL;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.bridge.UniJSBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The JS side of a page: opens the host's main activity and makes JS calls through the host's
 * bridge, keeping the main looper running while it waits for their callbacks.
 */
public class JsPage {
    public final PandoraEntry page;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final UniJSBridge bridge;

    public JsPage(boolean print) {
        page = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        bridge = new UniJSBridge(page, line -> {
            lines.add(line);
            if (print) {
                System.out.println(line);
            }
        });
    }

    /**
     * Makes one call and waits up to waitMs until each of its callbacks has answered.
     */
    public void call(JSONObject call, long waitMs) throws Exception {
        List<UniJSBridge.Callback> callbacks = bridge.call(call);
        long deadline = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < deadline
                && callbacks.stream().anyMatch(callback -> callback.count.get() == 0)) {
            idle(10);
        }
    }

    /**
     * Calls module.method with the given JSON arguments and returns the first answer of its
     * callback, or null when none came within 10 s.
     */
    public JSONObject call(String module, String method, Object... args) throws Exception {
        int before = lines.size();
        JSONObject call = new JSONObject();
        call.put("module", module);
        call.put("method", method);
        call.put("args", new JSONArray(List.of(args)));
        call(call, 10000);
        String prefix = module + "." + method + " -> ";
        synchronized (lines) {
            for (String line : lines.subList(before, lines.size())) {
                if (line.startsWith(prefix)) {
                    return JSON.parseObject(line.substring(prefix.length()));
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper for about ms milliseconds.
     */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }
}
