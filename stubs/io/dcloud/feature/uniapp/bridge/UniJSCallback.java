package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/**
 * Stand-in for uni-app's JS callback.
 */
public interface UniJSCallback extends JSCallback {
}
