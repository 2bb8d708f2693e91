/*
 * Handles JPush broadcast intents by their action. A registration sends the registration id to
 * ConfigListener; an opened notification stores the extras as JSON under lastPush in the LASTPUSH
 * preferences and starts the app's launch activity with the same extras. Other actions are only
 * logged, and processCustomMessage does nothing, so custom messages go no further than the log.
 * printBundle formats every extra for the log, expanding the JSON in cn.jpush.android.EXTRA one
 * key per line, and any Exception in onReceive is caught and logged with the action.
 */
package com.privetro.jy_jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

import org.json.JSONException;

/**
 * 自定义接收器
 */
public class JYJPushMyReceiver extends BroadcastReceiver {
    private static final String TAG = "JYJPush";


    @Override
    public void onReceive(Context context, Intent intent) {
        try{

            Bundle bundle = intent.getExtras();
            // printBundle runs before the action is checked, so every broadcast logs all of its
            // extras.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                //拿到RegistrationID
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

                JSONObject notification=new JSONObject();
                // The payload is always {RegistrationID: id, index: "1"}; index is a fixed string
                // here.
                notification.put("RegistrationID",regId);
                notification.put("index","1");
                //配置JPush Plus状态监听器
                JYJPushWXModule.ConfigListener.invokeAndKeepAlive(notification);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the id extra is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");



                // For an opened notification, the whole extras bundle is stored as {"lastPush":
                // extras} in LASTPUSH and copied onto the launch intent. With a listener, the
                // listener runs first and the write uses commit(); without one, it uses apply().
                if(JYJPushWXModule.ReceiveOpenNotificationListener != null)
                {

                    //调用回调方法
                    Log.d("JYJPush","ReceiveOpenNotificationListener");

                    // The listener gets the raw extras Bundle, while the store below gets its JSON
                    // form.
                    JYJPushWXModule.ReceiveOpenNotificationListener.invokeAndKeepAlive(bundle);
                    SharedPreferences sharedPre=JYJPushWXModule.mainActivity.getApplication().getSharedPreferences("LASTPUSH",0);
                    SharedPreferences.Editor editor=sharedPre.edit();
                    JSONObject jsonObject=new JSONObject();
                    // bundleToJson copies each extra by key, so an extras bundle holding key k
                    // with value v is stored as {"lastPush":{"k":"v"}}.
                    jsonObject.put("lastPush",bundleToJson(bundle));
                    Log.d("tag",jsonObject.toJSONString());
                    boolean committed=editor.putString("lastPush",jsonObject.toJSONString()).commit();
                    Log.d("tag", committed?"成功":"失败");
                    Log.d("tag", "存储成功");
                    Log.d("tag",sharedPre.getString("lastPush", "无数据"));
                    Log.d("tag", "准备打开Activity");

                    // 打开一个Activity
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        Intent launchAppIntent = context
                                .getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        // All broadcast extras are copied onto the launch intent, so the opened
                        // activity sees the same keys as this broadcast; NEW_TASK is needed when
                        // starting from a receiver.
                        launchAppIntent.putExtras(bundle);
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(launchAppIntent);

                    }


                }else{

                    // Without a listener the store uses apply(), which writes in the background;
                    // the app is still opened below.
                    SharedPreferences sharedPre=context.getSharedPreferences("LASTPUSH",0);
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("lastPush",bundleToJson(bundle));
                    sharedPre.edit().putString("lastPush",jsonObject.toJSONString()).apply();
                    Log.d("tag", "存储成功");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        Intent launchAppIntent = context
                                .getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        launchAppIntent.putExtras(bundle);
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(launchAppIntent);

                    }

                }


            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // false is used when the connection extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }catch (Exception e){
            Log.e(TAG, "[MyReceiver] " + intent.getAction() + " failed", e);
        }

    }

    // The extras as a JSON object, one entry per key
    private static JSONObject bundleToJson(Bundle bundle) {
        // bundle.get returns each value as its own object, so fastjson keeps ints, booleans and
        // strings as their JSON types.
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.get(key));
        }
        return json;
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // NOTIFICATION_ID and CONNECTION_CHANGE use typed getters; an empty EXTRA is skipped; an
        // EXTRA of {"a":"1"} appends "key:cn.jpush.android.EXTRA, value: [a - 1]"; invalid EXTRA
        // JSON appends nothing for that key.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    org.json.JSONObject json = new org.json.JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    // 自定义消息在此不做处理
    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
