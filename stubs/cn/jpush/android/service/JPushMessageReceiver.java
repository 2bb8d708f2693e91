package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Stand-in for the JPush client's receiver base class: the client hands the app what happened by
 * the broadcast cn.jpush.android.intent.RECEIVE_MESSAGE, whose extra "message_type" names the
 * callback it is turned into. Its other extras: for tag, check_tag, alias and mobile_number,
 * "sequence", "error_code", "tags" (a string list), "alias", "mobile_number" and
 * "tag_check_state"; for the notification_* types, cn.jpush.android.NOTIFICATION_ID,
 * .NOTIFICATION_CONTENT_TITLE, .ALERT and .EXTRA; for custom_message, cn.jpush.android.MSG_ID,
 * .MESSAGE and .EXTRA; for register, cn.jpush.android.REGISTRATION_ID; for connected,
 * cn.jpush.android.CONNECTION_CHANGE; for command, "cmd", "error_code" and "msg";
 * multi_action hands the intent itself.
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        if (!ACTION.equals(intent.getAction()) || type == null) {
            return;
        }
        switch (type) {
            case "tag":
                onTagOperatorResult(context, message(intent));
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, message(intent));
                break;
            case "alias":
                onAliasOperatorResult(context, message(intent));
                break;
            case "mobile_number":
                onMobileNumberOperatorResult(context, message(intent));
                break;
            case "notification_arrived":
                onNotifyMessageArrived(context, notification(intent));
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, notification(intent));
                break;
            case "notification_dismissed":
                onNotifyMessageDismiss(context, notification(intent));
                break;
            case "custom_message":
                CustomMessage custom = new CustomMessage();
                custom.messageId = text(intent, "cn.jpush.android.MSG_ID");
                custom.message = text(intent, "cn.jpush.android.MESSAGE");
                custom.extra = text(intent, "cn.jpush.android.EXTRA");
                onMessage(context, custom);
                break;
            case "register":
                onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
                break;
            // JPushInterface never sends this type, so onConnected is not called, unlike the real
            // client, which calls it when its link to the push server changes.
            case "connected":
                onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
                break;
            case "command":
                CmdMessage command = new CmdMessage();
                command.cmd = intent.getIntExtra("cmd", 0);
                command.errorCode = intent.getIntExtra("error_code", 0);
                command.msg = intent.getStringExtra("msg");
                onCommandResult(context, command);
                break;
            case "multi_action":
                onMultiActionClicked(context, intent);
                break;
            default:
                break;
        }
    }

    private static JPushMessage message(Intent intent) {
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        return new JPushMessage(intent.getIntExtra("sequence", 0), intent.getIntExtra("error_code", 0),
                tags == null ? null : new LinkedHashSet<>(tags), intent.getStringExtra("alias"),
                intent.getStringExtra("mobile_number"), intent.getBooleanExtra("tag_check_state", false));
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationId = intent.getIntExtra("cn.jpush.android.NOTIFICATION_ID", 0);
        message.notificationTitle = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        message.notificationContent = intent.getStringExtra("cn.jpush.android.ALERT");
        message.notificationExtras = intent.getStringExtra("cn.jpush.android.EXTRA");
        return message;
    }

    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
