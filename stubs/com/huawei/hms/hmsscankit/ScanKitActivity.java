package com.huawei.hms.hmsscankit;

import android.app.Activity;

/**
 * Stand-in for the HMS Scan Kit's scan screen. The camera and its decoder are a device that is
 * not rebuilt: the screen answers only when it is left, with no result.
 */
public class ScanKitActivity extends Activity {
}
