package cn.jpush.android.api;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush client. No push server is reached: the client keeps on the device, in
 * the preferences "cn.jpush.android", what it would hold (the registration id made at the first
 * init, tags, alias, mobile number, channel, badge, stopped or not) and answers each tag, alias
 * and mobile number request, with its sequence, to the app's JPushMessageReceiver by the
 * broadcast that receiver reads. init announces the registration id by the broadcast
 * cn.jpush.android.intent.REGISTRATION. Notifications go through Android's NotificationManager on
 * the channel "jpush_1", local ones under their notificationId at their broadcast time.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String CHANNEL = "jpush_1";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> localNotifications = new HashMap<>();
    private static boolean debug;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (id.isEmpty()) {
            // The real client gets this id from the push server some time after init, so its
            // getRegistrationID can still give "" just after init; here the id exists as soon as
            // init returns.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            store(context).edit().putString("registration_id", id).commit();
        }
        if (debug) {
            Log.d(TAG, "registration id " + id);
        }
        // This goes out under its own action rather than as the "register" type, so the app's
        // JPushMessageReceiver.onRegister is never called here, unlike the real client, which
        // calls it on registration.
        context.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", id).setPackage(context.getPackageName()));
    }

    /**
     * The id the first init made, or "" before it.
     */
    public static String getRegistrationID(Context context) {
        return store(context).getString("registration_id", "");
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(store(context).getStringSet("tags", new HashSet<>()));
    }

    private static void answerTags(Context context, String type, int sequence, Collection<String> tags, boolean bound) {
        store(context).edit().putStringSet("tags", new HashSet<>(tags)).commit();
        answer(context, new Intent().putExtra("message_type", type).putExtra("sequence", sequence)
                .putStringArrayListExtra("tags", new ArrayList<>(tags)).putExtra("tag_check_state", bound));
    }

    private static void answer(Context context, Intent answer) {
        // error_code is fixed at 0, so every tag, alias and mobile number request reports success,
        // while the real client gives a non-zero code when a request fails.
        context.sendBroadcast(answer.setAction(JPushMessageReceiver.ACTION).putExtra("error_code", 0)
                .setPackage(context.getPackageName()));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        answerTags(context, "tag", sequence, tags, false);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> held = tags(context);
        held.addAll(tags);
        answerTags(context, "tag", sequence, held, false);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> held = tags(context);
        held.removeAll(tags);
        answerTags(context, "tag", sequence, held, false);
    }

    public static void cleanTags(Context context, int sequence) {
        answerTags(context, "tag", sequence, new HashSet<>(), false);
    }

    public static void getAllTags(Context context, int sequence) {
        answerTags(context, "tag", sequence, tags(context), false);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Set<String> held = tags(context);
        answerTags(context, "check_tag", sequence, held, held.contains(tag));
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        store(context).edit().putString("alias", alias).commit();
        answer(context, new Intent().putExtra("message_type", "alias").putExtra("sequence", sequence).putExtra("alias", alias));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        answerAlias(context, sequence, alias);
    }

    public static void getAlias(Context context, int sequence) {
        answerAlias(context, sequence, store(context).getString("alias", null));
    }

    public static void deleteAlias(Context context, int sequence) {
        answerAlias(context, sequence, null);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        store(context).edit().putString("mobile_number", mobileNumber).commit();
        answer(context, new Intent().putExtra("message_type", "mobile_number").putExtra("sequence", sequence)
                .putExtra("mobile_number", mobileNumber));
    }

    public static void setChannel(Context context, String channel) {
        store(context).edit().putString("channel", channel).commit();
    }

    public static void setBadgeNumber(Context context, int number) {
        store(context).edit().putInt("badge", number).commit();
    }

    public static void stopPush(Context context) {
        // Only the flag is stored, and nothing here reads it; the real client stops its push
        // service, and resumePush starts it again.
        store(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        store(context).edit().putBoolean("stopped", false).commit();
    }

    /**
     * 1 when the user allows the app's notifications, 0 when not.
     */
    public static int isNotificationEnabled(Context context) {
        return notifications(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Asks the user for the notification permission where Android has one (13 and later).
     */
    public static void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void addLocalNotification(Context context, JPushLocalNotification local) {
        Context app = context.getApplicationContext();
        int id = (int) local.getNotificationId();
        Notification notification = new Notification.Builder(app, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(local.getTitle())
                .setContentText(local.getContent())
                .setWhen(local.getBroadcastTime())
                .setExtras(extras(local.getExtras()))
                .build();
        Runnable show = () -> notifications(app).notify(id, notification);
        synchronized (localNotifications) {
            localNotifications.put(id, show);
        }
        main.postDelayed(show, Math.max(0, local.getBroadcastTime() - System.currentTimeMillis()));
    }

    private static android.os.Bundle extras(String json) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("cn.jpush.android.EXTRA", json);
        return extras;
    }

    /**
     * Removes the local notification, waiting or shown.
     */
    public static void removeLocalNotification(Context context, long notificationId) {
        synchronized (localNotifications) {
            Runnable show = localNotifications.remove((int) notificationId);
            if (show != null) {
                main.removeCallbacks(show);
                notifications(context).cancel((int) notificationId);
            }
        }
    }

    public static void clearLocalNotifications(Context context) {
        synchronized (localNotifications) {
            for (Map.Entry<Integer, Runnable> local : localNotifications.entrySet()) {
                main.removeCallbacks(local.getValue());
                notifications(context).cancel(local.getKey());
            }
            localNotifications.clear();
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        notifications(context).cancel(notificationId);
    }

    public static void clearAllNotifications(Context context) {
        notifications(context).cancelAll();
    }
}
