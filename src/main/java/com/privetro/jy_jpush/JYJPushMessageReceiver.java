/*
 * Receives push SDK callbacks and forwards their results to listener objects held in static fields
 * of JYJPushWXModule through invokeAndKeepAlive. Tag and alias results are routed by the static
 * JYTagHandleType and JYAliasHandleType values, so one of those must be set to the matching
 * operation before the SDK reports back; whatever value it holds when the result arrives decides
 * the listener. Opened notifications are stored as JSON under key lastPush in the LASTPUSH
 * preferences and also bring an activity forward. Custom messages become a small JSON object, and
 * most other callbacks only log.
 */
package com.privetro.jy_jpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;

public class JYJPushMessageReceiver extends  JPushMessageReceiver{
    private static final String TAG = "JYJPush";


    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        // onMessage itself only logs; building and forwarding the JSON for a custom message
        // happens in processCustomMessage.
        processCustomMessage(context,customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any Throwable from the two blocks below is caught and logged with its localized message,
        // so once one step throws, none of the later steps in this method run.
        try{
            // This block and the next one are independent and both run for each open; each stores
            // the message, so when both listeners are set lastPush is written twice with the same
            // JSON.
            if (JYJPushWXModule.ReceiveNewOpenNotificationListener != null){//如果有回调闭包则调用闭包
                Log.d("tag", "有回调响应");
                //调用回调方法
                Log.d("JYJPush","ReceiveOpenNotificationListener");
                //先存储消息参数，再打开app
                SharedPreferences sharedPre= JYJPushWXModule.mainActivity.getApplication().getSharedPreferences("LASTPUSH",0);
                SharedPreferences.Editor editor=sharedPre.edit();
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("lastPush",message);
                Log.d("tag",jsonObject.toJSONString());
                // commit() blocks until the write finishes and returns whether it succeeded, so
                // the value is stored before the app is brought forward and before the listener
                // runs.
                boolean committed=editor.putString("lastPush",jsonObject.toJSONString()).commit();
                Log.d("tag", committed?"成功":"失败");
                Log.d("tag",sharedPre.getString("lastPush", "无数据"));
                Log.d("tag", "准备打开Activity");
                // The launch intent of this package targets the app's entry activity;
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of it.
                Intent launchIntent = context.getPackageManager().
                        getLaunchIntentForPackage(context.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
                // The listener is called last, so by the time it runs lastPush already holds this
                // message and the activity start has been requested.
                JYJPushWXModule.ReceiveNewOpenNotificationListener.invokeAndKeepAlive(message);
            }else{
                // Without this listener the message is only stored, with apply(), which writes in
                // the background and returns no result; no activity is started by this branch.
                SharedPreferences sharedPre=context.getSharedPreferences("LASTPUSH",0);
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("lastPush",message);
                sharedPre.edit().putString("lastPush",jsonObject.toJSONString()).apply();
                Log.d("tag", "存储成功");
            }
            // Unlike the block above, this listener runs before lastPush is written and before the
            // activity is started.
            if (JYJPushWXModule.ReceiveOpenNotificationListener != null){//如果有回调闭包则调用闭包
                //调用回调方法
                Log.d("JYJPush","ReceiveOpenNotificationListener");
                JYJPushWXModule.ReceiveOpenNotificationListener.invokeAndKeepAlive(message);
                //先存储消息参数，再打开app
                SharedPreferences sharedPre= JYJPushWXModule.mainActivity.getApplication().getSharedPreferences("LASTPUSH",0);
                SharedPreferences.Editor editor=sharedPre.edit();
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("lastPush",message);
                Log.d("tag",jsonObject.toJSONString());
                boolean committed=editor.putString("lastPush",jsonObject.toJSONString()).commit();
                Log.d("tag", committed?"成功":"失败");
                Log.d("tag", "存储成功");
                Log.d("tag",sharedPre.getString("lastPush", "无数据"));
                Log.d("tag", "准备打开Activity");
                // The target is the class of the activity held in mainActivity, not the launcher
                // entry. Title and content go under the cn.jpush.android extra keys.
                Class intentClass = JYJPushWXModule.mainActivity.getClass();
                Intent launchIntent = new Intent(context, intentClass);
                // Only title and content are put on the intent; other fields of the message reach
                // the activity only through lastPush.
                Bundle newExtra=new Bundle();
                newExtra.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE",message.notificationTitle);
                newExtra.putString("cn.jpush.android.ALERT",message.notificationContent);
                launchIntent.putExtras(newExtra);

                // setFlags replaces any earlier flags; NEW_TASK is needed because context here is
                // not an activity, and CLEAR_TOP closes activities above an existing instance of
                // the target.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
            }else{
                // Same apply()-based store as the earlier else branch, writing the same JSON again
                // under lastPush.
                SharedPreferences sharedPre=context.getSharedPreferences("LASTPUSH",0);
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("lastPush",message);
                sharedPre.edit().putString("lastPush",jsonObject.toJSONString()).apply();
                Log.d("tag", "存储成功");
            }
        }catch(Throwable e){
            Log.d("JYJPush",e.getLocalizedMessage());
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The extra names which notification button was pressed; a missing value ends the method
        // after one log line, and each known or unknown value is only logged.
        String nActionExtra = intent.getExtras().getString
                ("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");


        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        
        try{
            // The raw NotificationMessage goes to the listener before the arrival is logged;
            // without a listener only the log runs.
            if(JYJPushWXModule.ReceiveNotificationListener !=null){
                JYJPushWXModule.ReceiveNotificationListener.invokeAndKeepAlive(message);
            }
        }catch(Error e){

        }
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);

    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
        
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);

    }


    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d("JYJPush" ,"tags操作="+jPushMessage);
        //当type是0时为新增标签
        if(JYJPushWXModule.JYTagHandleType==0){


            // Every branch builds the same object and differs only in the listener, e.g. a
            // successful call for tags a and b sends {tags:[a,b], errorCode:0, iResCode:0}, with
            // the error code repeated under both keys.
            JSONObject objc=new JSONObject();
            //1.获取所有的tag
            objc.put("tags",jPushMessage.getTags());
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags新增 result"+objc);
            JYJPushWXModule.AddTagsListener.invokeAndKeepAlive(objc);

        }else   if(JYJPushWXModule.JYTagHandleType==1) //设置标签
        {

            JSONObject objc=new JSONObject();
            //1.获取所有的tag
            objc.put("tags",jPushMessage.getTags());
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags设置 result"+objc);
            JYJPushWXModule.SetTagsListener.invokeAndKeepAlive(objc);
        } else   if(JYJPushWXModule.JYTagHandleType==2) // 删除tag
        {

            JSONObject objc=new JSONObject();
            //1.获取所有的tag
            objc.put("tags",jPushMessage.getTags());
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags删除 result"+objc);
            JYJPushWXModule.DeleteTagsListener.invokeAndKeepAlive(objc);
        } else   if(JYJPushWXModule.JYTagHandleType==3) // 清空tag
        {

            JSONObject objc=new JSONObject();
            //1.获取所有的tag
            objc.put("tags",jPushMessage.getTags());
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags清空 result"+objc);
            JYJPushWXModule.CleanTagsListener.invokeAndKeepAlive(objc);
        } else   if(JYJPushWXModule.JYTagHandleType==4) // 查询
        {
            JSONObject objc=new JSONObject();
            //1.获取所有的tag
            objc.put("tags",jPushMessage.getTags());
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags查询 result"+objc);
            JYJPushWXModule.GetTagsListener.invokeAndKeepAlive(objc);
        }



        // The superclass handler runs after the listener in every case, including when no branch
        // matched.
        super.onTagOperatorResult(context, jPushMessage);


    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d("JYJPush" ,"tags查询操作="+jPushMessage);
        // Check results are forwarded only while JYTagHandleType is 5; isBind turns the boolean
        // into 1 or 0, so a bound tag gives {isBind:1, errorCode:0, iResCode:0}.
        if(JYJPushWXModule.JYTagHandleType==5)
        {

            JSONObject objc=new JSONObject();
            //1.获取tag的绑定状态
            objc.put("isBind", jPushMessage.getTagCheckStateResult()==true?1:0);
            //2.获取错误码
            objc.put("errorCode", jPushMessage.getErrorCode());
            // 返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            Log.d("JYJPush" ,"tags验证 result"+objc);
            JYJPushWXModule.CheckTagsStateListener.invokeAndKeepAlive(objc);
        }

        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // JYAliasHandleType routes the result: 0 to SetAliasListener, 1 to GetAliasListener, 2 to
        // DeleteAliasListener; the checks are separate ifs but a single value matches at most one,
        // and other values forward nothing.
        Log.d("JYJPush" ,"alias设置"+jPushMessage);

        //设置alias
        if(JYJPushWXModule.JYAliasHandleType==0)
        {
            // Each alias object carries alias, seq (the sequence number from the JPushMessage) and
            // the error code under both iResCode and errorCode, e.g. {alias:"u1", iResCode:0,
            // seq:3, errorCode:0}.
            JSONObject objc=new JSONObject();
            //1.获取alias
            objc.put("alias", jPushMessage.getAlias());
            //2.返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            //3.获取序列号
            objc.put("seq", jPushMessage.getSequence());
            objc.put("errorCode", jPushMessage.getErrorCode());

            Log.d("JYJPush" ,"alias设置 result"+objc);
            JYJPushWXModule.SetAliasListener.invokeAndKeepAlive(objc);
        }
        //获取alias
        if(JYJPushWXModule.JYAliasHandleType==1)
        {
            JSONObject objc=new JSONObject();
            //1.获取alias
            objc.put("alias", jPushMessage.getAlias());
            //2.返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            //3.获取序列号
            objc.put("seq", jPushMessage.getSequence());
            objc.put("errorCode", jPushMessage.getErrorCode());

            Log.d("JYJPush" ,"alias获取 result"+objc);
            JYJPushWXModule.GetAliasListener.invokeAndKeepAlive(objc);
        }
//删除alias
        if(JYJPushWXModule.JYAliasHandleType==2)
        {
            JSONObject objc=new JSONObject();
            //1.获取alias
            objc.put("alias", jPushMessage.getAlias());
            //2.返回码, 0 表示成功
            objc.put("iResCode", jPushMessage.getErrorCode());
            //3.获取序列号
            objc.put("seq", jPushMessage.getSequence());
            objc.put("errorCode", jPushMessage.getErrorCode());

            Log.d("JYJPush" ,"alias删除 result"+objc);
            JYJPushWXModule.DeleteAliasListener.invokeAndKeepAlive(objc);
        }
        super.onAliasOperatorResult(context, jPushMessage);

    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d("JYJPush" ,"mobile设置"+jPushMessage);

            // This callback has no type selector; it checks only that the listener is set, and
            // sends the error code twice plus mobileNumber.
            if(JYJPushWXModule.SetMobileNumberListener != null)
            {
                JSONObject objc=new JSONObject();

                //1.返回码
                objc.put("iResCode", jPushMessage.getErrorCode());
                //2.获取错误码
                objc.put("errorCode", jPushMessage.getErrorCode());
                objc.put("mobileNumber", jPushMessage.getMobileNumber());

                JYJPushWXModule.SetMobileNumberListener.invokeAndKeepAlive(objc);
            }

        super.onMobileNumberOperatorResult(context, jPushMessage);

    }

    
    //自定义消息处理
    private void processCustomMessage(Context context, CustomMessage customMessage) {

         // Builds the object only when a listener is set; each of messageId, extra and message is
         // replaced by the string "0" when empty, so a message with empty extra arrives as
         // extra:"0".
         Log.e(TAG, "JiYi [onMessage] " + customMessage);
        if (JYJPushWXModule.ReceiveCustomNotificationListener != null) {//如果有回调闭包则调用闭包
            //调用回调方法
            JSONObject notification=new JSONObject();//将接收到的通知对象的数据放倒一个json对象中
            notification.put("messageId",customMessage.messageId.length()==0?"0":customMessage.messageId);
            notification.put("extra",customMessage.extra.length()==0?"0":customMessage.extra);
            notification.put("message",customMessage.message.length()==0?"0":customMessage.message);
            JYJPushWXModule.ReceiveCustomNotificationListener.invokeAndKeepAlive(notification);
        }
        
       
    }

}
