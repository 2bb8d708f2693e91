/*
 * Receives broadcasts whose action is one of three JYJPush names and logs which one arrived. For
 * JYJPushUniObjListener it also sends a fixed object {type: "button", index: "1"} to the
 * ReceiveNotificationListener held in JYJPushWXModule. Every broadcast first has its extras logged
 * through printBundle, and any other action does nothing after that log.
 */
package com.privetro.jy_jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

import org.json.JSONException;

public class JYJPushUniReceiver extends BroadcastReceiver {

    private static final String TAG = "JYJPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // Only the action string selects the branch; the extras are read for the log and
            // nothing else.
            String receiveTag = intent.getAction();

            if ("JYJPushReceiveListener".equals(receiveTag)){
                Log.d(TAG, "收到前台推送" );
            }else if ("JYJPushReceivePresentListener".equals(receiveTag)){
                Log.d(TAG, "收到后台推送" );
            }else if ("JYJPushUniObjListener".equals(receiveTag)){
                Log.d(TAG, "JYJPushUniObjListener收到" );



                // The payload is built from constants and carries nothing from the intent, so the
                // listener gets the same object for every such broadcast.
                JSONObject notification=new JSONObject();
                notification.put("type","button");
                notification.put("index","1");
                JYJPushWXModule.ReceiveNotificationListener.invokeAndKeepAlive(notification);



            }




        }catch ( Error e){

        }


    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Formats extras like the other receiver's printBundle: typed reads for the id and
        // connection keys, one line per key of the EXTRA JSON, and get() for every other key.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA is skipped with an info log, because parsing it as
                // JSON would fail.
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




}
