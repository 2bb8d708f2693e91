package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app runtime's module registry: JS names mapped to module classes.
 */
public class UniSDKEngine {
    private static final Map<String, Class<?>> modules = new LinkedHashMap<>();

    public static synchronized void registerModule(String name, Class<?> moduleClass) throws WXException {
        if (name == null || name.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + name);
        }
        modules.put(name, moduleClass);
    }

    public static synchronized Map<String, Class<?>> getModules() {
        return new LinkedHashMap<>(modules);
    }
}
