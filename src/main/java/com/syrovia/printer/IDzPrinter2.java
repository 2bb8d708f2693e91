/*
 * Extends the printer interface with the label-printer API: sending command buffers, reading,
 * refreshing and setting parameters through a Bundle keyed by PrinterParamName, device discovery,
 * bonding, NFC intents and capability lookup. DiscoveriedPrinter adds the scan-time address type
 * and RSSI to a PrinterAddress. It also maps RSSI to a display level that equals(other, true)
 * compares instead of the raw value. PrinterParam is a mutable holder whose array setters copy
 * their input, with field-by-field equals and a shallow clone. IDzPrinterCallback2 carries
 * progress, parameter changes and discovered devices back to the caller.
 */
package com.syrovia.printer;

import android.content.Intent;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothPrinter;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.HexUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.CommandSet.CommandBuffer;

import java.util.Arrays;

public interface IDzPrinter2 extends IDzPrinter {

	/**
	 * 标签打印机的回调接口定义
	 * */
	public interface IDzPrinterCallback2 extends IDzPrinterCallback {
		/**
		 * <b>通知打印机参数的变化</b>
		 * @param address		连接的打印机地址
		 * @param oldParam		原来的打印机参数
		 * @param newParam		打印机当前参数
		 */
		void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

		/**
		 * <b>通知参数设置进度</b>
		 * @param address	连接的打印机地址
		 * @param progress	参数设置进度
		 */
		void onSetParamProgress(PrinterAddress address, GeneralProgress progress);

		/**
		 * <b>通知打印数据包的发送进度</b>
		 * @param cmdbuf	数据指令包
		 * @param progress	进度信息
		 */
		void onSendDataProgress(CommandBuffer cmdbuf, GeneralProgress progress);

		/**
		 * 通知设备绑定（配对）的进度
		 * @param address		要绑定（配对）的打印机的地址对象
		 * @param progress		进度对象
		 */
		void onBondProgress(PrinterAddress address, GeneralProgress progress);

		/**
		 * 扫描到其他设备后回调的方法
		 * @param progress		发送扫描到其他设备的状态
		 * @param address		扫描到的设备封装的DiscoveriedPrinter信息
		 */
		void onDeviceDiscovery(GeneralProgress progress, Object address);
	}

	/**
	 * 扫描到的打印机的地址信息对象
	 * */
	public static class DiscoveriedPrinter extends PrinterAddress {
		/** 建立该对象时的地址类型 */
		public final AddressType discoveriedType;
		/** 扫描到设备时的信号强度 */
		public final Integer rssi;

		/**
		 * 扫描到的设备
		 * @param printerAddress  打印机地址
		 */
		public DiscoveriedPrinter(PrinterAddress printerAddress) {
			// The address type of printerAddress doubles as the discovered type and rssi stays
			// null, so getShownRssiLevel returns -1 for such objects.
			this(printerAddress, printerAddress.addressType, null);
		}

		/**
		 * 构建一个新的设备类
		 * @param shownName			打印机名称
		 * @param macAddress		打印机地址
		 * @param addressType		地址类型
		 * @param discoveriedType	扫描到的设备类型
		 * @param rssi				信号的强度
		 */
		public DiscoveriedPrinter(String shownName, String macAddress, AddressType addressType, AddressType discoveriedType, Integer rssi) {
			super(shownName, macAddress, addressType);
			this.discoveriedType = discoveriedType;
			this.rssi = rssi;
		}

		/**
		 * Copy constructor: name, address, both types and rssi are all taken from other.
		 */
		public DiscoveriedPrinter(DiscoveriedPrinter other) {
			super(other.shownName, other.macAddress, other.addressType);
			discoveriedType = other.discoveriedType;
			rssi = other.rssi;
		}

		/**
		 * Name, MAC address and address type come from printerAddress, while discoveriedType and
		 * rssi come from the arguments. The discovered type may therefore differ from addressType.
		 */
		public DiscoveriedPrinter(PrinterAddress printerAddress, AddressType discoveriedType, Integer rssi) {
			super(printerAddress.shownName, printerAddress.macAddress, printerAddress.addressType);
			this.discoveriedType = discoveriedType;
			this.rssi = rssi;
		}

		/**
		 * Keeps discoveriedType and rssi but replaces addressType, so the type seen during
		 * scanning survives a change of address type.
		 */
		public DiscoveriedPrinter(DiscoveriedPrinter other, AddressType addressType) {
			super(other.shownName, other.macAddress, addressType);
			discoveriedType = other.discoveriedType;
			rssi = other.rssi;
		}

		/**
		 * Same address and both types as other, with only rssi replaced; a null rssi makes the
		 * display level -1.
		 */
		public DiscoveriedPrinter(DiscoveriedPrinter other, Integer rssi) {
			super(other.shownName, other.macAddress, other.addressType);
			discoveriedType = other.discoveriedType;
			this.rssi = rssi;
		}

		/**
		 * 获取信号强度的显示等级
		 */
		public int getShownRssiLevel() {
			// Delegates to the static mapping below with this object's rssi.
			return getShownRssiLevel(rssi);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null) return false;
			// The PrinterAddress comparison must succeed before any of the branches below is
			// tried.
			if (!super.equals(o)) return false;
			try {
				// Against another DiscoveriedPrinter, discoveriedType must match and rssi must
				// match exactly, with two nulls counting as equal. So -60 and -61 are unequal
				// here.
				if (o instanceof DiscoveriedPrinter) {
					DiscoveriedPrinter other = (DiscoveriedPrinter) o;
					if (discoveriedType != other.discoveriedType) return false;
					if (rssi == null) return other.rssi == null;
					if (other.rssi == null) return false;
					return rssi.equals(other.rssi);
				} else if (o instanceof IDzPrinter.PrinterAddress) {
					return true;
				} else if (o instanceof String) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached for any other type that super.equals accepted, or after an exception was
			// caught and printed.
			return false;
		}

		@Override
		public String toString() {
			// The text starts with PrinterAddress, not DiscoveriedPrinter, and leaves out
			// discoveriedType.
			return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + ", rssi=" + rssi + "]";
		}

		/**
		 * 比较是否相同，addRssiLevel为true时比较地址信息和信号显示等级，否则按equals(Object)比较
		 * @param other
		 * @param addRssiLevel
		 */
		public boolean equals(DiscoveriedPrinter other, boolean addRssiLevel) {
			// With addRssiLevel false this is the exact equals above. With true, discoveriedType
			// is not compared and rssi counts only by level. For example, -60 and -61 both map to
			// 4 and compare equal, while -64 (level 4) and -66 (level 3) do not.
			if (!addRssiLevel) return equals(other);
			if (!super.equals(other)) return false;
			return getShownRssiLevel() == other.getShownRssiLevel();
		}

		/**
		 * 根据信号强度获取显示等级
		 * @param rssi			信号强度
		 * @return 0到5的等级，信号无效时为-1
		 */
		public static int getShownRssiLevel(Integer rssi) {
			// -1 marks a reading that cannot be shown: null, zero or positive, or below -125.
			if (rssi == null) return -1;
			if (rssi >= 0) return -1;
			if (rssi < -125) return -1;
			// Bands are 15 dBm wide and each bound is exclusive. -110 is not below -110, so it
			// lands in level 1, not 0. -70 passes the -80 test and stops at -65 for level 3.
			// Anything from -50 up to -1 gives 5.
			if (rssi < -110) return 0;
			if (rssi < -95)  return 1;
			if (rssi < -80)  return 2;
			if (rssi < -65)  return 3;
			if (rssi < -50)  return 4;
			return 5;
		}

	};

	/**
	 * 打印机的参数信息
	 * */
	public static class PrinterParam implements Cloneable {
		/** 打印机的类型 */
		public int deviceType;
		/** 打印机的名称 */
		public String deviceName;
		/** 打印机硬件的版本 */
		public String deviceVersion;
		/** 打印机软件的版本 */
		public String softwareVersion;
		/** 打印机的地址，可能是空 */
		public String deviceAddress;
		/** 打印机的地址类型，值由AddressType决定 */
		public int deviceAddrType;
		/** 每英寸的DPI数值 */
		public int printerDPI;
		/** 打印机的输出宽度 */
		public int printerWidth;

		/** 打印浓度 */
		public int printDarkness;
		/** 打印浓度的取值范围 */
		public int darknessCount;
		/** 建议最低打印浓度 */
		public int darknessMinSuggested;

		/** 打印速度 */
		public int printSpeed;
		/** 打印速度的取值范围 */
		public int speedCount;

		/** 标签纸的间隙类型 */
		public int gapType;
		/** 间隙高度 */
		public int gapLength;
		/** 马达工作方式 */
		public int motorMode;
		/** 自动关机时间，单位为分钟 */
		public int autoPowerOffMins;
		/** 打印语言 */
		public int language;

		/** 支持的间隙类型 */
		public int[] supportedGapTypes;
		/** 支持的打印语言 */
		public int[] supportedLanguages;
		/** 支持的马达工作方式 */
		public int[] supportedMotorModes;

		/** 厂商名称 */
		public String manufacturer;
		/** 标签打印机系列名称 */
		public String seriesName;

		/** 打印机内部名称 */
		public String devIntName;
		/** 打印机的外围标记 */
		public int peripheralFlags;
		/** 打印机的硬件标记 */
		public int hardwareFlags;
		/** 打印机的软件标记 */
		public int softwareFlags;
		/** 打印机的附加标记 */
		public int attributeFlags;
		/** 下载固件程序的CRC校验码 */
		public int upgradeCRC;

		/**
		 * 打印机参数构造函数
		 * @param deviceType
		 * @param deviceName
		 * @param deviceVersion
		 * @param softwareVersion
		 * @param deviceAddress
		 * @param deviceAddrType
		 * @param printerDPI
		 * @param printerWidth
		 * @param printDarkness
		 * @param darknessCount
		 * @param darknessMinSuggested
		 * @param printSpeed
		 * @param speedCount
		 * @param gapType
		 * @param gapLength
		 * @param motorMode
		 * @param autoPowerOffMins
		 * @param language
		 * @param supportedGapTypes		支持的间隙类型
		 * @param supportedMotorModes	支持的马达工作方式
		 * @param supportedLanguages	支持的打印语言
		 * @param manufacturer
		 * @param seriesName
		 * @param devIntName
		 * @param peripheralFlags
		 * @param hardwareFlags
		 * @param softwareFlags
		 * @param attributeFlags
		 * @param upgradeCRC
		 */
		public PrinterParam(int deviceType, String deviceName,
				String deviceVersion, String softwareVersion,
				String deviceAddress, int deviceAddrType, int printerDPI,
				int printerWidth, int printDarkness, int darknessCount,
				int darknessMinSuggested, int printSpeed, int speedCount,
				int gapType, int gapLength, int motorMode,
				int autoPowerOffMins, int language, int[] supportedGapTypes,
				int[] supportedMotorModes, int[] supportedLanguages,
				String manufacturer, String seriesName, String devIntName,
				int peripheralFlags, int hardwareFlags, int softwareFlags,
				int attributeFlags, int upgradeCRC) {
			// Scalar arguments are stored as given, with no range checks. The three arrays go
			// through their setters, so after construction each holds its own copy and none is
			// null.
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceVersion = deviceVersion;
			this.softwareVersion = softwareVersion;
			this.deviceAddress = deviceAddress;
			this.deviceAddrType = deviceAddrType;
			this.printerDPI = printerDPI;
			this.printerWidth = printerWidth;

			this.printDarkness = printDarkness;
			this.darknessCount = darknessCount;
			this.darknessMinSuggested = darknessMinSuggested;

			this.printSpeed = printSpeed;
			this.speedCount = speedCount;

			this.gapType = gapType;
			this.gapLength = gapLength;
			this.motorMode = motorMode;
			this.autoPowerOffMins = autoPowerOffMins;
			this.language = language;

			this.setSupportedGapTypes(supportedGapTypes);
			this.setSupportedMotorModes(supportedMotorModes);
			this.setSupportedLanguages(supportedLanguages);

			this.manufacturer = manufacturer;
			this.seriesName = seriesName;
			this.devIntName = devIntName;
			this.peripheralFlags = peripheralFlags;
			this.hardwareFlags = hardwareFlags;
			this.softwareFlags = softwareFlags;
			this.attributeFlags = attributeFlags;
			this.upgradeCRC = upgradeCRC;
		}

		/**
		 * 设置支持的间隙类型
		 * @param supportedGapTypes	支持的间隙类型
		 */
		public void setSupportedGapTypes(int[] supportedGapTypes) {
			// Null and empty input both become a new zero-length array; otherwise the elements are
			// copied, so later changes to the caller's array do not reach this object.
			if (supportedGapTypes != null && supportedGapTypes.length > 0) {
				this.supportedGapTypes = new int[supportedGapTypes.length];
				System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
			} else {
				this.supportedGapTypes = new int[0];
			}
		}

		/**
		 * 设置支持的马达工作方式
		 * @param supportedMotorModes	支持的马达工作方式
		 */
		public void setSupportedMotorModes(int[] supportedMotorModes) {
			// Same rule as setSupportedGapTypes: null or empty gives a zero-length array,
			// otherwise a copy.
			if (supportedMotorModes != null && supportedMotorModes.length > 0) {
				this.supportedMotorModes = new int[supportedMotorModes.length];
				System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
			} else {
				this.supportedMotorModes = new int[0];
			}
		}

		/**
		 * 设置支持的打印语言
		 * @param supportedLanguages	支持的打印语言
		 */
		public void setSupportedLanguages(int[] supportedLanguages) {
			// Same rule as the other two setters: null or empty gives a zero-length array,
			// otherwise a copy.
			if (supportedLanguages != null && supportedLanguages.length > 0) {
				this.supportedLanguages = new int[supportedLanguages.length];
				System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
			} else {
				this.supportedLanguages = new int[0];
			}
		}

		/**
		 * 获取打印机地址类型
		 */
		public AddressType getAddressType() {
			// deviceAddrType stays a plain int; it is converted through AddressType.valueOf on
			// every call.
			return AddressType.valueOf(deviceAddrType);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// Every field is listed, and the three arrays print by content through
			// Arrays.toString.
			sb.append("PrinterParam [");
			sb.append("deviceType=");
			sb.append(deviceType);
			sb.append(", deviceName=");
			sb.append(deviceName);
			sb.append(", deviceVersion=");
			sb.append(deviceVersion);
			sb.append(", softwareVersion=");
			sb.append(softwareVersion);
			sb.append(", deviceAddress=");
			sb.append(deviceAddress);
			sb.append(", deviceAddrType=");
			// deviceAddrType is written in hex with ByteUtils.Separator.WithOx. The flag fields
			// and upgradeCRC below use the single-argument toHexString form.
			sb.append(HexUtils.toHexString(deviceAddrType, true, ByteUtils.Separator.WithOx));
			sb.append(", printerDPI=");
			sb.append(printerDPI);
			sb.append(", printerWidth=");
			sb.append(printerWidth);
			sb.append(", printDarkness=");
			sb.append(printDarkness);
			sb.append(", darknessCount=");
			sb.append(darknessCount);
			sb.append(", darknessMinSuggested=");
			sb.append(darknessMinSuggested);
			sb.append(", printSpeed=");
			sb.append(printSpeed);
			sb.append(", speedCount=");
			sb.append(speedCount);
			sb.append(", gapType=");
			sb.append(gapType);
			sb.append(", gapLength=");
			sb.append(gapLength);
			sb.append(", motorMode=");
			sb.append(motorMode);
			sb.append(", autoPowerOffMins=");
			sb.append(autoPowerOffMins);
			sb.append(", language=");
			sb.append(language);
			sb.append(", supportedGapTypes=");
			sb.append(Arrays.toString(supportedGapTypes));
			sb.append(", supportedMotorModes=");
			sb.append(Arrays.toString(supportedMotorModes));
			sb.append(", supportedLanguages=");
			sb.append(Arrays.toString(supportedLanguages));
			sb.append(", manufacturer=");
			sb.append(manufacturer);
			sb.append(", seriesName = ");
			sb.append(seriesName);
			sb.append(", devIntName = ");
			sb.append(devIntName);
			sb.append(", peripheralFlags = ");
			sb.append(HexUtils.toHexString(peripheralFlags));
			sb.append(", hardwareFlags = ");
			sb.append(HexUtils.toHexString(hardwareFlags));
			sb.append(", softwareFlags = ");
			sb.append(HexUtils.toHexString(softwareFlags));
			sb.append(", attributeFlags = ");
			sb.append(HexUtils.toHexString(attributeFlags));
			sb.append(", upgradeCRC = ");
			sb.append(HexUtils.toHexString(upgradeCRC));
			sb.append("]");
			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			try {
				// An object of another class fails this cast, and the catch below turns that into
				// false after printing the stack trace.
				PrinterParam other = (PrinterParam) obj;
				if (deviceType != other.deviceType) return false;
				// String fields are compared through StringUtils.isEqual and numbers by value. The
				// first difference found returns false.
				if (!StringUtils.isEqual(deviceName, other.deviceName)) return false;
				if (!StringUtils.isEqual(deviceVersion, other.deviceVersion)) return false;
				if (!StringUtils.isEqual(deviceAddress, other.deviceAddress)) return false;
				if (deviceAddrType != other.deviceAddrType) return false;
				if (printerDPI != other.printerDPI) return false;
				if (printerWidth != other.printerWidth) return false;
				if (gapLength != other.gapLength) return false;
				if (gapType != other.gapType) return false;
				if (language != other.language) return false;
				if (motorMode != other.motorMode) return false;
				{
					if (printDarkness != other.printDarkness) return false;
					if (darknessCount != other.darknessCount) return false;
					if (darknessMinSuggested != other.darknessMinSuggested) return false;
				}
				{
					if (printSpeed != other.printSpeed) return false;
					if (speedCount != other.speedCount) return false;
				}
				if (autoPowerOffMins != other.autoPowerOffMins) return false;
				if (!StringUtils.isEqual(softwareVersion, other.softwareVersion)) return false;
				// Arrays are compared by content. The setters never store null, but a field
				// assigned null directly compares unequal to one set through a setter with null.
				if (!Arrays.equals(supportedGapTypes, other.supportedGapTypes)) return false;
				if (!Arrays.equals(supportedLanguages, other.supportedLanguages)) return false;
				if (!Arrays.equals(supportedMotorModes, other.supportedMotorModes)) return false;
				if (!StringUtils.isEqual(manufacturer, other.manufacturer)) return false;
				if (!StringUtils.isEqual(seriesName, other.seriesName)) return false;
				if (!StringUtils.isEqual(devIntName, other.devIntName)) return false;
				if (peripheralFlags != other.peripheralFlags) return false;
				if (hardwareFlags != other.hardwareFlags) return false;
				if (softwareFlags != other.softwareFlags) return false;
				if (attributeFlags != other.attributeFlags) return false;
				return upgradeCRC == other.upgradeCRC;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Only two of the compared fields feed the hash, so parameter sets that differ elsewhere
		 * can share a value. For example, deviceType 2 with printerDPI 203 gives 31 * 2 + 203 =
		 * 265.
		 */
		@Override
		public int hashCode() {
			// Built from fields that equals compares, so equal parameter sets hash alike.
			return 31 * deviceType + printerDPI;
		}

		@Override
		public PrinterParam clone() {
			try {
				// Object.clone copies fields one by one, so the clone shares the three
				// supported-type arrays with this object. Calling a setter on the clone gives it
				// its own copy.
				return (PrinterParam) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 打印机私有参数名的定义
	 * */
	static public interface PrinterParamName extends PrintParamName {

		/** 马达工作方式 */
		static final String MOTOR_MODE = "MOTOR_MODE";
		/**
		 * 自动关机时间
		 * */
		static final String AUTO_POWEROFF = "AUTO_POWEROFF";
		/**
		 * 语言
		 * */
		static final String LANGUAGE = "LANGUAGE";
	}

	/**
	 * 发送打印数据包
	 * @param cmdbuf		要打印的内容
	 * @param callback
	 * @return 发送数据是否成功
	 */
	boolean sendDataPackage(CommandBuffer cmdbuf, IActionCallback callback);

	/**
	 * 发送打印数据包
	 * @param dataPackage		要打印的内容
	 * @return 发送数据是否成功
	 */
	boolean sendDataPackage(CommandBuffer dataPackage);

	/**
	 * 取消当前操作
	 */
	void cancel(int options);

	/**
	 * 获取打印机的参数信息
	 */
	PrinterParam getPrinterParam();

	/**
	 * 刷新打印机的参数信息
	 */
	boolean refreshPrinterParam();

	/**
	 * 设置打印机的参数信息。
	 * 输入的Bundle，可以根据参数名称设置多个参数。
	 * @param params		要设置的参数，key值的定义见{@link PrinterParamName}，value的值则相应做调整
	 */
	boolean setPrinterParam(Bundle params);

	/**
	 * 设置打印机的参数信息。
	 * 输入的Bundle，可以根据参数名称设置多个参数。
	 * @param params		要设置的参数，key值的定义见{@link PrinterParamName}，value的值则相应做调整
	 * @param callback		设置结果成功失败的回调
	 */
	boolean setPrinterParam(Bundle params, IActionCallback callback);

	/**
	 * 开始扫描设备
	 * @param addressType		要扫描的设备类型
	 */
	boolean startDeviceDiscovery(AddressType addressType);

	/**
	 * 开始扫描设备
	 * @param addressType		要扫描的设备类型
	 * @param callback			扫描到打印机后的回调函数
	 */
	boolean startDeviceDiscovery(AddressType addressType, IActionCallback callback);

	/**
	 * 根据MAC地址配对设备
	 * @param address 配对的设备地址
	 */
	boolean bond(String address);

	/**
	 * 根据地址和名称配对设备
	 * @param address 配对的设备地址
	 * @param name 配对的设备名称
	 */
	boolean bond(String address, String name);

	/**
	 * 处理NFC Tag的消息对象
	 * @param intent
	 * 
	 * @return 是否能够处理该Intent
	 */
	boolean onNfcDiscovery(Intent intent);

	/**
	 * 获取打印机功能特性的信息
	 */
	BluetoothPrinter.Capability getPrinterCapability();
}
