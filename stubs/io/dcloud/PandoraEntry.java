package io.dcloud;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app runtime's main activity: the page that JS runs in. Module instances
 * are bound to it, one per registered name, and it hands its activity results to them.
 */
public class PandoraEntry extends Activity {
    private final Map<String, WXModule> modules = new LinkedHashMap<>();

    /**
     * The module registered under name, created on first use; call it on the main thread.
     */
    public WXModule getModule(String name) throws ReflectiveOperationException {
        WXModule module = modules.get(name);
        Class<?> moduleClass = UniSDKEngine.getModules().get(name);
        if (module == null && moduleClass != null) {
            module = (WXModule) moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = module.mUniSDKInstance = new WXSDKInstance(this);
            modules.put(name, module);
        }
        return module;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (WXModule module : modules.values()) {
            if (module instanceof UniDestroyableModule) {
                ((UniDestroyableModule) module).destroy();
            } else if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
        modules.clear();
        super.onDestroy();
    }
}
