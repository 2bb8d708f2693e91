/*
 * Declares the printer interface: a nested Factory of static helpers that find Bluetooth and USB
 * printers through BluetoothPrinters and DzPrinter, the instance methods for connecting, sending
 * commands and printing, and the value types these calls exchange. A caller gets an instance from
 * Factory.getInstance and passes a context and an IDzPrinterCallback to init. It then connects
 * with a PrinterAddress from the factory or a raw address string, and prints a Bitmap,
 * BitmapProvider or DataSourceProvider with a Bundle keyed by PrintParamName. PrinterInfo can be
 * parsed from an NFC intent and turned into a PrinterAddress, whose AddressType is decoded from an
 * integer code. Progress and state come back through IActionCallback and IDzPrinterCallback as the
 * enums declared at the end.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothPrinters;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.SystemUtils;
import com.syrovia.usb.UsbUtils;

import java.util.List;

public interface IDzPrinter {
	/**
	 * 该接口工厂类提供了方便的使用方法
	 */
	public class Factory {
		/**
		 * 获取打印接口对象
		 *
		 * @return 返回一个接口对象
		 */
		public static IDzPrinter getInstance() {
			// Hands back whatever DzPrinter.getInstance returns, so every Factory user shares the
			// same object that DzPrinter manages.
			return DzPrinter.getInstance();
		}

		/**
		 * 当前设备是否支持打印
		 *
		 * @param device
		 *            要判断的设备
		 *
		 * @return boolean, true：支持打印，false：不支持打印
		 */
		public static boolean isPrinterSupported(BluetoothDevice device) {
			// Passes a null prefix list, so whatever default matching
			// BluetoothPrinters.isSupported applies to null is used.
			return BluetoothPrinters.isSupported(device, null);
		}

		/**
		 * 当前设备是否支持打印
		 *
		 * @param deviceName
		 *            要判断的设备名称
		 *
		 * @return boolean, true：支持打印，false：不支持打印
		 */
		public static boolean isPrinterSupported(String deviceName) {
			// The (String) cast fixes which isSupported overload the null second argument binds
			// to.
			return BluetoothPrinters.isSupported(deviceName, (String) null);
		}

		/**
		 * 当前设备是否支持打印
		 *
		 * @param device
		 *            要判断的设备
		 * @param prefixList
		 *            要判断的前缀
		 *
		 * @return boolean, true：支持打印，false：不支持打印
		 */
		public static boolean isPrinterSupported(BluetoothDevice device, String prefixList) {
			return BluetoothPrinters.isSupported(device, prefixList);
		}

		/**
		 * 当前设备是否支持打印
		 *
		 * @param deviceName
		 *            要判断的设备名称
		 * @param prefixList
		 *            要判断的前缀
		 *
		 * @return boolean, true：支持打印，false：不支持打印
		 */
		public static boolean isPrinterSupported(String deviceName, String prefixList) {
			return BluetoothPrinters.isSupported(deviceName, prefixList);
		}

		/**
		 * 获取第一个打印机地址
		 *
		 * @return PrinterAddress, macAddress为打印机mac地址，addressType为地址类型
		 */
		public static PrinterAddress getFirstPrinter() {
			return getFirstPrinter(null);
		}

		/**
		 * 获取第一个打印机地址
		 *
		 * @param prefixList
		 *            前缀列表
		 *
		 * @return PrinterAddress, macAddress为打印机mac地址，addressType为地址类型
		 */
		public static PrinterAddress getFirstPrinter(String prefixList) {
			// Queries BluetoothPrinters with 0 first, and only when that gives null or an empty
			// list retries with 2, the same argument getAllPrinters uses.
			List<PrinterAddress> addrList = BluetoothPrinters.getPrinters(prefixList, 0);
			if (addrList == null || addrList.isEmpty()) {
				addrList = BluetoothPrinters.getPrinters(prefixList, 2);
			}

			PrinterAddress address = null;
			// Returns null when both queries give nothing; otherwise the first entry wins, so list
			// order decides which printer is picked.
			if (addrList != null && !addrList.isEmpty()) {
				address = addrList.get(0);
			}

			return address;
		}

		/**
		 * 获取全部打印机
		 *
		 * @return 返回打印机地址列表
		 */
		public static List<PrinterAddress> getAllPrinters() {
			return getAllPrinters(null);
		}

		/**
		 * 获取全部打印机
		 *
		 * @param prefixList
		 *            前缀列表
		 *
		 * @return 返回打印机地址列表
		 */
		public static List<PrinterAddress> getAllPrinters(String prefixList) {
			return BluetoothPrinters.getPrinters(prefixList, 2);
		}

		/**
		 * 是否已经插上USB打印机
		 *
		 * @return 返回boolean，true表示已经插上
		 */
		public static boolean hasUsbPrinter() {
			return hasUsbPrinter(null);
		}

		/**
		 * 是否已经插上USB打印机
		 *
		 * @param prefixList
		 *            前缀列表
		 *
		 * @return 返回boolean，true表示已经插上
		 */
		public static boolean hasUsbPrinter(String prefixList) {
			// Returns false before touching DzPrinter's USB helper on devices where SystemUtils
			// reports no USB support.
			if (!SystemUtils.supportsUsb())
				return false;
			return DzPrinter.getUsbHelper().findDevice(prefixList, true) != null;
		}

		/**
		 * 获取一个USB设备
		 *
		 * @return 返回一个USB设备
		 */
		public static PrinterAddress getUsbPrinter() {
			return getUsbPrinter(null);
		}

		/**
		 * 获取一个USB设备
		 *
		 * @param prefixList
		 *            前缀列表
		 *
		 * @return 返回一个USB设备
		 */
		public static PrinterAddress getUsbPrinter(String prefixList) {
			if (!SystemUtils.supportsUsb())
				return null;
			// A found device is wrapped by the UsbDevice constructor, so the result takes its
			// shown name from the shared USB address rather than from the device.
			UsbDevice device = DzPrinter.getUsbHelper().findDevice(prefixList, true);
			return device == null ? null : new PrinterAddress(device);
		}

		/**
		 * 设置自动断开连接
		 * @param keepAlive
		 * 	      自动断开功能
		 */
		public static void enableAutoDisconnect(boolean keepAlive) {
			// The flag goes to DzPrinter.setKeepAlive unchanged; no inversion or mapping happens
			// here.
			DzPrinter.setKeepAlive(keepAlive);
		}
	}

	/**
	 * 初始化接口函数
	 *
	 * @param context
	 *            上下文 可以传入 Activity，Service 等上下文对象
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示设置是否成功
	 */
	public boolean init(Context context, IDzPrinterCallback callback);

	/**
	 * 退出清理资源
	 */
	public void quit();

	/**
	 * 更新打印机固件
	 *
	 * @param address
	 *            打印机地址
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean upgrade(String address);

	/**
	 * 更新打印机固件
	 *
	 * @param address
	 *            打印机地址
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean upgrade(String address, IActionCallback callback);

	/**
	 * 连接打印机
	 *
	 * @param device
	 *            打印机设备
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(BluetoothDevice device);

	/**
	 * 连接打印机
	 *
	 * @param device
	 *            打印机设备
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(BluetoothDevice device, IActionCallback callback);

	/**
	 * 连接打印机
	 *
	 * @param address
	 *            打印机地址
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(String address);

	/**
	 * 连接打印机
	 *
	 * @param address
	 *            打印机地址
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(String address, IActionCallback callback);

	/**
	 * 连接打印机
	 *
	 * @param address
	 *            打印机地址
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(PrinterAddress address);

	/**
	 * 连接打印机
	 *
	 * @param address
	 *            打印机地址
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean connect(PrinterAddress address, IActionCallback callback);

	/**
	 * 同步连接打印机
	 *
	 * @param address
	 *            打印机地址
	 *
	 * @return boolean 表示是否连接成功
	 */
	public boolean connectSync(String address);

	/**
	 * 同步连接打印机
	 *
	 * @param address
	 *            打印机地址
	 *
	 * @return boolean 表示是否连接成功
	 */
	public boolean connectSync(PrinterAddress address);

	/**
	 * 再次连接当前打印机
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean reconnect();

	/**
	 * 再次连接当前打印机
	 *
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean reconnect(IActionCallback callback);

	/**
	 * 再次同步连接当前打印机
	 *
	 * @return boolean 表示是否连接成功
	 */
	public boolean reconnectSync();

	/**
	 * 断开连接打印机
	 */
	public void disconnect();

	/**
	 * 发送打印命令
	 *
	 * @param command
	 *            命令数据
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean command(byte[] command);

	/**
	 * 发送打印命令
	 *
	 * @param command
	 *            命令数据
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法
	 */
	public boolean command(byte[] command, IActionCallback callback);

	/**
	 * 触发本次打印取消操作
	 */
	public void cancel();

	/**
	 * 打印model对象
	 *
	 * @param dataSourceProvider
	 *            要打印的内容由 DataSourceProvider 对象提供
	 * @param printParamMap
	 *            打印参数
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(DataSourceProvider dataSourceProvider, Bundle printParamMap);

	/**
	 * 打印model对象
	 *
	 * @param dataSourceProvider
	 *            要打印的内容由 DataSourceProvider 对象提供
	 * @param printParamMap
	 *            打印参数
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(DataSourceProvider dataSourceProvider, Bundle printParamMap, IActionCallback callback);

	/**
	 * 打印图片对象
	 *
	 * @param bitmap
	 *            要打印的位图图片对象
	 * @param printParamMap
	 *            打印参数
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(Bitmap bitmap, Bundle printParamMap);

	/**
	 * 打印图片对象
	 *
	 * @param bitmap
	 *            要打印的位图图片对象
	 * @param printParamMap
	 *            打印参数
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(Bitmap bitmap, Bundle printParamMap, IActionCallback callback);

	/**
	 * 打印图片对象
	 *
	 * @param bitmapProvider
	 *            要打印的图片由 BitmapProvider 对象提供
	 * @param printParamMap
	 *            打印参数
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(BitmapProvider bitmapProvider, Bundle printParamMap);

	/**
	 * 打印图片对象
	 *
	 * @param bitmapProvider
	 *            要打印的图片由 BitmapProvider 对象提供
	 * @param printParamMap
	 *            打印参数
	 * @param callback
	 *            回调接口对象
	 *
	 * @return boolean 表示是否开始执行本方法，true表示开始执行，false表示未开始执行
	 */
	public boolean print(BitmapProvider bitmapProvider, Bundle printParamMap, IActionCallback callback);

	/**
	 * 获取当前打印机信息
	 *
	 * @return PrinterInfo 当前打印机信息
	 */
	public PrinterInfo getPrinterInfo();

	/**
	 * 获取当前打印机状态
	 *
	 * @return IDzPrinter.PrinterState 获取当前打印机状态
	 */
	public PrinterState getPrinterState();

	/**
	 * 等待打印机状态
	 *
	 * @param printerState
	 *            打印机状态
	 * @param timeout
	 *            超时时长，毫秒为单位
	 *
	 * @return boolean，true表示在超时时间内达到对应的状态，否则false
	 */
	public boolean waitPrinterState(PrinterState printerState, long timeout);

	/**
	 * 打印参数名
	 */
	public interface PrintParamName {

		/**
		 * These strings are the keys read from the printParamMap Bundle passed to the print
		 * methods, so callers must use exactly these values.
		 */
		public final static String PRINT_DIRECTION = "PRINT_DIRECTION";
		public final static String IMAGE_THRESHOLD = "IMAGE_THRESHOLD";
		public final static String ANTI_COLOR = "ANTI_COLOR";
		public final static String BOTTOM_MARGIN_PX = "BOTTOM_MARGIN_PX";
		public final static String GAP_LENGTH_PX = "GAP_LENGTH_PX";
		public final static String HORIZONTAL_OFFSET_PX = "HORIZONTAL_OFFSET_PX";
		public final static String LEFT_MARGIN_PX = "LEFT_MARGIN_PX";
		public final static String PRINT_ALIGNMENT = "PRINT_ALIGNMENT";
		public final static String PRINT_COPIES = "PRINT_COPIES";
		public final static String PRINT_SPEED = "PRINT_SPEED";
		public final static String PRINT_DENSITY = "PRINT_DENSITY";
		/**
		 * Has the same string value as PRINT_DENSITY, so both names read and write the same Bundle
		 * entry and setting one overwrites the other.
		 */
		public final static String PRINT_DARKNESS = "PRINT_DENSITY";
		public final static String GAP_TYPE = "GAP_TYPE";
		public final static String TOP_MARGIN_PX = "TOP_MARGIN_PX";
		public final static String VERTICAL_OFFSET_PX = "VERTICAL_OFFSET_PX";
		public final static String RIGHT_MARGIN_PX = "RIGHT_MARGIN_PX";

		// 0.1毫米
		public final static String TOP_MARGIN_01MM = "TOP_MARGIN_01MM";
		public final static String BOTTOM_MARGIN_01MM = "BOTTOM_MARGIN_01MM";
		public final static String GAP_LENGTH_01MM = "GAP_LENGTH_01MM";
		/**
		 * Alias of GAP_LENGTH_01MM, so the unqualified gap length is given in the 0.1 mm unit, not
		 * in pixels.
		 */
		public final static String GAP_LENGTH = GAP_LENGTH_01MM;
		public final static String HORIZONTAL_OFFSET_01MM = "HORIZONTAL_OFFSET_01MM";
		public final static String VERTICAL_OFFSET_01MM = "VERTICAL_OFFSET_01MM";
		public final static String LEFT_MARGIN_01MM = "LEFT_MARGIN_01MM";
		public final static String RIGHT_MARGIN_01MM = "RIGHT_MARGIN_01MM";

	}

	/**
	 * 打印参数取值
	 */
	public interface PrintParamValue {

		/**
		 * Speed and darkness each come as a minimum, a maximum and a default; the defaults, 2 and
		 * 5, lie between their bounds.
		 */
		public final static int MIN_PRINT_SPEED = 0;
		public final static int MAX_PRINT_SPEED = 4;
		public final static int DEFAULT_PRINT_SPEED = 2;
		public final static int MIN_PRINT_DARKNESS = 0;
		public final static int MAX_PRINT_DARKNESS = 14;
		public final static int DEFAULT_PRINT_DARKNESS = 5;
		public final static int GAP_NONE = 0;
		public final static int GAP_HOLE = 1;
		public final static int GAP_GAP = 2;
		public final static int GAP_BLACK = 3;

		/**
		 * The alignment codes are not consecutive: RIGHT is 0, CENTER is 0x200 and LEFT is 0x400,
		 * so an int that was never set, which reads as 0 from a Bundle, equals RIGHT.
		 */
		public final static int PRINT_ALIGNMENT_CENTER = 0x00000200;
		public final static int PRINT_ALIGNMENT_LEFT = 0x00000400;
		public final static int PRINT_ALIGNMENT_RIGHT = 0x00000000;

	}

	/**
	 * 打印机信息
	 */
	public static class PrinterInfo implements Cloneable {

		/**
		 * Every field is final and set once by the protected constructor; instances built by
		 * valueOf leave both versions, manufacturer, seriesName and devIntName null and all three
		 * flag fields 0.
		 */
		public final int deviceType;
		public final String deviceName;
		public final String deviceVersion;
		public final String softwareVersion;
		public final String deviceAddress;
		public final int deviceAddrType;
		public final int deviceDPI;
		public final int deviceWidth;
		public final String manufacturer;
		public final String seriesName;
		public final String devIntName;
		public final int peripheralFlags;
		public final int hardwareFlags;
		public final int softwareFlags;

		protected PrinterInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth,
				String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags) {
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceVersion = deviceVersion;
			this.softwareVersion = softwareVersion;
			this.deviceAddress = deviceAddress;
			this.deviceAddrType = deviceAddrType;
			this.deviceDPI = deviceDPI;
			this.deviceWidth = deviceWidth;
			this.manufacturer = manufacturer;
			this.seriesName = seriesName;
			this.devIntName = devIntName;
			this.peripheralFlags = peripheralFlags;
			this.hardwareFlags = hardwareFlags;
			this.softwareFlags = softwareFlags;
		}

		/**
		 * 从NFC标签的NDEF消息中解析打印机信息
		 */
		public static PrinterInfo valueOf(Intent intent) {
			if (intent == null)
				return null;
            // Reads the NDEF messages the NFC system attaches to a discovered-tag intent; any
            // other intent yields null here and falls through to return null.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Only the first message and its first record are parsed; any further messages or
            // records are ignored.
            if (null != rawMsgs && rawMsgs.length > 0 && null != rawMsgs[0]) {
            	NdefRecord record = ((NdefMessage) rawMsgs[0]).getRecords()[0];
            	byte[] mData = record.getPayload();
            	// The payload must start with byte 0xAA and end with byte 0xBB; any other framing
            	// skips parsing and returns null.
            	if (null != mData && mData.length > 0 && mData[0] == (byte) 0xAA && mData[mData.length - 1] == (byte) 0xBB) {
        			// 长度合法性检查
        			if (mData.length < 9 || (mData[1] & 0xff) != mData.length - 3)
        				return null;

        			// At least 26 bytes are required, so every fixed offset read below, up to
        			// index 24 where the name starts, lies inside the array.
        			if (mData.length <= 25)
        				return null;

        			// The name is taken from the bytes starting at index 24, with the final
        			// trailer byte's index passed as the end bound.
        			String deviceName = StringUtils.getString(mData, 24, mData.length - 1);
					// The six address bytes are stored in reverse order, so payload bytes 2 to 7
					// holding 01 02 03 04 05 06 format as 06:05:04:03:02:01; masking with 0xff
					// keeps bytes above 0x7F from printing as negative.
					String macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mData[7] & 0xff, mData[6] & 0xff, mData[5] & 0xff, mData[4] & 0xff, mData[3] & 0xff, mData[2] & 0xff);

					// Type comes from byte 10 and the address type code from byte 15; DPI is built
					// from bytes 11 and 12 and width from bytes 13 and 14 by ByteUtils.toInt.
					return new PrinterInfo(mData[10] & 0xff, deviceName, null, null,
							macAddress, mData[15] & 0xff, ByteUtils.toInt(mData[11], mData[12]), ByteUtils.toInt(mData[13], mData[14]),
							null, null,null, 0, 0, 0);
				}
			}
			return null;
		}

		public AddressType getAddressType() {
			// Decodes the raw code through AddressType.valueOf, so an unknown code still maps to a
			// constant: 0x14 gives BLE and 0x00 gives SPP.
			return AddressType.valueOf(deviceAddrType);
		}

		public PrinterAddress getPrinterAddress() {
			// Builds a fresh PrinterAddress on each call, using deviceName as the shown name and
			// deviceAddress as the address.
			return new PrinterAddress(this.deviceName, this.deviceAddress, AddressType.valueOf(this.deviceAddrType));
		}

		@Override
		public String toString() {
			return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress
					+ ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI + ", deviceWidth=" + deviceWidth + ", manufacturer=" + manufacturer + ", seriesName=" + seriesName
					+ ", devIntName=" + devIntName + ", peripheralFlags=" + peripheralFlags + ", hardwareFlags=" + hardwareFlags + ", softwareFlags=" + softwareFlags + "]";
		}

		@Override
		public boolean equals(Object object) {
			// Compares all fourteen fields, strings through StringUtils.isEqual and numbers by
			// value.
			if (this == object)
				return true;

			if (object == null)
				return false;

			try {
				// A non-PrinterInfo argument makes this cast throw ClassCastException, which the
				// catch below logs before the method returns false.
				PrinterInfo another = (PrinterInfo) object;
				if (deviceAddrType != another.deviceAddrType)
					return false;

				if (!StringUtils.isEqual(deviceName, another.deviceName))
					return false;

				if (!StringUtils.isEqual(deviceVersion, another.deviceVersion))
					return false;

				if (!StringUtils.isEqual(softwareVersion, another.softwareVersion))
					return false;

				if (!StringUtils.isEqual(deviceAddress, another.deviceAddress))
					return false;

				if (deviceDPI != another.deviceDPI)
					return false;

				if (deviceType != another.deviceType)
					return false;

				if (deviceWidth != another.deviceWidth)
					return false;

				if (!StringUtils.isEqual(manufacturer, another.manufacturer))
					return false;

				if (!StringUtils.isEqual(seriesName, another.seriesName))
					return false;

				if (!StringUtils.isEqual(devIntName, another.devIntName))
					return false;

				if (peripheralFlags != another.peripheralFlags)
					return false;

				if (hardwareFlags != another.hardwareFlags)
					return false;

				if (softwareFlags != another.softwareFlags)
					return false;

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public PrinterInfo clone() {
			try {
				// The shallow copy shares the same String references, which is harmless because
				// every field is final; since the class implements Cloneable, the null branch is
				// reached only if super.clone still throws.
				return (PrinterInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 打印机适配器地址对象
	 *
	 */
	public static class PrinterAddress implements Cloneable {

		/**
		 * Holds a Bluetooth MAC, or for USB whatever UsbUtils.getAddress produces; isValid and
		 * both equals methods depend on this field.
		 */
		public final String macAddress;
		public final AddressType addressType;
		public final String shownName;

		public PrinterAddress(PrinterAddress source) {
			this(source.shownName, source.macAddress, source.addressType);
		}

		public PrinterAddress(String macAddress, AddressType addressType) {
			this(null, macAddress, addressType);
		}

		/**
		 * Keeps the source's shown name and type but swaps in a new address.
		 */
		public PrinterAddress(PrinterAddress source, String macAddress) {
			this(source.shownName, macAddress, source.addressType);
		}

		public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
			this.macAddress = macAddress;
			this.addressType = addressType;
			this.shownName = shownName;
		}

		public PrinterAddress(UsbDevice device, String shownName) {
			this.macAddress = UsbUtils.getAddress(device);
			this.addressType = AddressType.USB;
			// Falls back to the device's product name when the given name is null or empty.
			this.shownName = TextUtils.isEmpty(shownName) ? device.getProductName() : shownName;
		}

		public PrinterAddress(UsbDevice device) {
			this.macAddress = UsbUtils.getAddress(device);
			this.addressType = AddressType.USB;
			// Every address built this way shares the display name of the static USB address,
			// whatever the device reports.
			this.shownName = USB.shownName;
		}

		/**
		 * These three static checks accept null and return false for it, unlike calling
		 * AddressType methods on pa.addressType directly.
		 */
		public static boolean isBluetooth(PrinterAddress pa) {
			if (pa == null)
				return false;

			return AddressType.isBluetooth(pa.addressType);
		}

		public static boolean isWiFi(PrinterAddress pa) {
			if (pa == null)
				return false;

			return AddressType.isWiFi(pa.addressType);
		}

		public static boolean isUSB(PrinterAddress pa) {
			if (pa == null)
				return false;

			return AddressType.isUSB(pa.addressType);
		}

		/**
		 * This shared USB address is not final, and the UsbDevice constructor reads its shownName
		 * each time it runs.
		 */
		public static PrinterAddress USB = new PrinterAddress("USB Label Printer", "/dev/usb", AddressType.USB);

		/**
		 * Only the address counts; an instance with a name but an empty or null address is
		 * invalid.
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(macAddress);
		}

		@Override
		public PrinterAddress clone() {
			try {
				return (PrinterAddress) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public String toString() {
			return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + "]";
		}

		/**
		 * Matches by address alone, ignoring case and type: "aa:bb:cc:dd:ee:ff" equals an instance
		 * holding "AA:BB:CC:DD:EE:FF"; null or empty input is never equal.
		 */
		public boolean equals(String macAddress) {
			if (TextUtils.isEmpty(macAddress))
				return false;

			return macAddress.equalsIgnoreCase(this.macAddress);
		}

		@Override
		public boolean equals(Object another) {
			if (this == another)
				return true;

			if (another == null)
				return false;

			try {
				if (another instanceof PrinterAddress) {
					PrinterAddress na = (PrinterAddress) another;
					// Two PrinterAddress objects are equal only with the same type and a
					// case-insensitive address match; names are ignored, so SPP and DUAL entries
					// for the same MAC differ.
					if (addressType != na.addressType)
						return false;

					return equals(na.macAddress);
				} else if (another instanceof String)
					return equals((String) another);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * 打印机地址类型
	 */
	public enum AddressType implements IntValue {
		/**
		 * Each constant carries the one-byte code that value() returns and valueOf decodes.
		 */
		SPP(0x10),
		BLE(0x14),
		DUAL(0x1F),
		WiFi(0xF0),
		USB(0xF8);

		private final int mValue;

		AddressType(int value) {
			mValue = value;
		}

		@Override
		public final int value() {
			return mValue;
		}

		public final static int value(AddressType type) {
			// Null maps to 0, and valueOf(0) decodes to SPP, so a null type comes back as SPP
			// after a round trip.
			return type == null ? 0 : type.value();
		}

		public final static AddressType valueOf(byte type) {
			// Masking turns a signed byte into the range 0 to 255, so (byte) 0xF8 decodes as 248,
			// which is USB, instead of a negative number.
			return valueOf(type & 0xFF);
		}

		public final static AddressType valueOf(int type) {
			// Codes 0xF0 to 0xF7 all mean WiFi and 0xF8 means USB; 0xF9 and higher fall through to
			// the low-nibble test below.
			if (type >= 0xF0) {
				if (type < 0xF8)
					return WiFi;
				if (type == 0xF8)
					return USB;
			}

			// 其余取值按低4位区分蓝牙类型
			switch (type & 0x0F) {
			// Examples: 0x14 gives BLE and 0x1F gives DUAL; 0x10, 0xFC or any other low nibble
			// gives SPP, and 0xFF, with low nibble 0xF, gives DUAL.
			case 0x04:
				return BLE;
			case 0x0F:
				return DUAL;
			default:
				return SPP;
			}
		}

		public final static boolean isBluetooth(AddressType addressType) {
			if (addressType == null)
				return false;

			// Only SPP, BLE and DUAL count as Bluetooth; WiFi and USB return false.
			switch (addressType) {
			case SPP:
			case BLE:
			case DUAL:
				return true;
			default:
				return false;
			}
		}

		public final static boolean isWiFi(AddressType addressType) {
			if (addressType == null)
				return false;

			return addressType == WiFi;
		}

		public final static boolean isUSB(AddressType addressType) {
			if (addressType == null)
				return false;

			return addressType == USB;
		}
	}

	/**
	 * The data passed to onProgress has no fixed type; each action decides what it carries, so
	 * receivers must check its type before casting.
	 */
	public interface IActionCallback {
		/**
		 * 本次操作的进度通知
		 *
		 * @param action
		 *            本次操作的动作类型
		 * @param data
		 *            携带的数据 此数据类型是由动作 action 决定的
		 */
		public void onProgress(GeneralProgress action, Object data);
	}

	/**
	 * 接收回执的命令执行回调接口
	 *
	 */
	public interface IActionWithResponseCallback extends IActionCallback {
		/**
		 * 收到的命令回应
		 *
		 * @param res
		 * 			  收到的回应数据
		 */
		public void onResponse(byte[] res);
	}

	/**
	 * Passed once to init; it receives connection state changes, print progress, adapter and
	 * pairing notices from ProgressInfo, and discovered printers.
	 */
	public interface IDzPrinterCallback {
		/**
		 * 打印机设备连接状态变化
		 *
		 * @param printerAddress
		 *            打印机地址
		 * @param status
		 *            本次状态的取值
		 */
		public void onStateChange(PrinterAddress printerAddress, PrinterState status);

		/**
		 * 打印操作进度回调通知
		 *
		 * @param printerAddress
		 *            打印机地址
		 * @param printData
		 *            打印数据
		 * @param printProgress
		 *            打印进度
		 * @param progressData
		 *            进度数据，此数据是由 printProgress 动作决定的
		 */
		public void onPrintProgress(PrinterAddress printerAddress, Object printData, PrintProgress printProgress, Object progressData);

		/**
		 * 额外信息通知
		 *
		 * @param info
		 *            信息类型
		 * @param data
		 *            数据
		 */
		public void onProgressInfo(ProgressInfo info, Object data);

		/**
		 * 打印机设备发现时的回调通知
		 *
		 * @param printerAddress
		 *            发现的打印机地址
		 * @param printerInfo
		 *            发现的打印机设备信息
		 */
		public void onPrinterDiscovery(PrinterAddress printerAddress, PrinterInfo printerInfo);
	}

	/**
	 * 打印机连接状态
	 *
	 */
	public enum PrinterState {
		/** 连接中 */
		Connecting(1),

		/** 已连接 */
		Connected(2),

		/**
		 * Shares group 2 with Connected, Printing and Working, so comparing group() treats all
		 * four as connected while the constants stay distinct.
		 */
		Connected2(2),

		/** 打印中 */
		Printing(2),

		Working(2),

		/** 未连接 */
		Disconnected(0);

		/**
		 * Group 0 holds Disconnected and group 1 Connecting; group 2 holds Connected, Connected2,
		 * Printing and Working.
		 */
		private final int mGroup;

		PrinterState(int group) {
			mGroup = group;
		}

		public final int group() {
			return mGroup;
		}
	}

	/**
	 * 操作进度通知的动作
	 *
	 */
	public enum GeneralProgress {
		Start, // 操作开始
		Success, // 操作成功
		Success2, // 操作成功(第2种)
		Failed, // 操作失败
		Cancelled, // 操作被取消
		Timeout, // 操作超时
		Info, // 操作信息
	}

	/**
	 * 打印操作结果
	 *
	 */
	public enum PrintProgress {
		Connected,			// 已连接打印机
		StartCopy,			// 开始复制
		DataEnded,			// 发送数据结束
		Success,			// 打印完成
		Failed,				// 操作失败
	}

	/**
	 * 操作进度通知的信息动作
	 *
	 */
	public enum ProgressInfo {
		AdapterEnabling, // 启动蓝牙适配器
		AdapterEnabled, // 蓝牙适配器已启动
		AdapterDisabled, // 蓝牙适配器已关闭
		DeviceBonding, // 正在获取配对
		DeviceBonded, // 已配对
		DeviceUnbonded, // 取消配对
	}

	/**
	 * 打印失败原因
	 */
	public enum PrintFailReason {
		/**
		 * No explicit codes are given, so ordinal() is the only number each reason has: OK is 0
		 * and Other is 19; reordering or inserting constants changes it.
		 */
		OK,
		IsPrinting,
		IsRotating,
		VolTooLow,
		VolTooHigh,
		TphNotFound,
		TphTooHot,
		TphTooCold,
		TphOpened,
		LabelCanOpend,
		CoverOpened,
		No_Paper,
		No_Ribbon,
		Unmatched_Ribbon,
		Usedup_Ribbon,
		Usedup_Ribbon2,
		Cancelled,
		Disconnected,
		Timeout,
		Other
	}
}
