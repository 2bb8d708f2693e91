/*
 * Creates the app's push notification channel when the host calls onCreate with the Application.
 * On Android 8.0 (API 26) and later it registers one high-importance channel with id jpush_1, a
 * red light and a vibration pattern. Older versions have no channels, so nothing is created there.
 */
package com.privetro.jy_jpush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import io.dcloud.weex.AppHookProxy;

public class JYJPushAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {

        Log.d("JYJPush","初始化");



        initPushChannle(application);

    }




    public void initPushChannle(Application context){

        //android 8.0 通知推送设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // If a channel with id jpush_1 already exists, Android does not create a second one;
            // it keeps the user's existing settings and only updates name and description.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


            //普通通知
            NotificationChannel channel1 = new NotificationChannel("jpush_1","普通通知", NotificationManager.IMPORTANCE_HIGH);
            channel1.setDescription("用于接受普通通知");
            //开启指示灯，如果设备有的话。
            channel1.enableLights(true);
            //指示灯颜色
            channel1.setLightColor(Color.RED);
            //是否支持震动
            channel1.enableVibration(true);
            //震动模式
            channel1.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            //创建消息渠道
            notificationManager.createNotificationChannel(channel1);
        }


    }





}
