/*
 * Runs a batch sync over several scales and reports one combined result when every scale has
 * finished. send builds a DeviceInfo from each SyncScaleVM and picks the matching scale class by
 * brand. It starts that scale's sendPluData with a callback that records the device name in a
 * shared success or failure set. Each scale runs on its own pool thread, so results arrive in any
 * order. The private over method fires SyncDataCallback.result once the two sets together hold as
 * many names as the input list has entries.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.SyncScaleVM;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncBarcodeScaleTask1 {
    private String TAG = getClass().getSimpleName();
    /**
     * Receives the device names that finished well and those that failed; both sets are the live
     * synchronized sets built in send.
     */
    public interface SyncDataCallback {
        void result(Set<String> successDeviceList,Set<String> failDeviceList);
    }
    private SyncBarcodeScaleTask1() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and thread-safely by class initialisation.
     */
    private static class Holder {
        public static SyncBarcodeScaleTask1 instance = new SyncBarcodeScaleTask1();
    }

    public static SyncBarcodeScaleTask1 getInstance() {
        return Holder.instance;
    }

    /**
     * 同步电子秤
     */
    public void send(final List<SyncScaleVM> list, final SyncDataCallback listenr) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These sets are written from the scales' own pool threads as their callbacks
                // arrive, hence the synchronized wrappers. Devices are counted by name, so the
                // count works only when every scale in the list has a distinct name.
                Set<String> successDeviceList=Collections.synchronizedSet(new HashSet<>());
                Set<String> failDeviceList=Collections.synchronizedSet(new HashSet<>());

                for (SyncScaleVM r : list) {

                    // The clean flag is on only for the exact string "1"; other values, null
                    // included, mean no clearing.
                    DeviceInfo deviceinfo = new DeviceInfo().setIpAddress(r.getIp()).setBrand(r.getBrand()).setClean("1".equals(r.getClean()))
                            .setBarcodeStyle(r.getStyle()).setBranchname(r.getBranchname()).setDepartmentnum(r.getDepartmentnum())
                            .setQuantile(r.getQuantile()).setName(r.getName());
                    BaseBarcodeScale scale = null;
                    // The brand string must be exactly the name of a BarcodeScaleBrandEnum
                    // constant; Enum.valueOf throws IllegalArgumentException for any other string.
                    BarcodeScaleBrandEnum brandEnum = BarcodeScaleBrandEnum.valueOf(r.getBrand());
                    // A brand constant with no case here leaves scale null, and that scale is
                    // counted as failed below.
                    switch (brandEnum) {
                        case ACS_TM_sigang:
                            scale = new SigangBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_dahua:
                            scale = new DahuaBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_dingjian:
                            scale = new DingjianBarcodeScale2(deviceinfo);
                            break;
                        case ACS_TM_jijing:
                            scale = new JijingBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_yousheng:
                            scale = new YouShengBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_bolunsi:
                            scale = new BalanceBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_naikesi:
                            scale =new NaikesiBarcodeScale(deviceinfo);
                            break;
                        case ACS_TM_RLSscale:
                            scale =new RongdaBarcodeScale(deviceinfo);
                            break;
                    }
                    // A scale with no products to send gives no callback, so it is listed as failed
                    // here.
                    if (scale != null && r.getPlulist() != null && r.getPlulist().size() > 0) {
                        // Only the three outcome methods record anything; the progress callbacks
                        // are empty, so no per-item progress reaches the caller of send.
                        final BarcodeScaleCallback lisenter = new BarcodeScaleCallback() {
                            @Override
                            public void connectSuccess() {
                            }

                            @Override
                            public void clearing() {
                            }

                            @Override
                            public void loadSyncPlu(int length, int pos) {
                            }

                            @Override
                            public void startSyncPlu() {
                            }

                            @Override
                            public void errorSyncPlu(String mes,String name){
                                failDeviceList.add(name);
                                // The target is list.size(), every scale in the input, not just
                                // those actually started, which is why unstarted scales are also
                                // added to the sets here.
                                over(successDeviceList,failDeviceList, list.size(), listenr);
                            }

                            @Override
                            public void overSyncPlu(String name) {
                                successDeviceList.add(name);
                                over(successDeviceList,failDeviceList, list.size(), listenr);
                            }

                            @Override
                            public void connectFail(String name) {
                                failDeviceList.add(name);
                                over(successDeviceList,failDeviceList, list.size(), listenr);
                            }
                        };

                        // sendPluData returns at once after handing work to the pool, so this loop
                        // starts all scales without waiting, and results arrive later from other
                        // threads.
                        scale.sendPluData(r.getPlulist(), lisenter);
                    } else {
                        failDeviceList.add(r.getName());
                        over(successDeviceList,failDeviceList, list.size(), listenr);
                    }
                }
            }
        });
    }

    /**
     * 通知UI同步结果
     */
    private void over(Set<String> successDeviceList,Set<String> failDeviceList, int listSize, SyncDataCallback listener) {
        // With 3 scales, the result fires on the call that brings the total to 3, e.g. 2 successes
        // and 1 failure. Any earlier calls do nothing.
        if(successDeviceList.size()+failDeviceList.size()==listSize){
            listener.result(successDeviceList,failDeviceList);
        }
    }
}
