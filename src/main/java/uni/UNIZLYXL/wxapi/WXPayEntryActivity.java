/*
 * Declares no members of its own; AbsWXPayCallbackActivity supplies all its behaviour.
 */
package uni.UNIZLYXL.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
