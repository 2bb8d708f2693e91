package uni.UNIZLYXL;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.bridge.UniJSBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The JS side of a page: opens the host's main activity and makes JS calls through the host's
 * bridge, keeping the main looper running while it waits for their callbacks.
 */
public class JsPage {
    public final PandoraEntry page;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final UniJSBridge bridge;
    private int from;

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
        from = lines.size();
        List<UniJSBridge.Callback> callbacks = bridge.call(call);
        long deadline = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < deadline
                && callbacks.stream().anyMatch(callback -> callback.count.get() == 0)) {
            idle(10);
        }
    }

    /**
     * Calls module.method with the given JSON arguments and returns the first answer of its
     * callback.
     */
    public JSONObject call(String module, String method, Object... args) throws Exception {
        JSONObject call = new JSONObject();
        call.put("module", module);
        call.put("method", method);
        call.put("args", new JSONArray(List.of(args)));
        call(call, 10000);
        return answer(module + "." + method);
    }

    /**
     * The first answer given as label since the last call was made, waited for up to 10 s; null
     * when none came.
     */
    public JSONObject answer(String label) throws Exception {
        String prefix = label + " -> ";
        long deadline = System.currentTimeMillis() + 10000;
        do {
            synchronized (lines) {
                for (String line : lines.subList(from, lines.size())) {
                    if (line.startsWith(prefix)) {
                        return JSON.parseObject(line.substring(prefix.length()));
                    }
                }
            }
            idle(10);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    /**
     * Clicks the view of the open dialog whose text starts with text, as the user would.
     */
    public static void click(String text) throws InterruptedException {
        idle(50);
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle(50);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sends the app a broadcast with the given extras, as the system or the JPush client would, and lets the receivers run; answer then
     * looks at what came since.
     */
    public void broadcast(String action, JSONObject extras) throws InterruptedException {
        from = lines.size();
        RuntimeEnvironment.getApplication().sendBroadcast(
                withExtras(new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()), extras));
        idle(50);
    }

    /**
     * The intent with the given extras: texts, whole numbers, booleans, lists of texts.
     */
    public static Intent withExtras(Intent intent, JSONObject extras) {
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof JSONArray) {
                intent.putStringArrayListExtra(key, new ArrayList<>(((JSONArray) value).toJavaList(String.class)));
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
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
