/*
 * Drives the JYJPush module through JsPage as the JS side would and checks both its answers and
 * the Android state it leaves: preferences in "cn.jpush.android", the shadow notification manager,
 * started intents and requested permissions. Pushes are played as broadcasts whose extras mimic
 * the push client. Listener methods are registered without waiting and their later callbacks read
 * with js.answer, while plain methods are awaited and their answer checked at once.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JYJPushTest {
    /**
     * Made fresh in setUp; Robolectric also resets the application between tests, so preferences
     * and notifications start empty each time.
     */
    private JsPage js;

    @Before
    public void setUp() {
        js = new JsPage(false);
    }

    /**
     * Passes the parsed JSON as the single argument and returns the module's answer.
     */
    private JSONObject call(String method, String json) throws Exception {
        return js.call("JYJPush", method, JSON.parseObject(json));
    }

    /**
     * A wait of 0 sends the call without waiting, since a listener answers only later, when an
     * event arrives.
     */
    private void listen(String method) throws Exception {
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"" + method + "\",\"args\":[]}"), 0);
    }

    /**
     * The preferences file the test reads as the client's state: "channel", "badge" and "stopped".
     */
    private SharedPreferences client() {
        return js.page.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) js.page.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Extras for a RECEIVE_MESSAGE broadcast; message_type picks arrived or opened, the id is a
     * number, and the title and alert text are fixed.
     */
    private static JSONObject push(String type, int id) {
        return JSON.parseObject("{\"message_type\":\"" + type + "\",\"cn.jpush.android.NOTIFICATION_ID\":" + id
                + ",\"cn.jpush.android.NOTIFICATION_CONTENT_TITLE\":\"订单\",\"cn.jpush.android.ALERT\":\"新订单\"}");
    }

    @Test
    public void initGivesTheConfigListenerTheRegistrationId() throws Exception {
        // Before init the registration id reads "0".
        assertEquals("0", js.call("JYJPush", "getRegistrationID").getString("registrationID"));
        // The config listener is only registered here; it receives the RegistrationID once
        // android_init succeeds.
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"configJYJPushWithOptions\",\"args\":[{\"appkey\":\"k\"}]}"), 0);
        assertEquals("0", js.call("JYJPush", "android_init").getString("errorCode"));
        String id = js.answer("JYJPush.configJYJPushWithOptions").getString("RegistrationID");
        assertFalse(id.isEmpty());
        assertEquals(id, js.call("JYJPush", "getRegistrationID").getString("registrationID"));
        assertEquals(id, js.call("JYJPush", "setConfig").getString("RegistrationID"));
        // The key returned comes from the app's own settings, not from the "k" given to
        // configJYJPushWithOptions.
        JSONObject key = js.call("JYJPush", "getAPPKey");
        assertEquals("your-jpush-appkey", key.getString("appkey"));
        assertEquals("developer-default", key.getString("channel"));
    }

    @Test
    public void tagCallsAnswerWithTheTagsTheClientHolds() throws Exception {
        // Traces the tag set: vip; then set replaces all with east; adding west makes two;
        // deleting east leaves west, which getJYJPushTags also reports.
        assertEquals(List.of("vip"), call("addJYJPushTags", "{\"userTag\":\"vip\"}").getJSONArray("tags"));
        assertEquals(2, call("addJYJPushTagsWithArr", "{\"userTags\":[\"a\",\"b\"]}").getJSONArray("tags").size());
        assertEquals(List.of("east"), call("setJYJPushTags", "{\"userTag\":\"east\"}").getJSONArray("tags"));
        assertEquals(2, call("addJYJPushTags", "{\"userTag\":\"west\"}").getJSONArray("tags").size());
        assertEquals(List.of("west"), call("deleteJYJPushTags", "{\"userTag\":\"east\"}").getJSONArray("tags"));
        assertEquals(List.of("west"), js.call("JYJPush", "getJYJPushTags").getJSONArray("tags"));
        // isBind is 1 for a held tag and 0 for one that was deleted.
        assertEquals(1, call("validJYJPushTags", "{\"userTag\":\"west\"}").getIntValue("isBind"));
        assertEquals(0, call("validJYJPushTags", "{\"userTag\":\"east\"}").getIntValue("isBind"));
        assertEquals(List.of(), js.call("JYJPush", "cleanJYJPushTags").getJSONArray("tags"));
    }

    @Test
    public void aliasCallsAnswerWithTheirSequence() throws Exception {
        // The sequence is sent as the string "7" and answered as the number 7.
        JSONObject set = call("setJYJPushAlias", "{\"userAlias\":\"cashier\",\"sequence\":\"7\"}");
        assertEquals("cashier", set.getString("alias"));
        assertEquals(7, set.getIntValue("seq"));
        JSONObject got = call("getJYJPushAlias", "{}");
        assertEquals("cashier", got.getString("alias"));
        // No sequence was given, so seq comes back as 0.
        assertEquals(0, got.getIntValue("seq"));
        JSONObject deleted = call("deleteJYJPushAlias", "{\"sequence\":\"9\"}");
        // After deletion no alias is answered, only the sequence 9.
        assertNull(deleted.getString("alias"));
        assertEquals(9, deleted.getIntValue("seq"));
    }

    @Test
    public void setMobileNumberNeedsTheNumber() throws Exception {
        assertEquals("13800000000", call("setMobileNumber", "{\"mobileNumber\":\"13800000000\"}").getString("mobileNumber"));
        // Without mobileNumber the call answers errorCode "1" instead of echoing a number.
        assertEquals("1", call("setMobileNumber", "{}").getString("errorCode"));
    }

    @Test
    public void channelBadgeAndStopAreKeptByTheClient() throws Exception {
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"setChannel\",\"args\":[{\"channel\":\"store-a\"}]}"), 0);
        // badgeNumber arrives as the string "3" and is stored as the int 3.
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"android_setBadgeNumber\",\"args\":[{\"badgeNumber\":\"3\"}]}"), 0);
        assertEquals("store-a", client().getString("channel", null));
        assertEquals(3, client().getInt("badge", 0));
        assertEquals("0", js.call("JYJPush", "stopJYJPush").getString("errorCode"));
        assertTrue(client().getBoolean("stopped", false));
        assertEquals("0", js.call("JYJPush", "resumeJYJPush").getString("errorCode"));
        // Reading with a default of true proves the key was written false, not merely removed.
        assertFalse(client().getBoolean("stopped", true));
    }

    @Test
    public void notificationSettingsAreReadAndOpened() throws Exception {
        // Notifications read as enabled, "1", until the shadow manager turns them off.
        assertEquals("1", js.call("JYJPush", "android_isNotificationEnabled").getString("status"));
        notifications().setNotificationsEnabled(false);
        assertEquals("0", js.call("JYJPush", "android_isNotificationEnabled").getString("status"));
        // Sent without waiting; the check is on the intent it started.
        listen("android_goToAppNotificationSettings");
        Intent settings = shadowOf(js.page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("uni.UNIZLYXL", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("0", js.call("JYJPush", "android_requestPermission").getString("errorCode"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(js.page).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void localNotificationsShowUnderTheirIdUntilRemoved() throws Exception {
        // Date parts and the id are all strings; %d takes the id so one template serves both
        // notifications.
        String local = "{\"builderId\":\"0\",\"title\":\"到货\",\"content\":\"苹果\",\"notificationId\":\"%d\",\"year\":\"2026\","
                + "\"month\":\"1\",\"day\":\"1\",\"hour\":\"8\",\"minute\":\"0\",\"second\":\"0\"}";
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"android_addLocalNotification\",\"args\":[" + String.format(local, 1001) + "]}"), 0);
        // The idle gives the notification time to be posted before it is read back.
        JsPage.idle(20);
        // The title lands in the notification extras under "android.title".
        assertEquals("到货", notifications().getNotification(1001).extras.getString("android.title"));
        assertEquals("0", call("android_removeLocalNotification", "{\"notificationId\":\"1001\"}").getString("errorCode"));
        assertNull(notifications().getNotification(1001));
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"android_addLocalNotification\",\"args\":[" + String.format(local, 1002) + "]}"), 0);
        JsPage.idle(20);
        // Clearing local notifications removes 1002 as well, leaving none.
        assertEquals("0", js.call("JYJPush", "android_clearLocalNotifications").getString("errorCode"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationsAreClearedByIdOrAll() throws Exception {
        js.broadcast("cn.jpush.android.intent.RECEIVE_MESSAGE", push("notification_arrived", 7));
        // One object is reused; each loop overwrites notificationId, and its JSON text is pasted
        // into the call.
        JSONObject local = JSON.parseObject("{\"builderId\":\"0\",\"title\":\"t\",\"content\":\"c\",\"year\":\"2026\",\"month\":\"1\",\"day\":\"1\",\"hour\":\"8\",\"minute\":\"0\",\"second\":\"0\"}");
        for (int id : new int[]{7, 8}) {
            local.put("notificationId", String.valueOf(id));
            js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"android_addLocalNotification\",\"args\":[" + local + "]}"), 0);
        }
        JsPage.idle(20);
        // Without notificationId the call fails with errorCode "1".
        assertEquals("1", call("clearNotificationById", "{}").getString("errorCode"));
        js.call(JSON.parseObject("{\"module\":\"JYJPush\",\"method\":\"clearNotificationById\",\"args\":[{\"notificationId\":\"7\"}]}"), 0);
        JsPage.idle(50);
        // Clearing id 7 leaves 8 in place; clearing all then leaves none.
        assertNull(notifications().getNotification(7));
        assertNotNull(notifications().getNotification(8));
        assertEquals("0", js.call("JYJPush", "android_clearAllNotifications").getString("errorCode"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushesReachTheirListenersAndTheLastOpenedIsKept() throws Exception {
        listen("addJYJPushReceiveNotificationListener");
        js.broadcast("cn.jpush.android.intent.RECEIVE_MESSAGE", push("notification_arrived", 7));
        // The alert text of the arrived push comes back as notificationContent.
        assertEquals("新订单", js.answer("JYJPush.addJYJPushReceiveNotificationListener").getString("notificationContent"));

        listen("addJYJPushCustomReceiveNotificationListener");
        js.broadcast("cn.jpush.android.intent.RECEIVE_MESSAGE", JSON.parseObject("{\"message_type\":\"custom_message\",\"cn.jpush.android.MESSAGE\":\"价格已更新\"}"));
        JSONObject custom = js.answer("JYJPush.addJYJPushCustomReceiveNotificationListener");
        assertEquals("价格已更新", custom.getString("message"));
        // A custom message with no id is answered with messageId "0".
        assertEquals("0", custom.getString("messageId"));

        // Arrived and custom pushes are not kept as the last push, so the read still fails with
        // "1".
        assertEquals("1", js.call("JYJPush", "getLastPushInfo").getString("errorCode"));
        listen("addJYJPushReceiveOpenNotificationListener");
        listen("addJYJPushReceiveNewOpenNotificationListener");
        js.broadcast("cn.jpush.android.intent.RECEIVE_MESSAGE", push("notification_opened", 9));
        // An opened push, id 9, reaches both open listeners and becomes the last push.
        assertEquals(9, js.answer("JYJPush.addJYJPushReceiveNewOpenNotificationListener").getIntValue("notificationId"));
        assertEquals(9, js.answer("JYJPush.addJYJPushReceiveOpenNotificationListener").getIntValue("notificationId"));
        assertEquals(9, js.call("JYJPush", "getLastPushInfo").getJSONObject("data").getJSONObject("lastPush").getIntValue("notificationId"));
        // After 100 ms the last push is gone, so getLastPushInfo fails again.
        JsPage.idle(100);
        assertEquals("1", js.call("JYJPush", "getLastPushInfo").getString("errorCode"));

        // A NOTIFICATION_OPENED broadcast is passed on with its extras under their original keys,
        // both to the open listener and as the last push.
        js.broadcast("cn.jpush.android.intent.NOTIFICATION_OPENED", JSON.parseObject("{\"cn.jpush.android.ALERT\":\"请补货\"}"));
        assertEquals("请补货", js.answer("JYJPush.addJYJPushReceiveOpenNotificationListener").getString("cn.jpush.android.ALERT"));
        assertEquals("请补货", js.call("JYJPush", "getLastPushInfo").getJSONObject("data").getJSONObject("lastPush").getString("cn.jpush.android.ALERT"));
    }

    @Test
    public void uniObjBroadcastReachesTheNotificationListener() throws Exception {
        listen("addJYJPushReceiveNotificationListener");
        // A broadcast on this action with from "button" reaches the notification listener as type
        // "button" and index "1".
        js.broadcast("JYJPushUniObjListener", JSON.parseObject("{\"from\":\"button\"}"));
        JSONObject button = js.answer("JYJPush.addJYJPushReceiveNotificationListener");
        assertEquals("button", button.getString("type"));
        assertEquals("1", button.getString("index"));
    }
}
