package com.taobao.weex.common;

/**
 * Stand-in for the weex engine's exception, thrown when a module cannot be registered.
 */
public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
