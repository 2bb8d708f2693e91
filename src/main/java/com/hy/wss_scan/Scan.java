/*
 * Runs a single barcode scan and returns its raw text to the activity that started this one.
 * onCreate calls scan, which requests camera and storage permissions; onRequestPermissionsResult
 * launches the HMS scanner when both are granted, and onActivityResult reads the HmsScan result,
 * puts its original value in the "scanValue" extra and finishes. A denied permission or a
 * cancelled scan finishes with no data.
 */
package com.hy.wss_scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.UnsupportedEncodingException;

public class Scan extends Activity {

    /**
     * Request code (0x22, that is 34) linking the permission request in scan to its answer; the
     * scanner is launched only for this code.
     */
    public  static  final  int DEFAULT_VIEW = 0x22;

    /**
     * Request code given to ScanUtil.startScan, and also the result code (1) the calling activity
     * receives along with the scanValue extra.
     */
    private static final int REQUEST_CODE_SCAN = 0X01;

    @Override
    protected  void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.e("scan","扫码初始化 ...");
        // The scan starts straight from onCreate with no layout, so this activity only hosts the
        // permission prompt and the scanner.
        scan();
    }

    public void  scan(){
        Log.e("scan","扫码准备 ...");
        if (Build.VERSION.SDK_INT >= 23) {
            // 支持6.0
            String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The answer arrives asynchronously in onRequestPermissionsResult with the same
            // DEFAULT_VIEW code.
            requestPermissions(permissions, DEFAULT_VIEW);
        } else {
            // Below 6.0 both permissions are granted at install.
            onRequestPermissionsResult(DEFAULT_VIEW, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Scanning starts only if both permissions are granted, checked by position in the order
        // requested: index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE. Otherwise the activity
        // finishes without a result, as a cancelled scan does.
        if (permissions != null && grantResults != null && grantResults.length >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == DEFAULT_VIEW) {
                Log.e("scan","扫码开始...");
                // ALL_SCAN_TYPE lets the scanner accept any format it supports; the result returns
                // in onActivityResult.
                ScanUtil.startScan(
                        Scan.this,
                        REQUEST_CODE_SCAN,
                        new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(
                                HmsScan.ALL_SCAN_TYPE
                            )
                            .create()
                );
            }
        } else {
            this.finish();
        }
    }

    /**
     * 接收扫描结果，并将原始内容通过 scanValue 返回给调用方。
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data 用于传递扫描结果
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e("scan","扫码结束...");
        super.onActivityResult(requestCode, resultCode, data);
        String result = null;
        // 取消扫码时没有结果数据
        HmsScan obj = data == null ? null : data.getParcelableExtra(ScanUtil.RESULT);
        if (obj == null) {
            this.finish();
            return;
        }
        // These bytes are printed and decoded as UTF-8 only for the logs; the caller gets
        // getOriginalValue instead.
        byte[] value = obj.getOriginValueByte();
        for(int i=0;i<value.length;i++){
            System.out.println(value[i] + ",");
        }
        try {
            result = new String(value,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("scan","扫码类型："+obj.getShowResult());
        // 得到扫码的结果
        Log.e("scan","扫码结果："+result);
        // 这里只是返回原始字符串
        Intent intent = new Intent();
        //设置返回数据
        intent.putExtra("scanValue", obj.getOriginalValue());
        this.setResult(REQUEST_CODE_SCAN, intent);
        this.finish();
    }
}
