/*
 * Exposes a serial-port printer to uni-app pages: getPort lists candidate device paths, setPrint
 * opens one, print sends templates, getState reports whether a port is held, and close or destroy
 * releases it. They all share the mPrinter field, so setPrint must succeed before print does
 * anything. Apart from the argument checks, the work runs on ThreadPoolExeManager threads, and
 * each method answers through its callback with a JSON object whose code is 200 on success or 401
 * on failure, plus a msg.
 */
package com.ixletro.zlport.pluginmain;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.zlport.PrintConfigBean;
import com.ixletro.zlport.ResponseEntity;
import com.ixletro.zlport.util.PrintUtils;
import com.ixletro.zlport.util.ThreadPoolExeManager;
import com.purong.serialPort;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZLPortModule extends UniDestroyableModule {

    private final String TAG = getClass().getSimpleName();
     /**
      * Null means no port is open; volatile because it is written on pool threads and read on the
      * calling thread in print.
      */
     volatile serialPort mPrinter;
     @Override
    public void destroy() {
        UniLogUtils.d(TAG,"destroy...");
        if (mPrinter != null) {
            mPrinter.Close();
            mPrinter = null;
        }
    }

    @UniJSMethod
    public void getPort(final UniJSCallback jsCallback) {
         ThreadPoolExeManager.getInstance().execute(new Runnable() {
             @Override
             public void run() {
                 List<String> slist = new ArrayList<>();
                 File dir = new File("/dev/");
                 File[] files = dir.listFiles();
                 if (files != null) {
                     for (int i = 0; i < files.length; i++) {
                         // Matching is on the full path, so "/dev/ttyS1" is kept, as is any other
                         // path containing "tty".
                         if (files[i].toString().contains("tty")) {
                             slist.add(files[i].toString());
                         }
                     }
                 }else {
                     // listFiles returns null when /dev cannot be listed; the answer then falls
                     // back to this one path without checking that it exists.
                     slist.add(new File("/dev/ttyHSL0").toString());
                 }

                 JSONObject result = new JSONObject();
                 result.put("code", 200);
                 result.put("msg", "获取成功");
                 result.put("data", slist);
                 jsCallback.invoke(result);
             }
         });

    }

    @UniJSMethod
    public void setPrint(final JSONObject object, final UniJSCallback jsCallback) {
        // A null argument is answered at once, before any thread is used.
        if (object == null) {
            JSONObject result = new JSONObject();
            result.put("code", 401);
            result.put("msg", "参数缺失");
            jsCallback.invoke(result);
            return;
        }
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String port = object.getString("port");
                String brand = object.getString("brand");
                Integer baud = object.getInteger("baud");
                // For example {"port":"/dev/ttyS1","brand":"…","baud":9600} opens a port; a
                // missing port or brand, or a baud that is absent or 0, answers 401 and leaves any
                // open port untouched.
                if (!TextUtils.isEmpty(port) && !TextUtils.isEmpty(brand) && baud != null && baud != 0) {
                    // The earlier port is closed first, so if the open below fails, no port is
                    // left open rather than the old one.
                    if (mPrinter != null) {
                        mPrinter.Close();
                    }
                    mPrinter = new serialPort();
                    mPrinter.setBrand(brand);
                    boolean opened = mPrinter.Open(port, baud);
                    JSONObject result = new JSONObject();
                    if (opened) {
                        result.put("code", 200);
                        result.put("msg", "设置成功");
                    } else {
                        mPrinter = null;
                        result.put("code", 401);
                        result.put("msg", "设置失败");
                    }
                    jsCallback.invoke(result);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("code", 401);
                    result.put("msg", "参数缺失");
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @UniJSMethod
    public synchronized void print(final JSONObject object, final UniJSCallback callback){
        Log.v(TAG,"蓝牙打印"+object);
        JSONObject result = new JSONObject();
        // The connection is checked before the argument, so with no port open a null argument
        // still gets the not-connected message.
        if (mPrinter == null) {
            result.put("code", 401);
            result.put("msg", "打印失败，请连接蓝牙打印机后打印");
            callback.invoke(result);
            return;
        }
        if (object == null) {
            result.put("code", 401);
            result.put("msg", "参数缺失");
            callback.invoke(result);
            return;
        }

        // The whole argument is re-parsed as PrintConfigBean; a missing printNumber prints one
        // copy, and one that is not a number is refused like a missing argument.
        final PrintConfigBean configBean = JSON.parseObject(object.toString(), PrintConfigBean.class);
        final int printNumber;
        try {
            printNumber = PrintUtils.StringToInt(configBean.getPrintNumber());
        } catch (NumberFormatException e) {
            result.put("code", 401);
            result.put("msg", "参数缺失");
            callback.invoke(result);
            return;
        }
        Log.v(TAG,"开始打印模板:"+configBean.toString());
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // mPrinter is read when the task runs, not when print was called, so it reflects
                // any setPrint or close that ran in between.
                PrintUtils.printModel(configBean.getTemplates(), mPrinter,
                        PrintUtils.StringToInt(configBean.getTailline()), configBean.getPageWidth(),
                        configBean.getCutEsc(), printNumber,
                new PrintUtils.PrintModelCallBack() {
                    @Override
                    public void result(ResponseEntity data) {
                        // The same result object is reused, and its code and msg are overwritten
                        // with the printer's response.
                        result.put("code", data.getCode());
                        result.put("msg", data.getMsg());
                        callback.invoke(result);
                    }
                });
            }
        });
    }

    @UniJSMethod
    public void close(final UniJSCallback jsCallback) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Answers 200 even when no port was open.
                if (mPrinter != null) {
                    mPrinter.Close();
                    mPrinter = null;
                }
                JSONObject result = new JSONObject();
                result.put("code", 200);
                result.put("msg", "成功");
                jsCallback.invoke(result);
            }
        });
    }

    @UniJSMethod
    public void getState(final UniJSCallback jsCallback) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                // Reports only whether a port object is held; the device itself is not queried.
                if (mPrinter != null) {
                    result.put("code", 200);
                    result.put("msg", "打印机已连接");
                }else {
                    result.put("code", 401);
                    result.put("msg", "打印机未连接");
                }
                jsCallback.invoke(result);
            }
        });
    }

}
