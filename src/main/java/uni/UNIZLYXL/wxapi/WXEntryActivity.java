/*
 * Adds no members, so its behaviour is inherited unchanged from AbsWXCallbackActivity.
 */
package uni.UNIZLYXL.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
