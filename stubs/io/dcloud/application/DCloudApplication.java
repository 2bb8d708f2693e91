package io.dcloud.application;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.weex.AppHookProxy;

import java.io.InputStream;

/**
 * Stand-in for the uni-app runtime's application: at start it reads the app's
 * assets/dcloud_uniplugins.json, runs each hook class listed there and registers the modules
 * listed there.
 */
public class DCloudApplication extends Application {
    private static final String TAG = "DCloudApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        UTSAndroid.application = this;
        JSONArray nativePlugins;
        try (InputStream in = getAssets().open("dcloud_uniplugins.json")) {
            nativePlugins = JSON.<JSONObject>parseObject(in, JSONObject.class).getJSONArray("nativePlugins");
        } catch (Exception e) {
            Log.e(TAG, "dcloud_uniplugins.json: " + e);
            return;
        }
        for (int i = 0; i < nativePlugins.size(); i++) {
            JSONObject plugin = nativePlugins.getJSONObject(i);
            try {
                String hooksClass = plugin.getString("hooksClass");
                if (hooksClass != null) {
                    Object hook = Class.forName(hooksClass).getDeclaredConstructor().newInstance();
                    if (hook instanceof UniAppHookProxy) {
                        ((UniAppHookProxy) hook).onCreate(this);
                    }
                    if (hook instanceof AppHookProxy) {
                        ((AppHookProxy) hook).onCreate(this);
                    }
                }
                JSONArray plugins = plugin.getJSONArray("plugins");
                for (int j = 0; plugins != null && j < plugins.size(); j++) {
                    JSONObject module = plugins.getJSONObject(j);
                    // Only entries of type module are registered in this stub; the uni-app runtime
                    // also registers the entries of type component, which are skipped here.
                    if ("module".equals(module.getString("type"))) {
                        UniSDKEngine.registerModule(module.getString("name"), Class.forName(module.getString("class")));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "plugin " + plugin + ": " + e);
            }
        }
    }
}
