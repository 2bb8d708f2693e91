package com.taobao.weex;

import com.taobao.weex.common.WXModule;

/**
 * Stand-in for the weex engine; only the module base class is used.
 */
public class WXSDKEngine {
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
