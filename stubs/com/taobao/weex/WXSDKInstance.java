package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the weex page instance that a module is bound to; its context is the host's main
 * activity.
 */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
