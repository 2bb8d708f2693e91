package com.syrovia.data;

import com.syrovia.common.Notifier;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

/**
 * 底层通讯连接接口。
 */
public interface PrinterConnection
{

    /**
     * 事件监听器。
     */
    public interface StateListener
    {
        /**
         * 在设备状态发生变化时回调该方法。
         *
         * @param state 设备当前的状态
         */
        public void onToggle(boolean state);
    }

    /**
     * Receives replies to a sent message. onConfirm returns true only when the reply belongs to
     * the message being awaited, so unrelated replies can be passed over.
     */
    public interface ResponseListener
    {
        /**
         * 在对方提供了确认响应时回调该方法。
         *
         * @param confirmed 对方是否已确认消息送达
         * @return 该消息是否为指定消息的确认消息
         */
        public boolean onConfirm(boolean confirmed);

        /**
         * 在打印数据包的发送进度发生变化时回调该方法。
         *
         * @param nProgress 发送进度
         */
        public void onProgress(int nProgress);
    }

    /**
     * 依据给定的连接参数创建底层的通讯连接。
     *
     * @param param 底层通讯连接的参数
     * @return 连接是否成功
     */
    boolean connect(IDzPrinter2.PrinterParam param);

    /**
     * 断开当前的通讯连接。
     */
    void disconnect();

    /**
     * 注册一个底层通讯事件监听器对象
     *
     * @param state 底层通讯事件监听器对象
     */
    void setListener(Notifier.Listener state);

    /**
     * 向设备发送给定的数据包。
     *
     * @param packet 要发送的数据包。
     */
    void sendPacket(DataPacket packet);

    /**
     * 向设备发送给定的缓存数据。
     *
     * @param buffer 要发送的数据缓存
     * @param sendCount 需要发送的缓存大小
     * @param packetSize 每包的大小
     * @return 是否成功
     */
    boolean write(byte[] buffer, int sendCount, int packetSize);

    /**
     * 返回用户给定的设备地址。
     */
    String getAddress();

    /**
     * 要求设置一个新的设备地址。
     */
    void setAddress(String address);

    /**
     * 要求更新设备的当前状态。
     *
     * @param nState 设备的当前状态
     */
    void onStateChanged(IDzPrinter.PrinterState nState);
}
