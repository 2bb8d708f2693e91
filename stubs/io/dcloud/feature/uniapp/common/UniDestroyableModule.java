package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

/**
 * Stand-in for uni-app's module base class; destroy runs when the host's main activity ends.
 */
public abstract class UniDestroyableModule extends WXModule {
    public abstract void destroy();
}
