package io.dcloud.feature.uniapp.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.uts.UTSCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;

/**
 * Stand-in for the uni-app runtime's JS bridge. It takes one JS call, {"module", "method",
 * "args"} for a registered module, or {"uts", "options"} to create a UTS plugin class and {"uts",
 * "method", "args"} to call it; converts the JSON arguments to the method's parameter types; gives
 * each callback parameter a callback that reports what it is given as "Name.method -> json"; and
 * runs a module method on the main thread when its annotation says uiThread, else on the JS
 * thread.
 */
public class UniJSBridge {
    private static final String TAG = "UniJSBridge";
    private final PandoraEntry page;
    private final Consumer<String> out;
    private final ExecutorService jsThread = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> utsObjects = new HashMap<>();

    public UniJSBridge(PandoraEntry page, Consumer<String> out) {
        this.page = page;
        this.out = out;
    }

    /**
     * A JS function handed to a module or UTS plugin; count tells how often it was called. As in
     * uni-app, invoke answers once and releases the function, so later answers are dropped;
     * invokeAndKeepAlive keeps it.
     */
    public class Callback extends UTSCallback implements UniJSCallback {
        private final String name;
        public final AtomicInteger count = new AtomicInteger();
        private volatile boolean released;

        Callback(String name) {
            this.name = name;
        }

        @Override
        public synchronized void invoke(Object data) {
            report(data);
            released = true;
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            report(data);
        }

        @Override
        public Object invoke(Object... args) {
            report(args.length == 1 ? args[0] : args);
            return null;
        }

        private void report(Object data) {
            if (released) {
                return;
            }
            out.accept(name + " -> " + toJson(data));
            count.incrementAndGet();
        }
    }

    /**
     * Makes the call and returns the callbacks it handed over. Call it on the main thread.
     */
    public List<Callback> call(JSONObject call) throws Exception {
        List<Callback> callbacks = new ArrayList<>();
        String uts = call.getString("uts");
        if (uts != null) {
            callUts(uts, call, callbacks);
            return callbacks;
        }
        String moduleName = call.getString("module");
        String methodName = call.getString("method");
        Object module = page.getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName)
                    && (m.isAnnotationPresent(UniJSMethod.class) || m.isAnnotationPresent(JSMethod.class))) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(moduleName + " has no JS method " + methodName);
        }
        UniJSMethod uni = method.getAnnotation(UniJSMethod.class);
        JSMethod weex = method.getAnnotation(JSMethod.class);
        boolean uiThread = uni != null ? uni.uiThread() : weex.uiThread();
        Object[] args = arguments(method.getParameterTypes(), call.getJSONArray("args"),
                moduleName + "." + methodName, callbacks);
        Method target = method;
        Runnable run = () -> {
            try {
                target.invoke(module, args);
            } catch (InvocationTargetException e) {
                Log.e(TAG, moduleName + "." + methodName, e.getCause());
                out.accept(moduleName + "." + methodName + " threw " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        if (!uiThread) {
            jsThread.execute(run);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
        return callbacks;
    }

    private void callUts(String className, JSONObject call, List<Callback> callbacks) throws Exception {
        String label = className.substring(className.lastIndexOf('.') + 1);
        String methodName = call.getString("method");
        if (methodName == null) {
            Constructor<?> constructor = Class.forName(className).getConstructors()[0];
            Object options = constructor.getParameterTypes()[0].getDeclaredConstructor().newInstance();
            JSONObject given = call.getJSONObject("options");
            for (Method setter : options.getClass().getMethods()) {
                String name = setter.getName();
                if (!name.startsWith("set") || setter.getParameterCount() != 1 || name.length() < 4) {
                    continue;
                }
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (given != null && given.containsKey(key)) {
                    setter.invoke(options, arguments(setter.getParameterTypes(), new JSONArray(List.of(given.get(key))),
                            label + "." + key, callbacks)[0]);
                }
            }
            utsObjects.put(className, constructor.newInstance(options));
            return;
        }
        Object target = utsObjects.get(className);
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean suspend = types.length > 0 && types[types.length - 1] == Continuation.class;
            Object[] args = arguments(suspend ? java.util.Arrays.copyOf(types, types.length - 1) : types,
                    call.getJSONArray("args"), label + "." + methodName, callbacks);
            Object result;
            if (suspend) {
                result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
                    Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
                    all[args.length] = continuation;
                    try {
                        return method.invoke(target, all);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                if (result instanceof Deferred) {
                    Deferred<?> deferred = (Deferred<?>) result;
                    result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> deferred.await(continuation));
                }
            } else {
                result = method.invoke(target, args);
            }
            out.accept(label + "." + methodName + " => " + toJson(result));
            return;
        }
        throw new IllegalArgumentException(label + " has no method " + methodName);
    }

    private Object[] arguments(Class<?>[] types, JSONArray json, String label, List<Callback> callbacks) {
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (JSCallback.class.isAssignableFrom(type) || UTSCallback.class.isAssignableFrom(type)) {
                Callback callback = new Callback(label);
                callbacks.add(callback);
                args[i] = callback;
                continue;
            }
            Object value = json != null && next < json.size() ? json.getObject(next, type) : null;
            next++;
            args[i] = value == null && type == int.class ? 0 : value;
        }
        return args;
    }

    /**
     * What JS is given: the object as JSON, an Android Bundle as an object of its extras.
     */
    public static String toJson(Object data) {
        if (data instanceof Bundle) {
            JSONObject extras = new JSONObject(true);
            for (String key : ((Bundle) data).keySet()) {
                extras.put(key, ((Bundle) data).get(key));
            }
            data = extras;
        }
        return data == null || data == kotlin.Unit.INSTANCE ? "null" : JSON.toJSONString(data);
    }
}
