package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for uni-app's WeChat entry screen: WeChat opens it with its answer, which the runtime
 * takes from the intent; the screen then ends.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getSimpleName(), "WeChat answer: " + getIntent().getExtras());
        finish();
    }
}
