/*
 * Drives the scan screen and the wxapi entry screens under Robolectric. scanWith builds a Scan
 * activity, checks that its first permission request is for the camera, and feeds it a permission
 * answer. scanner then searches the activities it started for result to find the scan kit screen.
 * The tests hand that screen a result and check how Scan finishes and what result intent it
 * leaves. The permission answer has to come before scanner, because the scan kit screen is only
 * expected once both permissions are granted.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.hy.wss_scan.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import uni.UNIZLYXL.wxapi.WXEntryActivity;
import uni.UNIZLYXL.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The grant arrays built in scanWith follow this order, with the camera first and storage
     * second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private static Scan scanWith(int camera, int storage) {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        // Only the first requested permission is checked, so this holds as long as the camera
        // comes first in the request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // The activity's handling of this answer decides whether the scan kit screen is started,
        // as deniedPermissionFinishesWithoutAScan shows.
        scan.onRequestPermissionsResult(Scan.DEFAULT_VIEW, PERMISSIONS, new int[]{camera, storage});
        return scan;
    }

    /** The scan screen that scan opened for a result, or null. */
    private static ShadowActivity.IntentForResult scanner(Scan scan) {
        ShadowActivity.IntentForResult started;
        // getNextStartedActivityForResult consumes each intent, so this loop drops any other
        // started activity on its way. It stops at the first scan kit intent, or at null when the
        // queue is empty. A second call on the same scan therefore finds nothing already taken.
        do {
            started = shadowOf(scan).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !ScanKitActivity.class.getName().equals(started.intent.getComponent().getClassName())));
        return started;
    }

    @Test
    public void scanReturnsTheScannedTextAsScanValue() {
        Scan scan = scanWith(GRANTED, GRANTED);
        ShadowActivity.IntentForResult scanner = scanner(scan);
        // The HmsScan under ScanUtil.RESULT carries the text, and Scan is expected to copy that
        // text out under scanValue.
        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan(HmsScan.ALL_SCAN_TYPE, "6901234567892")));
        assertTrue(scan.isFinishing());
        assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("scanValue"));
    }

    @Test
    public void aCancelledScanFinishesWithoutResult() {
        Scan scan = scanWith(GRANTED, GRANTED);
        shadowOf(scan).receiveResult(scanner(scan).intent, Activity.RESULT_CANCELED, null);
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getResultIntent());
    }

    @Test
    public void deniedPermissionFinishesWithoutAScan() {
        Scan scan = scanWith(GRANTED, DENIED);
        assertNull(scanner(scan));
        assertTrue(scan.isFinishing());
        // Denying only the camera also starts no scan, so either denial alone is enough to block
        // it.
        assertNull(scanner(scanWith(DENIED, GRANTED)));
    }

    @Test
    public void weChatEntryScreensEndThroughTheirParents() {
        // Both entry screens are expected to finish during setup when given this intent with
        // command type 5.
        Intent fromWeChat = new Intent().putExtra("_wxapi_command_type", 5);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
