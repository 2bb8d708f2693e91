/*
 * Checks that starting the app under Robolectric has already registered each plugin class under
 * the name JS uses for it and created the "jpush_1" notification channel. The test makes no setup
 * call of its own, so all of this must happen during application startup.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import com.ixletro.zlport.pluginmain.ZLPortModule;
import com.privetro.jy_jpush.JYJPushWXModule;
import com.ixletro.zlsocket.pluginmain.ZLSocketModule;
import com.veltavo.shandepay.ShanDePayModule;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule2;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void hooksRunAndRegisterTheirModules() {
        assertEquals(ZLPortModule.class, UniSDKEngine.getModules().get("ZLPort"));
        assertEquals(ZLSocketModule.class, UniSDKEngine.getModules().get("ZLSocket"));
        // Two names map to two distinct classes; ZLBluetoothModule2 is checked by exact class, so
        // registering the parent under both names would fail here.
        assertEquals(ZLBluetoothModule.class, UniSDKEngine.getModules().get("MyUniPlugin"));
        assertEquals(ZLBluetoothModule2.class, UniSDKEngine.getModules().get("MyUniPlugin-TagPrint"));
        assertEquals(ShanDePayModule.class, UniSDKEngine.getModules().get("ShanDePay"));
        assertEquals(JYJPushWXModule.class, UniSDKEngine.getModules().get("JYJPush"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("jpush_1"));
    }
}
