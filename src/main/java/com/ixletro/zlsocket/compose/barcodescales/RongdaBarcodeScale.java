/*
 * Pushes a list of products to a networked label scale through the PluManage library, one PLU
 * record at a time, on a pool thread. sendPluData first validates the IP with checkIpAddress on
 * the caller's thread. It then connects on port 5001, optionally pauses for a clear step, and
 * converts each PluMessageEntity into a PluInfoBean before writing it. Progress and the outcome go
 * back through BarcodeScaleCallback. The run ends with exactly one of overSyncPlu or errorSyncPlu
 * after a successful connect, or connectFail plus errorSyncPlu when the connect is refused.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;
import com.rt.plu.bean.PluInfoBean;
import com.rt.plu.enumrate.WeightUnitEnum;
import com.rt.plu.utils.PluManage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongdaBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "RongdaBarcodeScale";

    public RongdaBarcodeScale(DeviceInfo info) {
        super(info);
    }

    /**
     * 同步PLU
     *
     * @param pluData 数据
     * @param lisenter 回调
     */

    @Override
    public void sendPluData(final List<PluMessageEntity> pluData, final BarcodeScaleCallback lisenter) {
        // An empty list or a missing listener returns silently with no callback at all, so a
        // caller waiting on callbacks gets nothing for this device.
        if (pluData == null || pluData.size() <= 0 || lisenter == null) {
            return;
        }
        // The IP is checked before any thread is started, so a malformed address is reported
        // straight from the caller's thread.
        if(!checkIpAddress(info.getIpAddress())){
            lisenter.errorSyncPlu("IP解析失败，请检查IP格式是否正确",info.getName());
            return;
        }
        final PluManage pluManage = new PluManage();
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The connect call blocks on the pool thread; a false result goes to the else
                // branch at the bottom rather than throwing.
                boolean isConnected = pluManage.connect(info.getIpAddress(), 5001);
                if (isConnected) {
                    lisenter.connectSuccess();
                    if (info.isClean()) {
                        //清空之前的数据
                        lisenter.clearing();
                        try {
                            // After the clearing callback the thread simply waits 20 seconds
                            // before the first write; no separate clear call is made to PluManage
                            // here.
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            lisenter.errorSyncPlu(e.getMessage(), info.getName());
                        }
                    }
                    //1.电子秤的链接
                    //2.循环设置plu
                    lisenter.startSyncPlu();
                    // A product whose price or shelf life is not a number is skipped, and the sync
                    // then ends in errorSyncPlu.
                    boolean dataError = false;
                    for (int i = 0; i < pluData.size(); i++) {
                        PluInfoBean pluInfoBean = new PluInfoBean();
                        pluInfoBean.setPluItemNum(pluData.get(i).getBarcode());
                        // Only this one exact style string selects barcode type "2"; any other
                        // style, including null, gives "69".
                        pluInfoBean.setPluBarcodeType("F220W500E520C100".equals(info.getBarcodeStyle()) ? "2" : "69");
                        pluInfoBean.setPluDepartment(info.getDepartmentnum());
                        pluInfoBean.setPluLlfcode(pluData.get(i).getPlu());
                        pluInfoBean.setPluName(pluData.get(i).getCommodityName());
                        try {
                            // The price is turned into whole cents: "12.5" parses to 12.5f, times
                            // 100 gives 1250.0, and Math.round yields "1250". A null or
                            // non-numeric price throws here, which the catch below treats as bad
                            // data.
                            pluInfoBean.setPluUnitPrice((Math.round(Float.parseFloat(pluData.get(i).getPrice()) * 100) + ""));
                            // A type of "0" means sold by weight in kilograms; every other value,
                            // null included, is sent as the pieces unit.
                            pluInfoBean.setPluWeightUnit(("0".equals(pluData.get(i).getType())) ? WeightUnitEnum.UNIT_KG : WeightUnitEnum.UNIT_PCS_G);
                            pluInfoBean.setPluShelfDays(Integer.parseInt(pluData.get(i).getIndate()));
                        } catch (RuntimeException e) {
                            dataError = true;
                            continue;
                        }
                        // Progress is reported only for successful writes, and pos is i + 1 even
                        // when earlier items were skipped. A list of 5 with item 2 skipped
                        // therefore reports 1, 3, 4, 5.
                        boolean isSucceedPlu = pluManage.writePluInfo(pluInfoBean);
                        if (isSucceedPlu) {
                            lisenter.loadSyncPlu(pluData.size(), i + 1);
                        }
                        try {
                            // A 500 ms gap follows every attempted write, so a list of 200
                            // products takes at least 100 seconds.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            lisenter.errorSyncPlu(e.getMessage(), info.getName());
                        }
                    }
                    //3.断开条码电子秤链接
                    pluManage.disConnectScale();
                    // The scale is disconnected before the final callback, so a listener that
                    // reacts to the result never races an open connection.
                    if (dataError) {
                        lisenter.errorSyncPlu("商品数据异常", info.getName());
                    } else {
                        lisenter.overSyncPlu(info.getName());
                    }
                } else {
                    lisenter.connectFail(info.getName());
                    lisenter.errorSyncPlu("连接失败", info.getName());
                }

            }
        });

    }

    /**
     * 判断ip格式是否正确
     * @param ipAddresses IP地址
     * @return true 表匹配，false 表示不匹配
     */
    public boolean checkIpAddress(String ipAddresses) {
        // First octet: 1–255 with no leading zero, so "0" and "01" are rejected.
        String ipAddress1 = "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])";
        // The remaining octets also allow a single "0" but still no leading zeros: "10" passes,
        // "010" fails.
        String ipAddress2 = "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)";
        String ipAddress = "^" + ipAddress1 + "\\." + ipAddress2 + "\\." + ipAddress2 + "\\." + ipAddress2 + "$";
        Pattern pattern = Pattern.compile(ipAddress);
        Matcher matcher = pattern.matcher(ipAddresses);
        return matcher.matches();
    }
}
