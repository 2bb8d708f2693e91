/*
 * Declares the app's JCommonService subclass, adding nothing to the inherited service.
 */
package com.privetro.jy_jpush;

import cn.jpush.android.service.JCommonService;

public class JYJPushPushService extends JCommonService {
}
