package com.taobao.weex.bridge;

/**
 * Stand-in for weex's JS callback: invoke answers once, invokeAndKeepAlive may answer again.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
