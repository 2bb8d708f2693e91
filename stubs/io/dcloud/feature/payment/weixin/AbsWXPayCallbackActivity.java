package io.dcloud.feature.payment.weixin;

/**
 * Stand-in for uni-app's WeChat pay result screen: handled as AbsWXCallbackActivity handles
 * WeChat's answer.
 */
public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
