/*
 * Exposes JPush push operations to Weex JavaScript as module methods. Some methods call
 * JPushInterface and answer at once through their JSCallback with a fastjson object carrying
 * errorCode "0" or "1", and sometimes msg or data. The tag, alias, mobile-number and channel
 * methods instead store their callback in a public static field, send an asynchronous JPush
 * request with a sequence number, and do not answer it here. Tag and alias requests also record
 * which operation was issued last in the static JYTagHandleType and JYAliasHandleType codes. Most
 * methods act only when the Weex instance's context is an Activity; otherwise they return without
 * invoking any callback.
 */
package com.privetro.jy_jpush;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All callbacks, operation codes and mainActivity are static, so every instance of this module
 * shares them, and each new call overwrites what an earlier call stored.
 */
public class JYJPushWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Name of the options entry that configJYJPushWithOptions reads; it is an instance field,
     * unlike the static callbacks.
     */
    public String APPKEY = "appkey";

    // ************ 给js调用的方法 ************



    public static JSCallback ConfigListener ;
    // 初始化配置
    @JSMethod(uiThread = true)
    public void configJYJPushWithOptions(JSONObject options, JSCallback Listener) {

        // From a non-Activity context the call returns without storing Listener.
        if (mWXSDKInstance.getContext() instanceof Activity) {

            String APPKEYStr = options.getString(APPKEY);
            // The listener replaces any earlier one; this class stores it but does not invoke it.
            ConfigListener = Listener;


            Log.d("JYJPush", APPKEYStr);

        }
    }

    /**
     * Runs off the UI thread and, unlike most methods here, has no Activity check, so JPush is
     * initialised with whatever context the instance holds.
     */
    @JSMethod(uiThread = false)
    public void android_init(JSCallback cb) {
        // Debug logging is switched on before init on every call.
        JPushInterface.setDebugMode(true);
        // Success answers errorCode "0". The catch handles only Error, reported as errorCode "1"
        // with its toString in data; an Exception thrown by init passes this callback by.
        try {
            JPushInterface.init(mWXSDKInstance.getContext());

            JSONObject resDic = new JSONObject();
            resDic.put("errorCode", "0");
            resDic.put("msg", "调用完成");
            cb.invoke(resDic);

        } catch (Error e) {
            JSONObject resDic = new JSONObject();
            resDic.put("errorCode", "1");
            resDic.put("msg", "调用失败");
            resDic.put("data", e.toString());
            cb.invoke(resDic);
        }
        
    }

    /**
     * No Activity check. A missing notificationId is answered with errorCode "1", but a present
     * non-numeric value makes Integer.parseInt throw, and the success path answers nothing.
     */
    @JSMethod(uiThread = false)
    public void clearNotificationById(JSONObject options, JSCallback cb) {
        if (options.containsKey("notificationId")) {
           String notificationIdStr = options.getString("notificationId");
           JPushInterface.clearNotificationById(mUniSDKInstance.getContext(), Integer.parseInt(notificationIdStr));
        } else {
            JSONObject resDic = new JSONObject();
            resDic.put("errorCode", "1");
            resDic.put("msg", "缺少参数notificationId");
            cb.invoke(resDic);
        }
     
    }

    /**
     * Callback for the asynchronous setMobileNumber request; it is kept here instead of being
     * invoked.
     */
    public static JSCallback SetMobileNumberListener ;
    @JSMethod(uiThread = true)
    public void setMobileNumber(JSONObject options, JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Without mobileNumber the callback is answered at once with errorCode "1", and the
            // stored listener is left unchanged.
            if (options.containsKey("mobileNumber")) {
                SetMobileNumberListener = cb;
                String mobileNumber = options.getString("mobileNumber");
                // Sequence 1000 is fixed, so every mobile-number request carries the same sequence
                // number.
                JPushInterface.setMobileNumber(mWXSDKInstance.getContext(), 1000, mobileNumber);
            } else {
                JSONObject resDic = new JSONObject();
                resDic.put("errorCode", "1");
                resDic.put("msg", "缺少参数mobileNumber");
                cb.invoke(resDic);
            }
        }
     
    }


    /**
     * Shared by addJYJPushTagsWithArr and addJYJPushTags; the later call of either replaces it.
     */
    public static JSCallback AddTagsListener ;
    public static JSCallback JYTagHandleListener ;
    /**
     * Last tag operation issued: 0 for both add methods, 1 setJYJPushTags, 2 delete, 3 clean, 4
     * get all, 5 bind-state check. Only the most recent request is recorded.
     */
    public static int JYTagHandleType = 0 ;
    /**
     * Converts options.userTags to a HashSet, which drops duplicates: ["a","b","a"] is sent as
     * {a,b}.
     */
    @JSMethod(uiThread = true)
    public void addJYJPushTagsWithArr(JSONObject options,  JSCallback Listener ){
        if (mWXSDKInstance.getContext() instanceof Activity) {
            JSONArray userTagArr = options.getJSONArray("userTags");
            // A zero-length array lets toArray allocate a String[] of the exact size.
            String[] arr = new String[0];
            arr = userTagArr.toArray(arr);

            // An empty userTags array sends nothing and leaves Listener unanswered.
            if ( arr.length != 0 ) {
                Log.d("JYJPush", arr.toString());
                HashSet<String> userTag = new HashSet<>( Arrays.asList(arr));
                AddTagsListener = Listener;
                // setTags：覆盖方法，会变成这个集合
                JYTagHandleType = 0;
                // This path records code 0, the code addJYJPushTags also uses, while calling
                // setTags with sequence 2, as setJYJPushTags does.
                JPushInterface.setTags(mWXSDKInstance.getContext(), 2, userTag);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void android_setBadgeNumber(JSONObject options) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // badgeNumber must be present and numeric, or Integer.parseInt throws; this method
            // takes no callback.
            String badgeNumberStr = options.getString("badgeNumber");

            JPushInterface.setBadgeNumber(mWXSDKInstance.getContext(), Integer.parseInt(badgeNumberStr));
        }
    }

    /**
     * Opens the app's notification settings through JPush; cb is accepted but not answered.
     */
    @JSMethod(uiThread = true)
    public void android_goToAppNotificationSettings(JSCallback cb) {
         if (mWXSDKInstance.getContext() instanceof Activity) {
            JPushInterface.goToAppNotificationSettings(mWXSDKInstance.getContext());
         }
    }

    @JSMethod(uiThread = true)
    public void android_isNotificationEnabled(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
           // Results 1, 0 and -1 become the same digits as strings. Any other value leaves status
           // empty, e.g. a result of 2 answers {"status":""}.
           int result = JPushInterface.isNotificationEnabled(mWXSDKInstance.getContext());
           String statusStr = "";
           if (result == 0) {
               statusStr = "0";
           } else {
               if (result == 1) {
                   statusStr = "1";
               } else {
                   if (result == -1) {
                       statusStr = "-1";
                   }
               }
           }

           JSONObject resDic = new JSONObject();
           resDic.put("status", statusStr);
           cb.invoke(resDic);
        }

    }

    /**
     * builderId, notificationId and the six time fields are each parsed with Integer.parseInt, so
     * a missing or non-numeric one throws before anything is scheduled.
     */
    @JSMethod(uiThread = true)
    public void android_addLocalNotification(JSONObject options, JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            JSONObject resultDic = new JSONObject();
            String builderId = options.getString("builderId");
            String content = options.getString("content");
            String title = options.getString("title");
            String notificationId = options.getString("notificationId");
            String year = options.getString("year");
            String month = options.getString("month");
            String day = options.getString("day");
            String hour = options.getString("hour");
            String minute = options.getString("minute");
            String second = options.getString("second");


            // extra defaults to the empty string when the options lack it.
            String extra = "";
            if (options.containsKey("extra")) {
                extra = options.getString("extra");
            }

            JPushLocalNotification ln = new JPushLocalNotification();
            ln.setBuilderId(Integer.parseInt(builderId));
            ln.setContent(content);
            ln.setTitle(title);
            ln.setNotificationId(Integer.parseInt(notificationId));
            // The broadcast time is passed as six separate integers in the order year, month, day,
            // hour, minute, second, each taken unchanged from the options.
            ln.setBroadcastTime(Integer.parseInt(year) , Integer.parseInt(month), Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));

            ln.setExtras(extra); // JSON格式的字符串，可是实现点击通知栏打开指定页面等功能，client定义
            // Scheduling answers nothing; cb is not invoked on this path.
            JPushInterface.addLocalNotification(mWXSDKInstance.getContext(), ln);
        }
    }

    /**
     * s is in milliseconds since the epoch. SimpleDateFormat uses the device's default time zone,
     * so the same stamp can format as different days on different devices.
     */
    public String stampToDate(long s){

		String data = "";
		Date date = new Date(s);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		data = sdf.format(date);
		return data;
	}

    @JSMethod(uiThread = true)
    public void android_removeLocalNotification(JSONObject options, JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            String notificationId = options.getString("notificationId");
            // A missing or non-numeric notificationId throws here, before the callback is reached.
            JPushInterface.removeLocalNotification(mWXSDKInstance.getContext(), Integer.parseInt(notificationId));// 按id取消指定的通知
            JSONObject resultStr = new JSONObject();
            resultStr.put("errorCode", "0");
            // errorCode "0" is sent once removeLocalNotification returns, without checking whether
            // the id existed.
            cb.invoke(resultStr);
        }
    }

    @JSMethod(uiThread = true)
    public void android_clearLocalNotifications(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            JPushInterface.clearLocalNotifications(mWXSDKInstance.getContext());// 清除所有本地通知，不影响推送通知。
            JSONObject resultStr = new JSONObject();
            resultStr.put("errorCode", "0");
            cb.invoke(resultStr);
        }
    }

    /**
     * Callback for newly opened notifications; it is stored only from an Activity context.
     */
    public static JSCallback ReceiveNewOpenNotificationListener ;
    @JSMethod(uiThread = true)
    public void addJYJPushReceiveNewOpenNotificationListener (JSCallback Listener) {
        Log.d("JYJPush", "addJYJPushReceiveNewOpenNotificationListener");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.d("JYJPush", "addJYJPushReceiveNewOpenNotificationListener");
            // Each listener-registration method saves the current Activity, so the last one
            // registered wins.
            mainActivity = (Activity)mWXSDKInstance.getContext();

            ReceiveNewOpenNotificationListener = Listener;
        }
    }

    /**
     * Reads JPUSH_APPKEY and JPUSH_CHANNEL from the app's manifest meta-data, with no Activity
     * check. Any Exception, including a NullPointerException when the manifest has no meta-data,
     * ends the call without invoking cb.
     */
    @JSMethod(uiThread = true)
    public void getAPPKey(JSCallback cb) {
            try {
                ApplicationInfo appInfo = mWXSDKInstance.getContext().getPackageManager()
                    .getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
                String msg = appInfo.metaData.getString("JPUSH_APPKEY"); 
                String cha = appInfo.metaData.getString("JPUSH_CHANNEL");
                Log.d("JYJPush", " msg == " + msg);

                JSONObject resDic = new JSONObject();
                resDic.put("appkey", msg);
                resDic.put("channel", cha);
                // index "1" is a constant, also sent by setConfig.
                resDic.put("index", "1");
                resDic.put("errorCode", "0");
                cb.invoke(resDic);

            } catch (Exception e ) {
                
            }
    }

    /**
     * Changes no setting: it answers at once with the current registration ID, index "1" and
     * errorCode "0".
     */
    @JSMethod(uiThread = true)
    public void setConfig(JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            JSONObject resDic = new JSONObject();

            resDic.put("RegistrationID", JPushInterface.getRegistrationID(mWXSDKInstance.getContext()));
            resDic.put("index", "1");
            resDic.put("errorCode", "0");
            Listener.invoke(resDic);

        }
    }

    public static JSCallback SetChannelListener ;
    @JSMethod(uiThread = true)
    public void setChannel(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // If channel is missing, channelStr is null and length() throws. An empty channel
            // sends nothing and leaves Listener unanswered.
            String channelStr = options.getString("channel");

            if ( channelStr.length() != 0 ) {
                SetChannelListener = Listener;
                JPushInterface.setChannel(mWXSDKInstance.getContext(), channelStr);
            }
        }
    }

    /**
     * Callback for received notifications, shared statically like the other listener fields.
     */
    public static JSCallback ReceiveNotificationListener ;
    @JSMethod(uiThread = true)
    public void addJYJPushReceiveNotificationListener(JSCallback Listener) {
        Log.d("JYJPush", "addJYJPushReceiveNotificationListener");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.d("JYJPush", "addJYJPushReceiveNotificationListener");
            mainActivity = (Activity)mWXSDKInstance.getContext();
            // 将这个通知监听断赋值
            ReceiveNotificationListener = Listener;
        }
    }

    /**
     * Callback for opened notifications; it is separate from ReceiveNewOpenNotificationListener,
     * and each has its own registration method.
     */
    public static JSCallback ReceiveOpenNotificationListener ;
    @JSMethod(uiThread = true)
    public void addJYJPushReceiveOpenNotificationListener (JSCallback Listener) {
        Log.d("JYJPush", "addJYJPushReceiveOpenNotificationListener");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.d("JYJPush", "addJYJPushReceiveOpenNotificationListener");
            mainActivity = (Activity)mWXSDKInstance.getContext();

            ReceiveOpenNotificationListener = Listener;
        }
    }

    /**
     * SetTagsListener is used only by setJYJPushTags. SetAliasListener is used only by
     * setJYJPushAlias.
     */
    public static JSCallback SetTagsListener ;
    public static JSCallback SetAliasListener ;
    @JSMethod(uiThread = true)
    public void setJYJPushTags(JSONObject options, JSCallback Listener) {
        Log.d("JYJPush", "setJYJPushTags");
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // A single tag is sent, so setTags replaces the whole tag set with that one tag.
            String userTag = options.getString("userTag");

            // An empty tag sends nothing; a missing one is null and length() throws.
            if ( userTag.length() != 0 ) {
                Log.d("JYJPush", userTag);
                Set<String> set = new HashSet<>();
               set.add(userTag);
                SetTagsListener = Listener;
                // setTags：覆盖方法，会变成这个集合
                JYTagHandleType = 1;
                JPushInterface.setTags(mWXSDKInstance.getContext(), 2, set);
            }
        }
    }

    /**
     * Last alias operation issued: 0 set, 1 get, 2 delete.
     */
    public static int JYAliasHandleType = 0;
    @JSMethod(uiThread = true)
    public void setJYJPushAlias(JSONObject options, JSCallback Listener) {
        Log.d("JYJPush", "setJYJPushAlias");
        if (mWXSDKInstance.getContext() instanceof Activity) {

            String userAliasStr = options.getString("userAlias");
            // The sequence defaults to "0", and a present but empty value also gives 0. For
            // example "7" sends 7, while a non-numeric value makes parseInt throw.
            String sequenceStr = "0";

            if (options.containsKey("sequence")) {
               sequenceStr = options.getString("sequence");
            } 

            Log.d("JYJPush", userAliasStr);

            // An empty alias sends nothing and leaves Listener unanswered, and it leaves
            // JYAliasHandleType unchanged.
            if ( userAliasStr.length() != 0 ) {
                JYAliasHandleType = 0;
                SetAliasListener = Listener;
                JPushInterface.setAlias(mWXSDKInstance.getContext(),sequenceStr.length() != 0 ? Integer.parseInt(sequenceStr) : 0 ,userAliasStr);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getRegistrationID( JSCallback Listener ) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            String Id = JPushInterface.getRegistrationID(mWXSDKInstance.getContext());
            JSONObject resDic = new JSONObject();
            // An empty ID is reported as "0", still with errorCode "0", so the caller sees "0" as
            // not yet registered.
            if ( Id.length() != 0 ) {
                resDic.put("registrationID", Id);
                resDic.put("errorCode", "0");
                Listener.invoke(resDic);
            } else {
                resDic.put("registrationID", "0");
                resDic.put("errorCode", "0");
                Listener.invoke(resDic);
            }
        }
    }

    /**
     * Reads the stored last push from the "LASTPUSH" preferences and then removes it, so each
     * stored push is delivered at most once.
     */
    @JSMethod(uiThread = true)
    public void getLastPushInfo(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            SharedPreferences sp = ((Activity)mWXSDKInstance.getContext()).getApplication().getSharedPreferences("LASTPUSH",
                Activity.MODE_PRIVATE);
            // The editor is created before the emptiness check and is final because the TimerTask
            // below captures it.
            final SharedPreferences.Editor editor = sp.edit();

            String lastPush = sp.getString("lastPush", "");
            if (lastPush.length() != 0) {
                // The stored string must be a JSON object, or parseObject fails.
                JSONObject lastPushDic = JSON.parseObject(lastPush);
                Log.d("JYJPush", lastPushDic.toJSONString());

                JSONObject resultDic = new JSONObject();
                resultDic.put("errorCode", "0");
                resultDic.put("data", lastPushDic);
                cb.invoke(resultDic);

                // 回调后移除已读取的推送
                TimerTask task = new TimerTask(){                 
                    @Override
                    public void run() {
                        editor.remove("lastPush");
                        editor.apply();
                    }
                };           
                // Removal runs on a new Timer thread about 1 ms after the callback, and apply()
                // writes asynchronously. A second call made after that gets errorCode "1".
                Timer timer = new Timer();
                timer.schedule(task, 1);

            } else {
                // With no stored push the answer is errorCode "1" with a "no data" message.
                JSONObject resultDic = new JSONObject();
                resultDic.put("errorCode", "1");
                resultDic.put("msg", "无数据");
                cb.invoke(resultDic);
            }
        }
    }


    public static JSCallback GetAliasListener ;
    @JSMethod(uiThread = true)
    public void getJYJPushAlias(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // The code and listener are set before the request so they are in place when JPush
            // answers.
            JYAliasHandleType = 1;
            GetAliasListener = Listener;

            String sequenceStr = "0";
            if (options.containsKey("sequence")) {
               sequenceStr = options.getString("sequence");
            }

            // Same sequence parsing as setJYJPushAlias, with the ternary inverted: an empty string
            // gives 0, otherwise the parsed value.
            JPushInterface.getAlias(mWXSDKInstance.getContext(),sequenceStr.length() == 0 ? 0 : Integer.parseInt(sequenceStr));
        }
    }

    public static JSCallback DeleteAliasListener ;
    @JSMethod(uiThread = true)
    public void deleteJYJPushAlias(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // Code 2 marks a delete; sequence parsing matches getJYJPushAlias.
            JYAliasHandleType = 2;
            DeleteAliasListener = Listener;

            String sequenceStr = "0";
            if (options.containsKey("sequence")) {
               sequenceStr = options.getString("sequence");
            }
            // 发起请求删除别名
            JPushInterface.deleteAlias(mWXSDKInstance.getContext(),sequenceStr.length() == 0 ? 0 : Integer.parseInt(sequenceStr));
        }
    }

    @JSMethod(uiThread = true)
    public void android_clearAllNotifications(JSCallback cb) {
         if (mWXSDKInstance.getContext() instanceof Activity) {
            JPushInterface.clearAllNotifications(mWXSDKInstance.getContext());
            JSONObject resultDic = new JSONObject();
            resultDic.put("errorCode", "0");
            cb.invoke(resultDic);
         }
    }

    @JSMethod(uiThread = true)
    public void android_requestPermission(JSCallback cb) {
         if (mWXSDKInstance.getContext() instanceof Activity) {
            // errorCode "0" is sent right after the request is issued, not after the user answers
            // it.
            JPushInterface.requestPermission(mWXSDKInstance.getContext());
            JSONObject resultDic = new JSONObject();
            resultDic.put("errorCode", "0");
            cb.invoke(resultDic);
         }
    }

    @JSMethod(uiThread = true)
    public void addJYJPushTags(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // Unlike setJYJPushTags there is no emptiness check; a missing userTag puts null into
            // the set.
            String userTag = options.getString("userTag");
            Set<String> set = new HashSet<>();
            set.add(userTag);
            // Uses code 0 and AddTagsListener, the same pair as addJYJPushTagsWithArr, but addTags
            // with sequence 0 keeps existing tags.
            AddTagsListener = Listener;
            JYTagHandleType = 0;
            // 发起请求新增标签
            JPushInterface.addTags(mWXSDKInstance.getContext(), 0, set);
        }
    }


    public static JSCallback DeleteTagsListener ;
    @JSMethod(uiThread = true)
    public void deleteJYJPushTags(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // A single tag is removed with sequence 0; a missing userTag puts null into the set.
            String userTag = options.getString("userTag");
            Set<String> set = new HashSet<>();
            set.add(userTag);
            DeleteTagsListener = Listener;
            JYTagHandleType = 2;
            // 发起请求删除指定的标签
            JPushInterface.deleteTags(mWXSDKInstance.getContext(), 0, set);
        }
    }

    public static JSCallback CleanTagsListener ;
    @JSMethod(uiThread = true)
    public void cleanJYJPushTags(JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // Code 3 with sequence 0; cleanTags removes every tag bound to the device.
            CleanTagsListener = Listener;
            JYTagHandleType = 3;
            // 发起请求清除所有标签
            JPushInterface.cleanTags(mWXSDKInstance.getContext(), 0);
        }
    }

    public static JSCallback GetTagsListener ;
    @JSMethod(uiThread = true)
    public void getJYJPushTags(JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // Code 4 with sequence 1; getAllTags queries the tags currently bound.
            GetTagsListener = Listener;
            JYTagHandleType = 4;
            // 调用查询已经存在的标签
            JPushInterface.getAllTags(mWXSDKInstance.getContext(), 1);
        }
    }

    public static JSCallback CheckTagsStateListener ;
    @JSMethod(uiThread = true)
    public void validJYJPushTags(JSONObject options, JSCallback Listener) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            // The bind-state check is sent for userTag itself with sequence 1, the same sequence
            // getJYJPushTags uses.
            String userTag = options.getString("userTag");
            Set<String> tags = new HashSet<>();
            tags.add(userTag);
            CheckTagsStateListener = Listener;
            JYTagHandleType = 5;
            // 调用校验tags是否存在
            JPushInterface.checkTagBindState(mWXSDKInstance.getContext(), 1, userTag);;
        }
    }

    @JSMethod(uiThread = true)
    public void stopJYJPush(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
           // errorCode "0" is sent once stopPush returns; resumeJYJPush below reverses the stop
           // the same way.
           JPushInterface.stopPush(mWXSDKInstance.getContext());
           JSONObject resultDic = new JSONObject();
           resultDic.put("errorCode", "0");
           cb.invoke(resultDic);
        } 
    }

    @JSMethod(uiThread = true)
    public void resumeJYJPush(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            JPushInterface.resumePush(mWXSDKInstance.getContext());
            JSONObject resultDic = new JSONObject();
            resultDic.put("errorCode", "0");
            cb.invoke(resultDic);
        }
    }

    /**
     * Callback for custom (message-type) notifications, stored like the other listeners.
     */
    public static JSCallback ReceiveCustomNotificationListener ;

    @JSMethod(uiThread = true)
    public void addJYJPushCustomReceiveNotificationListener(JSCallback cb) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.d("JYJPush", "addJYJPushCustomReceiveNotificationListener");
            // This logs once before storing, while the other registration methods log twice.
            mainActivity = (Activity)mWXSDKInstance.getContext();

            ReceiveCustomNotificationListener = cb;
        }
    }


    /**
     * Set by the four listener-registration methods; it stays null until one of them runs in an
     * Activity context.
     */
    public static Activity mainActivity ;

    /**
     * Does nothing, so the static callbacks, codes and mainActivity keep their values after the
     * module is destroyed.
     */
    @Override
    public void destroy() {
        
    }
}
