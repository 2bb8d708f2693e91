/*
 * Exposes one JavaScript-callable method that parses a JSON array of scale entries into
 * SyncScaleVM objects and passes the list to the shared SyncBarcodeScaleTask1 instance. The answer
 * reaches JavaScript only through the callback. It comes either when the task reports its success
 * and failure sets, or at once with code 401 when there is nothing to send.
 */
package com.ixletro.zlsocket.pluginmain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.zlsocket.compose.SyncScaleVM;
import com.ixletro.zlsocket.compose.barcodescales.SyncBarcodeScaleTask1;
import com.ixletro.zlsocket.utils.L;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.List;
import java.util.Set;

public class ZLSocketModule extends UniDestroyableModule {
    private final String TAG = this.getClass().getSimpleName();
    private String ver="v1.0.1";
    @Override
    public void destroy() {
        L.d(TAG,"destroy...");
        UniLogUtils.d(TAG, "destroy...");
    }

    @UniJSMethod
    public void syncToBarcodeScale(JSONArray scaleArr, final UniJSCallback jsCallback) {
        L.i(TAG,"同步条码秤:"+ver+scaleArr.toString());
        // Goes through the array's JSON text so fastjson maps each element onto SyncScaleVM;
        // scaleArr must not be null, since toString is already called on it above.
        List<SyncScaleVM> scaleList = JSON.parseArray(scaleArr.toString(),SyncScaleVM.class);
        final JSONObject res=new JSONObject();
        if (scaleList != null &&scaleList.size()>0) {
                SyncBarcodeScaleTask1.getInstance().send(scaleList, new SyncBarcodeScaleTask1.SyncDataCallback() {
                    @Override
                    public void result(Set<String> successlist, Set<String> faillist) {
                        JSONObject data=new JSONObject();
                        data.put("successlist",successlist);
                        data.put("faillist",faillist);
                        res.put("code", 200);
                        res.put("msg", "同步完成");
                        res.put("data",data);
                        jsCallback.invoke(res);
                        L.d(TAG,"条码秤同步完成："+JSON.toJSONString(res));
                    }
                });
        }
        else {
            res.put("code",401);
            res.put("msg","数据异常");
            jsCallback.invoke(res);
        }
    }

}
