/*
 * Bridges uni-app JavaScript calls to an external payment app. isSupportShanDePayModule checks
 * that the app's package is installed and records the outcome in isPay. Each transaction method
 * then launches that app's MainActivity through startActivityForResult, passing a transName and
 * its own extras. The caller's callback is held in jsCallback until onActivityResult turns the
 * returned Intent into a JSON reply: code 200 with a ResultBean on success, or 401 with the reason
 * on cancel. It invokes the callback once and then clears it. Until the support check succeeds,
 * every transaction call answers 401 without launching anything, so the check must come first.
 */
package com.veltavo.shandepay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ShanDePayModule extends UniDestroyableModule {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Package of the external payment app; its MainActivity is the launch target of every
     * transaction, and whether it is installed decides isPay.
     */
    private static final String PKGPAY = "com.landicorp.android.ebankpay";
    /**
     * Callback of the one pending transaction: a new launch overwrites it, and a reply clears it,
     * so a result arriving when it is null sends nothing to JavaScript.
     */
    private UniJSCallback jsCallback;
    /**
     * Written only by isSupportShanDePayModule; while false, every transaction method replies 401
     * at once.
     */
    private boolean isPay = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        String msg = "";
        ResultBean result = null;
        JSONObject json;
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (jsCallback != null) {
                    // A null Intent or missing extras still gives a code 200 reply, with data
                    // holding an empty ResultBean.
                    bundle = data != null ? data.getExtras() : null;
                    result = new ResultBean();
                    if (bundle != null) {
                        // Extras are read under the payment app's camelCase keys and copied into
                        // ResultBean; an absent key becomes "" rather than null.
                        result.setAmount(bundle.getString("amount", ""));
                        result.setBatchno(bundle.getString("batchNo", ""));
                        result.setCardno(bundle.getString("cardNo", ""));
                        result.setDate(bundle.getString("date", ""));
                        result.setIssue(bundle.getString("issue", ""));
                        result.setMarketcardinfo(bundle.getString("marketCardInfo", ""));
                        result.setMerchantid(bundle.getString("merchantId", ""));
                        result.setMerchantname(bundle.getString("merchantName", ""));
                        result.setOldreferenceno(bundle.getString("oldReferenceNo", ""));
                        result.setOldtrace(bundle.getString("oldTrace", ""));
                        result.setPaycodeno(bundle.getString("payCodeNo", ""));
                        result.setReferenceno(bundle.getString("referenceNo", ""));
                        result.setTerminalid(bundle.getString("terminalId", ""));
                        result.setTime(bundle.getString("time", ""));
                        result.setTraceno(bundle.getString("traceNo", ""));
                        result.setType(bundle.getString("type", ""));
                    }
                    json = new JSONObject();
                     json.put("data", result);
                    json.put("code", 200);
                    json.put("msg", "成功");
                    Log.i(TAG, "RESULT_OK:" + json.toJSONString());
                    UniLogUtils.i(TAG, "RESULT_OK");
                    jsCallback.invoke(json);
                    // Cleared after the single reply, so a repeated result for the same launch is
                    // ignored.
                    jsCallback = null;
                }
                break;
            case Activity.RESULT_CANCELED:
                // The reason is read whether or not a callback is pending; a null Intent or a
                // missing reason ends up as "" in msg.
                msg = data != null ? data.getStringExtra("reason") : null;
                if (jsCallback != null) {
                    json = new JSONObject();
                    json.put("code", 401);
                    json.put("msg", msg == null ? "" : msg);
                    Log.i(TAG, "RESULT_CANCELED:" + json.toJSONString());
                    UniLogUtils.i(TAG, "RESULT_CANCELED");
                    jsCallback.invoke(json);
                    jsCallback = null;
                }
            default:
                break;
        }

        // The base module still receives every result after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 消费
     */
    @UniJSMethod(uiThread = false)
    public void sendPayAction(JSONObject param, UniJSCallback callback) {
        // For example, if isSupportShanDePayModule was never called or did not find the package,
        // isPay is false and the caller gets code 401 straight away.
        if (isPay) {
            // Stored before the launch so that onActivityResult can answer this caller; any
            // earlier pending callback is replaced and never answered.
            jsCallback = callback;
            Log.i(TAG, "正在消费..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在消费..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY,
                    PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "消费");
            // The JS keys are lowercase ("amount", "orderno") while the extras use the payment
            // app's camelCase names; a missing value is sent as "".
            intent.putExtra("amount", param.getString("amount") == null?"": param.getString("amount"));
            intent.putExtra("orderNo",param.getString("orderno") != null?param.getString("orderno"):"");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject json = new JSONObject();
            json.put("code", 401);
            json.put("msg", "此设备不支持此插件");
            callback.invoke(json);
        }

    }

    /**
     * 消费撤销
     */
    @UniJSMethod
    public void sendCardReturn(JSONObject param, UniJSCallback callback) {
        if (isPay) {
            jsCallback = callback;
            Log.i(TAG, "正在消费撤销..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在消费撤销..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY,PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "消费撤销");
            // orderno and oldtrace identify the sale to void; each missing value is sent as "".
            intent.putExtra("orderNo", param.getString("orderno") == null?"": param.getString("orderno"));
            intent.putExtra("oldTrace", param.getString("oldtrace") != null?param.getString("oldtrace"):"");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject json = new JSONObject();
            json.put("code", 401);
            json.put("msg", "此设备不支持此插件");
            callback.invoke(json);
        }
    }

    /**
     * 扫码付消费撤销
     */
    @UniJSMethod
    public void sendScanCodeReturn(JSONObject param, UniJSCallback callback) {

        if (isPay) {
            jsCallback = callback;
            Log.i(TAG, "正在扫码付消费撤销..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在扫码付消费撤销..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY,PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "扫码付消费撤销");
            // A scan-code void sends only the original pay code number, with no amount or order
            // number.
            intent.putExtra("oldPayCodeNo", param.getString("oldpaycodeno") == null?"":param.getString("oldpaycodeno"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject json = new JSONObject();
            json.put("code", 401);
            json.put("msg", "此设备不支持此插件");
            callback.invoke(json);
        }
    }

    /**
     * 退货
     */
    @UniJSMethod
    public void sendNextDayReturn(JSONObject param, UniJSCallback callback) {

        if (isPay) {
            jsCallback = callback;
            Log.i(TAG, "正在退货..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在退货..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY,PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "退货");
            // A return sends only the amount; no order or trace reference goes with it.
            intent.putExtra("amount", param.getString("amount") == null?"":param.getString("amount"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject json = new JSONObject();
            json.put("code", 401);
            json.put("msg", "此设备不支持此插件");
            callback.invoke(json);
        }

    }

    /**
     * 是否支持杉德电商APP
     */
    @UniJSMethod
    public void isSupportShanDePayModule(UniJSCallback jsCallback) {
        PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException leaves packageInfo null, which selects the not-supported
            // branch below.
            packageInfo = pm.getPackageInfo(PKGPAY, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            Log.i(TAG, "不支持杉德电商间联支付功能");
            UniLogUtils.i(TAG, "不支持杉德电商间联支付功能");
            // The outcome is cached in isPay for the transaction methods, and a later check can
            // set it back to false.
            isPay = false;
            JSONObject json = new JSONObject();
            json.put("code", 401);
            json.put("msg", "不支持杉德电商间联支付功能");
            // The parameter jsCallback shadows the field, so this reply never touches a pending
            // transaction callback.
            jsCallback.invoke(json);
        } else {
            Log.i(TAG, "支持杉德电商间联支付功能");
            UniLogUtils.i(TAG, "支持杉德电商间联支付功能");
            isPay = true;
            JSONObject json = new JSONObject();
            json.put("code", 200);
            json.put("msg", "支持杉德电商间联支付功能");
            jsCallback.invoke(json);
        }
    }

    @Override
    public void destroy() {
        // Only logs; neither the pending callback nor isPay is reset here.
        UniLogUtils.d(TAG, "Destroy");
    }
}
