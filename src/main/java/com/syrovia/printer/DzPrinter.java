/*
 * Drives one label printer over classic Bluetooth (SPP), BLE or USB from a single worker thread,
 * turning public calls into numbered messages that two state machines process. Public methods
 * check isRunning, wrap their arguments in Request objects and post them; handleMessage2 applies
 * pending cancels and passes each message to mainFsm, which runs connecting, protocol detection,
 * parameter reading, the ready state and the print, data, refresh and set-parameter jobs, while
 * bondFsm runs pairing, adapter enabling and scanning. Messages a state cannot take yet are copied
 * into pendingMessages and replayed later by removePendingMessages. Printer replies arrive through
 * onReadPackage, are parsed by onReadDataPackage into pendingParam, lastStatus and writeOffset,
 * and then reach mainFsm as events. Fields that caller threads read are guarded by latch, and init
 * must succeed before any other call does anything.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.android.config.Config;
import com.syrovia.bluetooth.BluetoothTransport;
import com.syrovia.bluetooth.PrinterUtils;
import com.syrovia.bluetooth.PrinterUtils.NameKind;
import com.syrovia.bluetooth.PrinterUtils.PrinterCapability;
import com.syrovia.common.AppUtils;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.Logger;
import com.syrovia.common.NumberFormats;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.Sleeper;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.data.CommandSet;
import com.syrovia.data.DataPacket;
import com.syrovia.data.DefaultPrinterParams;
import com.syrovia.data.FirmwareUpgrade;
import com.syrovia.data.PrintModes;
import com.syrovia.data.PrintSettings;
import com.syrovia.data.PrinterConnection;
import com.syrovia.printer.IDzPrinter.AddressType;
import com.syrovia.printer.IDzPrinter.GeneralProgress;
import com.syrovia.printer.IDzPrinter.IActionCallback;
import com.syrovia.printer.IDzPrinter.IActionWithResponseCallback;
import com.syrovia.printer.IDzPrinter.IDzPrinterCallback;
import com.syrovia.printer.IDzPrinter.PrintFailReason;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.printer.IDzPrinter.PrinterAddress;
import com.syrovia.printer.IDzPrinter.PrinterInfo;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter.ProgressInfo;
import com.syrovia.printer.IDzPrinter2.DiscoveriedPrinter;
import com.syrovia.printer.IDzPrinter2.IDzPrinterCallback2;
import com.syrovia.printer.IDzPrinter2.PrinterParam;
import com.syrovia.usb.UsbDeviceMonitor;
import com.syrovia.usb.UsbTransport;
import com.syrovia.view.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印机封装类，实现了 IDzPrinter2 接口的方法，执行各种打印相关的操作。
 * <p>
 * 在使用打印机之前需要先调用 init 方法初始化打印机，打印机相关的操作会在独立的线程中进行。
 * <p>
 * 打印机支持蓝牙或 USB，蓝牙包括经典蓝牙和低功耗蓝牙。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinterCallback2 {
	/** 当前打印机对象实例，整个应用程序只有一个实例对象 */
	protected static DzPrinter instance;

	/**
	 * Shared USB attach/detach watcher, created lazily by getUsbMonitor or by init (only when the
	 * device supports USB host), and stopped and cleared by quit only when the quitting object is
	 * the current instance.
	 */
	private static UsbDeviceMonitor usbMonitor;

	public static final Logger log = Logger.get("Bluetooth.Printer");

	/**
	 * Read once at class load; when true the protocol detection state switches DataPacket to
	 * legacy markers and sends a probe before reading parameters.
	 */
	private static boolean legacyProtocol = Config.getBoolean(stringId.config_legacy_printer_protocol, false);

	/**
	 * Keep-alive period in milliseconds, 0 meaning off; its value at construction also decides
	 * whether handler2 is created at all.
	 */
	private static int keepAliveInterval = Config.getInt(stringId.config_printer_keep_alive, 200);

	/** 打印机地址前缀 */
	private static String bleMacPrefix = StringUtils.normalize(Config.getString(stringId.config_ble_mac_prefix, "00:13:04"));
	/**
	 * Addresses that differ only in these leading bytes are treated as the BLE and classic faces
	 * of one dual-mode printer. Swapping keeps the text after the other prefix's length, so it
	 * relies on both prefixes having equal length, as the defaults do.
	 */
	private static String sppMacPrefix = StringUtils.normalize(Config.getString(stringId.config_spp_mac_prefix, "DC:0D:30"));

	// Authentication key pair: authKey is sent to the printer, authKeyAlt is the expected reply.
	private static byte[] authKey;
	private static byte[] authKeyAlt;

	/**
	 * Cleared by the first init that receives a BaseActivity, so the permission dialog is
	 * requested at most once per process.
	 */
	private static boolean permissionPending = true;

	/** Delays in seconds between reconnect attempts. */
	private static long[] reconnectBackoffs = { 2L, 5L, 11L, 23L, 47L };

	/**
	 * Compared by identity: connect and reconnect set message flags to 1 when handed this object,
	 * which marks internally started connects (USB attach, automatic reconnect) so handleMessage2
	 * keeps previousAddress and a reconnect enters connecting without a Connecting notice.
	 */
	private static IActionCallback emptyCallback = new EmptyActionCallback();

	static {
		switch ((byte) (SystemClock.uptimeMillis() & 7L)) {
			case 0:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 1:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 2:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 3:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 4:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 5:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 6:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			case 7:
				authKey = new byte[] { 0, 0, 0, 0 };
				authKeyAlt = new byte[] { 0, 0, 0, 0 };
				break;
			default:
				break;
		}
	}

	/**
	 * Base of every queued request: payload is what callbacks get back, and callback receives
	 * progress when the request is cancelled, rejected in a state that cannot serve it, or run.
	 */
	public static class Request {
		public final Object payload;
		public final IActionCallback callback;

		protected Request(Object payload, IActionCallback callback) {
			this.payload = payload;
			this.callback = callback;
		}
	}

	/**
	 * Connect request whose addressType has already been resolved by createConnectRequest, so a
	 * DUAL address never reaches startConnect.
	 */
	public static final class ConnectRequest extends Request {
		public final AddressType addressType;

		protected ConnectRequest(AddressType addressType, PrinterAddress address, IActionCallback callback) {
			super(address, callback);
			this.addressType = addressType;
		}

		/**
		 * The payload is always the normalised PrinterAddress built by createConnectRequest.
		 */
		public final PrinterAddress getAddress() {
			return (PrinterAddress) payload;
		}
	}

	/**
	 * Raw command buffer to stream block by block through the send-block state.
	 */
	public static final class DataRequest extends Request {
		public DataRequest(CommandSet.CommandBuffer buffer, IActionCallback callback) {
			super(buffer, callback);
		}

		public final CommandSet.CommandBuffer getDataPackage() {
			return (CommandSet.CommandBuffer) payload;
		}
	}

	/**
	 * Print job whose payload is either a Bitmap or a DataSourceProvider; the prepare-print state
	 * picks the encoder by the payload's runtime type and reads PRINT_COPIES from bundle.
	 */
	public static final class PrintRequest extends Request {
		public final Bundle bundle;

		public PrintRequest(Bitmap bitmap, Bundle bundle, IActionCallback callback) {
			super(bitmap, callback);
			this.bundle = bundle;
		}

		public PrintRequest(DataSourceProvider dataSource, Bundle bundle, IActionCallback callback) {
			super(dataSource, callback);
			this.bundle = bundle;
		}
	}

	/**
	 * Parameter change request; the set-parameter state reads its Bundle keys such as
	 * PRINT_DENSITY and GAP_TYPE.
	 */
	public static final class ParamRequest extends Request {
		protected ParamRequest(Bundle bundle, IActionCallback callback) {
			super(bundle, callback);
		}
	}

	/**
	 * Pairing request for the bond state machine; an inner class because it is only created on a
	 * live printer object.
	 */
	public final class BondRequest {
		public final PrinterAddress address;
		public final String pairingCode;

		public BondRequest(String macAddress, String pairingCode) {
			this(new PrinterAddress(macAddress, AddressType.SPP), pairingCode);
		}

		/**
		 * When no pairing code is given, the code is taken from the capability parsed from the
		 * address's shown name, so a caller normally passes only the MAC.
		 */
		private BondRequest(PrinterAddress address, String pairingCode) {
			if (TextUtils.isEmpty(pairingCode)) {
				PrinterCapability capability = new PrinterCapability();
				PrinterUtils.parseCapability(address.shownName, capability);
				pairingCode = capability.pairingCode;
			}
			this.address = address;
			this.pairingCode = pairingCode;
		}
	}

	/**
	 * Routes USB events into the printer's message queue: attach posts 8388608 and detach posts
	 * 9437184 with the UsbDevice, and both are dropped when no instance exists.
	 */
	public static final class UsbMonitor extends UsbDeviceMonitor {
		public UsbMonitor(Context context) {
			super(context);
		}

		@Override
		protected final void onUsbAttached(UsbDevice device) {
			if (DzPrinter.instance != null)
				DzPrinter.instance.sendWhatObject(8388608, device);
		}

		@Override
		protected final void onUsbDetached(UsbDevice device) {
			if (DzPrinter.instance != null)
				DzPrinter.instance.sendWhatObject(9437184, device);
		}

		@Override
		public final boolean isPrinterDevice(UsbDevice device) {
			// Besides the base check, only product IDs from 20480 through 49151 (0x5000 to 0xBFFF)
			// count as printers; 0x4FFF is rejected, 0x5000 accepted.
			if (!super.isPrinterDevice(device))
				return false;
			int productId = device.getProductId();
			return productId >= 20480 && productId < 49152;
		}
	}

	/**
	 * 判断是否使用旧的打印机通信协议。
	 *
	 * @return true 使用旧的打印机通信协议
	 */
	public static boolean isLegacyProtocol() {
		return legacyProtocol;
	}

	/**
	 * 设置打印机状态保活：true 使用配置的保活间隔（无效时为200毫秒），false 关闭保活。
	 *
	 * @param value 是否保活
	 */
	public static void setKeepAlive(boolean value) {
		// Enabling rereads the config each time and falls back to 200 ms when it is missing or
		// non-positive, so true never leaves the interval at 0; false sets 0, which stops
		// ready-state keep-alive posting.
		keepAliveInterval = value ? Config.getInt(stringId.config_printer_keep_alive, 200) : 0;
		if (keepAliveInterval <= 0 && value)
			keepAliveInterval = 200;
	}

	private static boolean isBleSupported() {
		// BLE is used for printers only with BLE hardware, API 21 or later and the config switch
		// on, which defaults to off; otherwise dual-mode printers are reached over SPP.
		return AppUtils.supportsBle() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Config.getBoolean(stringId.config_printer_ble_support, false);
	}

	/**
	 * 获取打印机对象实例，整个应用程序只有一个实例对象
	 *
	 * @return IDzPrinter2 打印机对象
	 */
	public static IDzPrinter2 getInstance() {
		// Lazily creates the single object under the class lock; quit clears it, so a later call
		// builds a fresh one that needs init again.
		synchronized (DzPrinter.class) {
			if (instance == null) {
				instance = new DzPrinter();
				log.w("DzPrinter.getInstance() created.");
			}
			return instance;
		}
	}

	/**
	 * 获取 USB 设备监视对象，不存在时创建。
	 *
	 * @return UsbDeviceMonitor 对象
	 */
	public static UsbDeviceMonitor getUsbMonitor() {
		// Unlike init, this creates the monitor without checking USB host support.
		synchronized (DzPrinter.class) {
			if (usbMonitor == null) {
				usbMonitor = new UsbMonitor(AppUtils.getAppContext());
				log.w("DzPrinter.getUsbMonitor() created.");
			}
			return usbMonitor;
		}
	}

	/**
	 * State of the running job; set on entering the print, data or set-parameter states, cleared
	 * on their exit, and touched only on the worker thread.
	 */
	private Object currentJob;
	private Bundle currentParamBundle;
	private CommandSet.CommandBuffer currentDataPackage;
	private CommandSet.CommandBlock currentDataBlock;
	/**
	 * Number of copies wanted, at least 1.
	 */
	private int copyCount;
	/**
	 * Its sign tells whether the current copy has started: -n means copy n is due but no block is
	 * sent yet, and it turns to +n when the first block is written, which is when StartCopy is
	 * reported.
	 */
	private int copyIndex;

	/** Context */
	private Context appContext;

	/** 消息回调，打印机的各种消息都通过这个回调来通知 */
	private IDzPrinterCallback callback;

	/**
	 * Scan kinds for the next scan: bit value 1 for classic discovery, 2 for BLE scanning.
	 */
	private int discoveryFlags;
	/**
	 * Discovery callback held between the scan request and the scanning state's enter, which moves
	 * it into pendingCallbackR.
	 */
	private IActionCallback pendingCallback;
	private BroadcastReceiver stateReceiver;
	/**
	 * Last packet parsed by onReadDataPackage; state handlers read it when event 536870912
	 * arrives.
	 */
	private DataPacket readPackage;
	/**
	 * Callback of the action now running; notifyActionProgress delivers to it and drops it after
	 * the first final progress.
	 */
	private IActionCallback pendingCallbackR;
	/**
	 * Last address accepted by connect; reconnect targets it, and print and parameter calls are
	 * refused while it is null.
	 */
	private PrinterAddress selectedAddress;
	/**
	 * Copies of messages that a state returned 2 for, in arrival order; null whenever empty.
	 */
	private ArrayList<Message> pendingMessages;

	/**
	 * Thread running the blocking SPP connect, cleared on leaving the SPP connecting state.
	 */
	protected Thread workThread;
	// transport，可以是 USB、SPP、BLE 等
	protected PrinterConnection transport;
	/**
	 * mainFsm drives the connection and jobs, bondFsm pairing, adapter enabling and scanning; both
	 * exist only between onInit and onFinish.
	 */
	protected StateMachine mainFsm;
	protected StateMachine bondFsm;

	// Used for bluetooth device search.
	protected BroadcastReceiver discoveryReceiver;
	/**
	 * Non-null only while a BLE scan is running, so stopScan knows whether to stop it.
	 */
	protected BluetoothAdapter.LeScanCallback leScanCallback;
	// Used for bluetooth bond.
	protected BondRequest bondRequest;

	/** 保活定时用的主线程 Handler */
	private Handler handler2 = (keepAliveInterval > 0 ? new PrinterHandler(this) : null);

	/**
	 * Free printer buffer in bytes: set from the buffer-size reply (units of 500) and reduced by
	 * each written block, and a block is sent only while it fits.
	 */
	private int writeOffset = 0;
	/**
	 * Last printer status byte; queueReadStatus sets it to -1 first so a stale value is never
	 * mistaken for a fresh reply.
	 */
	private byte lastStatus = 0;
	private byte[] activeAuthKey = authKeyAlt;
	private byte authState = 0;
	private int reconnectAttempts = 0;
	/**
	 * Which string the next reply of type 121 fills: 1 device name, 2 series name, 3 internal
	 * name; each reply advances it.
	 */
	private byte stepIndex = 0;

	// WakeLock
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Delayed task that releases the wake lock 15 s after a job ends; removing it keeps the lock
	 * across back-to-back jobs.
	 */
	private Runnable wakeLockRelease = null;

	/**
	 * Message codes to drop; cancel ORs bits in, and processing the cancel message (what 2) moves
	 * them into its arg1 and clears the mask, so only messages queued before it are dropped.
	 */
	private int cancelMask = 0;

	/** 连接状态，默认是未连接状态 */
	private PrinterState printerState = PrinterState.Disconnected;
	/**
	 * waitPrinterState sleeps on this, and onStateChange wakes it so a state change ends the wait
	 * at once.
	 */
	private Sleeper sleeper = new Sleeper();

	// General information.
	private AddressType addressType = AddressType.SPP;
	/**
	 * Address of the printer being connected or connected, written on the worker thread under
	 * latch; null while idle.
	 */
	protected PrinterAddress connectedAddress = null;
	// 插入 USB 打印机之前连接的地址，USB 处理完后重新连接
	private PrinterAddress previousAddress = null;
	/**
	 * Model facts parsed from the shown name or from the info reply; modelCode 16 and 303 select
	 * shortened protocols.
	 */
	private PrinterCapability capability = new PrinterCapability();

	/** 打印机参数 */
	private PrinterParam printerParam = DefaultPrinterParams.createParamForAddress(null);

	/** 下一条打印机参数 */
	private PrinterParam pendingParam = DefaultPrinterParams.createParamForAddress(null);

	/**
	 * Private so getInstance is the only way in.
	 */
	private DzPrinter() {
	}

	@Override
	public boolean init(Context context, IDzPrinterCallback callback) {
		// Falls back to the application context; with neither available init fails.
		if (context == null && (context = AppUtils.getAppContext()) == null)
			return false;

		// The permission request needs an activity, so it is tried only once and only from a
		// BaseActivity; string ids pair with the permissions one by one.
		if (permissionPending && context instanceof BaseActivity) {
			permissionPending = false;
			PermissionUtils.requestPermissions((BaseActivity) context, new String[] {
				android.Manifest.permission.BLUETOOTH,
				android.Manifest.permission.BLUETOOTH_ADMIN,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION
			}, new int[] {
				stringId.txt_bluetooth_permission_required,
				stringId.txt_bluetooth_permission_required,
				stringId.txt_location_permission_required,
				stringId.txt_location_permission_required
			}, null);
		}

		synchronized (latch) {
			this.appContext = context.getApplicationContext();
			// This object implements the callback interface and forwards to callback, so
			// registering itself would make every notification call itself forever; it is stored
			// as null instead.
			this.callback = (callback == this ? null : callback);
		}

		// A second init only swaps context and callback; the worker keeps running.
		if (isRunning())
			return true;

		synchronized (DzPrinter.class) {
			// USB watching is set up only for the current instance and only on devices with USB
			// host support.
			if (this == instance && usbMonitor == null && AppUtils.supportsUsbHost()) {
				usbMonitor = new UsbMonitor(appContext);
			}
		}

		// If the thread cannot start, onFinish tears down whatever was set up so isRunning stays
		// false.
		if (!start(8)) {
			log.e("DzPrinter.init() start thread failed!");
			onFinish();
			return false;
		}

		log.i("DzPrinter.init() success.");
		// Message 1 is the first message the worker receives.
		return sendEmpty(1);
	}

	@Override
	public void quit() {
		synchronized (latch) {
			callback = null;
		}

		synchronized (DzPrinter.class) {
			if (this == instance) {
				instance = null;
				UsbDeviceMonitor monitor = usbMonitor;
				if (monitor != null) {
					monitor.stop();
					usbMonitor = null;
				}
			}
		}

		if (isRunning()) {
			removeAll();
			synchronized (latch) {
				// Marks every message code in the low 20 bits as cancelled except 8, so queued
				// work is dropped but the disconnect sent next still reaches the state machine.
				cancelMask = (cancelMask | 0xfffff) & ~8;
			}
			// The worker is about to stop, so the wake lock is freed now instead of after the
			// usual 15 s delay.
			releaseWakeLock(true);
			sendEmpty(8);

			log.i("DzPrinter.quit() ...");
		}

		super.quit();
	}

	/**
	 * Returns null for an invalid address or BLE without hardware support; otherwise the request
	 * carries a normalised MAC, a concrete transport type and a shown name.
	 */
	private static ConnectRequest createConnectRequest(PrinterAddress address, IActionCallback callback) {
		if (address != null && address.isValid()) {
			AddressType addressType = address.addressType;
			String macAddress = StringUtils.normalize(address.macAddress);

			switch (addressType) {
				case BLE:
					if (!AppUtils.supportsBle())
						return null;
					break;
				// An unpaired dual-mode printer goes over BLE when supported; once bonded (state
				// 12, BOND_BONDED) or without BLE support it goes over SPP.
				case DUAL:
					// 未配对的双模打印机优先使用 BLE
					if (PrinterUtils.bondStateOf(macAddress) != 12 && isBleSupported()) {
						addressType = AddressType.BLE;
						break;
					}
					addressType = AddressType.SPP;
					break;
				default:
					break;
			}

			switch (addressType) {
				case BLE:
					// With the default prefixes a BLE request for DC:0D:30:12:34:56 becomes
					// 00:13:04:12:34:56, and an SPP request does the reverse.
					if (StringUtils.startsWith(macAddress, sppMacPrefix))
						macAddress = bleMacPrefix + macAddress.substring(bleMacPrefix.length());
					break;
				case SPP:
					if (StringUtils.startsWith(macAddress, bleMacPrefix))
						macAddress = sppMacPrefix + macAddress.substring(sppMacPrefix.length());
					break;
				default:
					break;
			}

			String shownName = address.shownName;
			// A missing shown name is filled from the MAC so later name checks have something to
			// test.
			if (TextUtils.isEmpty(shownName))
				shownName = PrinterUtils.defaultName(macAddress);
			address = new PrinterAddress(shownName, macAddress, addressType);
			return new ConnectRequest(addressType, address, callback);
		}

		return null;
	}

	@Override
	public boolean connect(PrinterAddress address) {
		return connect(address, null);
	}

	@Override
	public boolean connect(PrinterAddress address, IActionCallback callback) {
		if (!isRunning())
			return false;

		ConnectRequest request = createConnectRequest(address, callback);
		if (request == null)
			return false;

		address = request.getAddress();
		// USB addresses skip the shown-name check; Bluetooth addresses with an unusable name are
		// refused before queueing.
		if (!PrinterAddress.isUSB(address) && !PrinterUtils.isShownNameValid(address.shownName))
			return false;

		synchronized (latch) {
			// Parameters are reset to defaults for a first connect or a new address, and kept when
			// reconnecting to the same printer.
			if (selectedAddress == null || !address.equals(printerParam.deviceAddress)) {
				printerParam = DefaultPrinterParams.createParamForAddress(address);
			}

			selectedAddress = address;
		}

		// Flags 1 marks an internal connect made with emptyCallback; see handleMessage2 and
		// startConnect.
		int flags = 0;
		if (callback == emptyCallback)
			flags = 1;

		if (log.isVerbose())
			log.i("DzPrinter.connect(" + address + ", " + flags + ")");

		// Queues message 4; the result only says it was queued, progress comes through the
		// callbacks.
		return sendWithArgs(4, flags, request);
	}

	@Override
	public boolean connect(BluetoothDevice device) {
		return connect(device, null);
	}

	@Override
	public boolean connect(BluetoothDevice device, IActionCallback callback) {
		PrinterAddress address = PrinterUtils.addressOf(device);
		if (address == null)
			return false;

		return connect(address, callback);
	}

	@Override
	public boolean connect(String macAddress) {
		return connect(macAddress, null);
	}

	@Override
	public boolean connect(String macAddress, IActionCallback callback) {
		return connect(PrinterUtils.addressFromString(macAddress), callback);
	}

	@Override
	public boolean connectSync(PrinterAddress address) {
		if (!connect(address))
			return false;

		// Already connected returns true at once. When disconnected with no known device address
		// and no first printer, no connection is expected and it returns false; otherwise it waits
		// up to 4500 ms for Connected.
		switch (getPrinterState()) {
			case Disconnected:
				if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && IDzPrinter.Factory.getFirstPrinter() == null)
					return false;
				//noinspection fallthrough
			case Connecting:
				if (!waitPrinterState(PrinterState.Connected, 4500))
					return false;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean connectSync(String macAddress) {
		return connectSync(PrinterUtils.addressFromString(macAddress));
	}

	@Override
	public void disconnect() {
		if (!isRunning())
			return;

		log.i("DzPrinter.disconnect()");
		cancel(65300);
		sendEmpty(8);
	}

	@Override
	public boolean reconnect() {
		return reconnect(null);
	}

	@Override
	public boolean reconnect(IActionCallback callback) {
		if (!isRunning())
			return false;

		// Reconnect reuses the last selected address and, unlike connect, leaves printerParam as
		// it is.
		PrinterAddress address = getSelectedAddress();
		if (address == null)
			return false;

		ConnectRequest request = createConnectRequest(address, callback);
		if (request == null)
			return false;

		address = request.getAddress();

		int flags = 0;
		if (callback == emptyCallback)
			flags = 1;

		if (log.isVerbose())
			log.i("DzPrinter.reconnect(" + address + ", " + flags + ")");

		// Message 16; with flags 1 the connecting state starts without a Connecting notice.
		return sendWithArgs(16, flags, request);
	}

	@Override
	public boolean reconnectSync() {
		if (!reconnect())
			return false;

		switch (getPrinterState()) {
			case Disconnected:
				if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && IDzPrinter.Factory.getFirstPrinter() == null)
					return false;
				//noinspection fallthrough
			case Connecting:
				if (!waitPrinterState(PrinterState.Connected, 4500))
					return false;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public PrinterState getPrinterState() {
		synchronized (latch) {
			return printerState;
		}
	}

	@Override
	public boolean print(Bitmap bitmap, Bundle bundle) {
		return print(bitmap, bundle, null);
	}

	@Override
	public boolean print(Bitmap bitmap, Bundle bundle, IActionCallback callback) {
		if (bitmap == null)
			return false;
		synchronized (latch) {
			if (!isRunning())
				return false;
			if (this.selectedAddress == null)
				return false;
		}
		// Print requests need a selected address but not a live link; if the link is down the
		// disconnected state tries to reconnect and defers the job.
		return sendWhatObject(256, new PrintRequest(bitmap, bundle, callback));
	}

	@Override
	public boolean print(BitmapProvider bitmaps, Bundle bundle) {
		return print(bitmaps, bundle, null);
	}

	@Override
	public boolean print(BitmapProvider bitmaps, Bundle bundle, IActionCallback callback) {
		if (bitmaps == null)
			return false;
		synchronized (latch) {
			if (!isRunning())
				return false;
			if (this.selectedAddress == null)
				return false;
		}
		// Each bitmap becomes its own print request in order; on the first refusal it returns
		// false, while bitmaps queued before it still print.
		List<Bitmap> list = bitmaps.getBitmaps();
		if (list == null || list.size() <= 0)
			return false;
		for (Bitmap bitmap : list) {
			if (!print(bitmap, bundle, callback))
				return false;
		}
		return true;
	}

	@Override
	public boolean print(DataSourceProvider dataSource, Bundle bundle) {
		return print(dataSource, bundle, null);
	}

	@Override
	public boolean print(DataSourceProvider dataSource, Bundle bundle, IActionCallback callback) {
		if (dataSource == null)
			return false;
		synchronized (latch) {
			if (!isRunning())
				return false;
			if (this.selectedAddress == null)
				return false;
		}
		return sendWhatObject(256, new PrintRequest(dataSource, bundle, callback));
	}

	@Override
	public boolean command(byte[] commandBlock) {
		return command(commandBlock, (IActionCallback) null);
	}

	@Override
	public boolean command(byte[] commandBlock, IActionCallback callback) {
		if (commandBlock == null || commandBlock.length <= 0)
			return false;
		if (!isRunning())
			return false;
		// Wraps the bytes in a CommandBuffer and sends them like any data package; an empty array
		// or a failed append is refused.
		CommandSet.CommandBuffer dataPackage = new CommandSet.CommandBuffer();
		if (!dataPackage.append(commandBlock))
			return false;
		return sendDataPackage(dataPackage, callback);
	}

	@Override
	public boolean upgrade(String assetsName) {
		return upgrade(assetsName, null);
	}

	@Override
	public boolean upgrade(String assetsName, IActionCallback callback) {
		if (!isRunning())
			return false;
		FirmwareUpgrade fw = new FirmwareUpgrade();
		// The firmware file must load and match the connected printer's hardware flags; only its
		// first package is sent.
		if (fw.load(null, assetsName) != FirmwareUpgrade.Result.Success)
			return false;
		if (getPrinterInfo().hardwareFlags != fw.firmwareHardware)
			return false;
		return sendDataPackage(fw.packages.get(0), callback);
	}

	@Override
	public void cancel() {
		cancel(256);
	}

	@Override
	public void cancel(int flags) {
		synchronized (latch) {
			if (!isRunning())
				return;
			synchronized (latch) {
				// The mask keeps already queued messages from running, and message 2 tells the
				// current state which kinds to abort; the inner lock is the same monitor again.
				cancelMask |= flags;
			}
			sendInt(2, flags);
		}
	}

	@Override
	public boolean bond(String macAddress) {
		return bond(macAddress, null);
	}

	@Override
	public boolean bond(String macAddress, String pairingCode) {
		if (TextUtils.isEmpty(macAddress))
			return false;
		if (!isRunning())
			return false;
		// Bond requests go to bondFsm through onBondEvent because their code lies in the 0xf0000
		// range.
		return sendWhatObject(65536, new BondRequest(macAddress, pairingCode));
	}

	@Override
	public boolean onNfcDiscovery(Intent intent) {
		if (intent == null)
			return false;
		if (!isRunning())
			return false;
		// The intent is parsed on the worker thread by handleMessage2.
		return sendWhatObject(32, intent);
	}

	@Override
	public PrinterCapability getPrinterCapability() {
		synchronized (latch) {
			return capability;
		}
	}

	@Override
	public PrinterParam getPrinterParam() {
		synchronized (latch) {
			return printerParam;
		}
	}

	@Override
	public PrinterInfo getPrinterInfo() {
		PrinterParam param = getPrinterParam();
		// Builds a fresh snapshot from printerParam, so later parameter changes do not alter an
		// info object already returned.
		return new PrinterInfo(param.deviceType, param.deviceName, param.deviceVersion, param.softwareVersion, param.deviceAddress, param.deviceAddrType, param.printerDPI, param.printerWidth, param.manufacturer, param.seriesName,
		param.devIntName, param.peripheralFlags, param.hardwareFlags, param.softwareFlags);
	}

	@Override
	public boolean waitPrinterState(PrinterState expectState, long maxWaitTime) {
		// A negative maxWaitTime waits without limit; otherwise it becomes an absolute deadline in
		// uptime milliseconds.
		if (maxWaitTime >= 0)
			maxWaitTime += SystemClock.uptimeMillis();

		while (expectState != getPrinterState()) {
			long sleepTime = 100;
			if (maxWaitTime >= 0) {
				long remaining = maxWaitTime - SystemClock.uptimeMillis();
				if (remaining < 0)
					return false;
				// Sleeps in slices of at most 100 ms and shortens the last one; with 4500 ms and
				// 30 ms left it sleeps 30 ms, then sees a negative remainder and returns false
				// unless the state matched.
				if (remaining == 0)
					sleepTime = 1;
				else if (remaining <= 100)
					sleepTime = remaining;
			}
			sleeper.sleep(sleepTime);
		}
		return true;
	}

	@Override
	public boolean refreshPrinterParam() {
		synchronized (latch) {
			if (!isRunning())
				return false;
			if (this.selectedAddress == null)
				return false;
		}
		// Message 512 rereads all printer parameters through the refresh state.
		return sendEmpty(512);
	}

	@Override
	public boolean setPrinterParam(Bundle params) {
		return setPrinterParam(params, null);
	}

	@Override
	public boolean setPrinterParam(Bundle params, IActionCallback callback) {
		if (params == null || params.size() <= 0)
			return false;
		synchronized (latch) {
			if (!isRunning())
				return false;
			if (this.selectedAddress == null)
				return false;
		}
		// Message 1024; the set-parameter state sends only the keys present in the bundle.
		return sendWhatObject(1024, new ParamRequest(params, callback));
	}

	@Override
	public boolean sendDataPackage(CommandSet.CommandBuffer dataPackage) {
		return sendDataPackage(dataPackage, null);
	}

	@Override
	public boolean sendDataPackage(CommandSet.CommandBuffer dataPackage, IActionCallback callback) {
		if (dataPackage == null || dataPackage.size() <= 0)
			return false;
		// Message 2048; this overload does not check isRunning itself.
		return sendWhatObject(2048, new DataRequest(dataPackage, callback));
	}

	@Override
	public boolean startDeviceDiscovery(AddressType types) {
		return startDeviceDiscovery(types, null);
	}

	@Override
	public boolean startDeviceDiscovery(AddressType types, IActionCallback callback) {
		synchronized (latch) {
			if (!isRunning())
				return false;
		}

		// Scan flags: 1 = classic discovery, 2 = BLE scan.
		switch (types) {
			// A BLE request falls back to classic discovery when the device has no BLE hardware.
			case BLE:
				if (AppUtils.supportsBle())
					return sendWithArgs(131072, 2, callback);
				return sendWithArgs(131072, 1, callback);
			case DUAL:
				// For DUAL, BLE scanning is used only if supported and the config switch, on by
				// default, allows it.
				if (AppUtils.supportsBle() && Config.getBoolean(stringId.config_bluetooth_scan_ble, true))
					return sendWithArgs(131072, 2, callback);
				return sendWithArgs(131072, 1, callback);
			case SPP:
				return sendWithArgs(131072, 1, callback);
			default:
				return false;
		}
	}

	/**
	 * The callback methods below log and forward to the registered callback from whatever thread
	 * calls them; the IDzPrinterCallback2-only ones are skipped for a plain IDzPrinterCallback.
	 */
	@Override
	public void onProgressInfo(ProgressInfo progress, Object extra) {
		if (log.isWarnEnabled())
			log.i("onProgressInfo(%s, %s)", progress, extra);

		IDzPrinterCallback callback = getCallback();
		if (callback != null)
			callback.onProgressInfo(progress, extra);
	}

	@Override
	public void onStateChange(PrinterAddress address, PrinterState state) {
		if (log.isWarnEnabled())
			log.i("onStateChange(%s, %s)", address, state);

		// 唤醒 waitPrinterState
		sleeper.wakeUp();

		IDzPrinterCallback callback = getCallback();
		if (callback != null)
			callback.onStateChange(address, state);
	}

	@Override
	public void onPrintProgress(PrinterAddress address, Object bitmap, PrintProgress progress, Object reason) {
		if (log.isWarnEnabled()) {
			if (progress == PrintProgress.Failed)
				log.w("onPrintProgress(%s, %s, %s, %s)", address, bitmap, progress, reason);
			else
				log.i("onPrintProgress(%s, %s, %s, %s)", address, bitmap, progress, reason);
		}

		IDzPrinterCallback callback = getCallback();
		if (callback != null)
			callback.onPrintProgress(address, bitmap, progress, reason);
	}

	@Override
	public void onPrinterDiscovery(PrinterAddress address, PrinterInfo info) {
		if (log.isWarnEnabled())
			log.i("onPrinterDiscovery(%s, %s)", address, info);

		IDzPrinterCallback callback = getCallback();
		if (callback != null)
			callback.onPrinterDiscovery(address, info);
	}

	@Override
	public void onBondProgress(PrinterAddress address, GeneralProgress progress) {
		if (log.isWarnEnabled()) {
			switch (progress) {
				case Failed:
				case Timeout:
					log.w("onBondProgress(%s, %s)", address, progress);
					break;
				default:
					log.i("onBondProgress(%s, %s)", address, progress);
					break;
			}
		}

		IDzPrinterCallback callback = getCallback();
		if (callback instanceof IDzPrinterCallback2)
			((IDzPrinterCallback2) callback).onBondProgress(address, progress);
	}

	@Override
	public void onSetParamProgress(PrinterAddress address, GeneralProgress progress) {
		if (log.isWarnEnabled()) {
			switch (progress) {
				case Failed:
				case Timeout:
					log.w("onSetParamProgress(%s, %s)", address, progress);
					break;
				default:
					log.i("onSetParamProgress(%s, %s)", address, progress);
					break;
			}
		}

		IDzPrinterCallback callback = getCallback();
		if (callback instanceof IDzPrinterCallback2)
			((IDzPrinterCallback2) callback).onSetParamProgress(address, progress);
	}

	@Override
	public void onSendDataProgress(CommandSet.CommandBuffer dataPackage, GeneralProgress progress) {
		if (log.isWarnEnabled()) {
			switch (progress) {
				case Failed:
				case Timeout:
					log.w("onSendDataProgress(%d, %s)", dataPackage.size(), progress);
					break;
				default:
					log.i("onSendDataProgress(%d, %s)", dataPackage.size(), progress);
					break;
			}
		}

		IDzPrinterCallback callback = getCallback();
		if (callback instanceof IDzPrinterCallback2)
			((IDzPrinterCallback2) callback).onSendDataProgress(dataPackage, progress);
	}

	@Override
	public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParams, PrinterParam newParams) {
		if (log.isWarnEnabled())
			log.i("onPrinterParamChanged(%s, %s, %s)", address, oldParams, newParams);

		IDzPrinterCallback callback = getCallback();
		if (callback instanceof IDzPrinterCallback2)
			((IDzPrinterCallback2) callback).onPrinterParamChanged(address, oldParams, newParams);
	}

	@Override
	public void onDeviceDiscovery(GeneralProgress progress, Object tag) {
		if (log.isWarnEnabled())
			log.i("onDeviceDiscovery(%s, %s)", progress, tag);

		IDzPrinterCallback callback = getCallback();
		if (callback instanceof IDzPrinterCallback2)
			((IDzPrinterCallback2) callback).onDeviceDiscovery(progress, tag);
	}

	/**
	 * After quit or onFinish no callback is returned, so late events from the worker are silently
	 * dropped.
	 */
	private IDzPrinterCallback getCallback() {
		synchronized (latch) {
			return isRunning() ? callback : null;
		}
	}

	@Override
	protected final void onInit() {
		super.onInit();

		// Both machines start in the idle state 16777216; dispatchEvent serves mainFsm and
		// dispatchSubEvent serves bondFsm.
		mainFsm = new PrinterLogHandler(this, "DzPrinter.MainFsm");
		bondFsm = new PrinterStaticLogHandler(this, "DzPrinter.BondFsm");
		mainFsm.goTo(16777216);
		bondFsm.goTo(16777216);

		// Adapter on/off, bond state changes and pairing requests reach onAdapterStateChange and
		// onBondStateChange through this receiver.
		stateReceiver = new BluetoothStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		Config.registerReceiver(appContext, stateReceiver, filter);

		synchronized (DzPrinter.class) {
			if (this == instance) {
				UsbDeviceMonitor monitor = usbMonitor;
				if (monitor != null) {
					// 查询是否有已连接的打印机，并请求权限
					UsbDevice device = monitor.findPrinter();
					if (device != null) {
						// A printer already plugged in at start is found here; once permission is
						// granted the attach flows through UsbMonitor into the state machine.
						monitor.requestPermission(device);
					}
				}
			}
		}
	}

	@Override
	protected final void onFinish() {
		// Moving each machine to state 0, for which no case exists, lets the current state's exit
		// handler release its resources before the machine is dropped.
		StateMachine bond = bondFsm;
		if (bond != null) {
			bond.goTo(0);
			bondFsm = null;
		}

		StateMachine main = mainFsm;
		if (main != null) {
			main.goTo(0);
			mainFsm = null;
		}

		BroadcastReceiver receiver = stateReceiver;
		if (receiver != null) {
			Config.unregisterReceiver(appContext, receiver);
			stateReceiver = null;
		}

		// Stops keep-alive timing on the main thread so it cannot touch a finished worker.
		if (handler2 != null)
			AppUtils.mainThread.removeHandler(handler2);

		synchronized (latch) {
			// Clearing appContext makes isRunning false, so public calls are refused from here on.
			printerState = PrinterState.Disconnected;
			appContext = null;
			callback = null;
		}

		super.onFinish();
	}

	@Override
	protected final boolean handleMessage2(Message msg) {
		if (log.isVerbose())
			log.v("handleMessage(0x%08X, %s)", msg.what, msg.toString());

		int what = msg.what;
		switch (what) {
			// Cancel carries both the caller's flags and any mask set since, then clears the mask
			// so messages queued after this point run normally.
			case 2:
				synchronized (latch) {
					msg.arg1 |= cancelMask;
					cancelMask = 0;
				}
				break;
			case 32:
				if (msg.obj instanceof Intent) {
					PrinterInfo info = PrinterInfo.valueOf((Intent) msg.obj);
					// NFC tags naming device types 1 to 63 start a connect 600 ms later through
					// NfcConnectTask; the message never reaches the state machine.
					if (info != null && info.deviceType > 0 && info.deviceType <= 63) {
						postDelayed(new NfcConnectTask(this, info), 600L);
					}
				}
				return true;
			// The packet is stored for the state handlers, which read readPackage when they see
			// event 536870912.
			case 536870912:
				if (msg.obj instanceof DataPacket) {
					readPackage = (DataPacket) msg.obj;
				} else {
					log.e("Invalid WhatOnReadDataPackage message!");
				}
				break;
			default: {
				// A connect, disconnect or reconnect not marked as internal (arg1 not 1) means the
				// user chose a printer, so the address to restore after USB is forgotten.
				if (what == 4 || what == 8 || what == 16) {
					if (msg.arg1 != 1)
						previousAddress = null;
				}
				boolean cancelled;
				synchronized (latch) {
					// Codes still in the mask are answered as Cancelled without reaching the state
					// machine.
					cancelled = (cancelMask & msg.what) != 0;
				}
				if (cancelled) {
					cancelMessage(msg, GeneralProgress.Cancelled);
					return true;
				}
				break;
			}
		}

		// State machine.
		int resultCode = mainFsm.dispatch(msg.what, msg.arg1, msg.obj);
		// Result 2 means the current state cannot take the message yet; a copy is queued because
		// the original Message is recycled after handling.
		if (resultCode == 2) {
			// 当前状态无法处理，留待后续执行
			Message msgCopy = ByteUtils.copyMessage(msg);
			if (msgCopy != null) {
				if (pendingMessages == null)
					pendingMessages = new ArrayList<>();
				pendingMessages.add(msgCopy);
			}
		} else if (resultCode == 0 && msg.what == 8388608 && msg.obj instanceof BluetoothSocket) {
			// An SPP socket result that no state accepted would leak, so it is closed here.
			PrinterUtils.closeSocket((BluetoothSocket) msg.obj);
		}
		return true;
	}

	/**
	 * Tells the request's own callback first, then sends the matching global notification so
	 * listeners see the job end.
	 */
	private void cancelMessage(Message msg, GeneralProgress progress) {
		if (log.isVerbose())
			log.v("DzPrinter.onCancelMessage(%s)", msg.toString());

		if (msg.obj instanceof Request) {
			Request request = (Request) msg.obj;
			if (request.callback != null)
				request.callback.onProgress(progress, request.payload);
		}

		switch (msg.what) {
			case 4:
			case 16:
				if (msg.obj instanceof ConnectRequest) {
					// A cancelled connect reports Disconnected for the address it targeted, with
					// its shown name filled in.
					onStateChange(resolveShownName(((ConnectRequest) msg.obj).getAddress(), false), PrinterState.Disconnected);
				}
				break;
			case 256:
				if (connectedAddress != null && msg.obj instanceof PrintRequest) {
					PrintRequest request = (PrintRequest) msg.obj;
					// Print cancel is reported only when a printer address exists to report it
					// against.
					onPrintProgress(connectedAddress, request.payload, PrintProgress.Failed, PrintFailReason.Cancelled);
				}
				break;
			case 1024: {
				PrinterAddress address = connectedAddress;
				if (address != null)
					onSetParamProgress(address, progress);
				break;
			}
			case 2048:
				if (msg.obj instanceof DataRequest)
					onSendDataProgress(((DataRequest) msg.obj).getDataPackage(), progress);
				break;
			case 65536:
				if (msg.obj instanceof BondRequest)
					onBondProgress(((BondRequest) msg.obj).address, progress);
				break;
			case 131072:
			case 262144:
				onDeviceDiscovery(progress, null);
				break;
			default:
				break;
		}
	}

	/**
	 * 蓝牙适配器状态变化。
	 * @param newAdapterState BluetoothAdapter.STATE_TURNING_ON / STATE_ON / STATE_TURNING_OFF
	 */
	protected final void onAdapterStateChange(int newAdapterState) {
		boolean handled;
		switch (newAdapterState) {
			case 11:
				// Adapter codes 11, 12 and 13 are STATE_TURNING_ON, STATE_ON and
				// STATE_TURNING_OFF; the off transition is reported as AdapterDisabled. Each event
				// goes to both machines, and handled is true if either took it.
				handled = mainFsm.dispatch(1048576) != 0;
				if (bondFsm.dispatch(1048576) != 0)
					handled = true;
				onProgressInfo(ProgressInfo.AdapterEnabling, handled);
				break;
			case 12:
				handled = mainFsm.dispatch(2097152) != 0;
				if (bondFsm.dispatch(2097152) != 0)
					handled = true;
				onProgressInfo(ProgressInfo.AdapterEnabled, handled);
				break;
			case 13:
				handled = mainFsm.dispatch(3145728) != 0;
				if (bondFsm.dispatch(3145728) != 0)
					handled = true;
				onProgressInfo(ProgressInfo.AdapterDisabled, handled);
				break;
			default:
				break;
		}
	}

	/**
	 * 蓝牙设备配对状态变化。
	 * @param device 设备
	 * @param newBondState BluetoothDevice.BOND_NONE / BOND_BONDING / BOND_BONDED，10000 表示配对请求
	 * @param reason 解除配对的原因
	 */
	protected final void onBondStateChange(BluetoothDevice device, int newBondState, int reason) {
		if (newBondState == 10000) {
			// 10000 is this class's code for a pairing request, sent only to bondFsm.
			bondFsm.dispatch(7340032, 0, device);
			return;
		}
		switch (newBondState) {
			case 10:
				// Codes 10, 11 and 12 are BOND_NONE, BOND_BONDING and BOND_BONDED; the app hears
				// about the change only when bondFsm took the event, and reason is passed on for
				// the unbond case.
				if (bondFsm.dispatch(6291456, reason, device) != 0)
					onProgressInfo(ProgressInfo.DeviceUnbonded, findAddress(device.getName(), PrinterUtils.macOf(device)));
				break;
			case 11:
				if (bondFsm.dispatch(4194304, 0, device) != 0)
					onProgressInfo(ProgressInfo.DeviceBonding, findAddress(device.getName(), PrinterUtils.macOf(device)));
				break;
			case 12:
				if (bondFsm.dispatch(5242880, 0, device) != 0)
					onProgressInfo(ProgressInfo.DeviceBonded, findAddress(device.getName(), PrinterUtils.macOf(device)));
				break;
			default:
				break;
		}
	}

	protected final int onBondEvent(int what, int arg1, Object obj) {
		if (what != 2) {
			// Only bond and scan codes, which lie wholly within 0xf0000 (65536, 131072 and so on),
			// reach bondFsm.
			if ((0xf0000 & what) == what)
				bondFsm.dispatch(what, arg1, obj);
		} else {
			// A cancel first ends matching deferred messages, then reaches bondFsm only if it
			// names a bond or scan code.
			cancelPendingMessages(arg1, GeneralProgress.Cancelled);
			if ((0xf0000 & arg1) != 0)
				bondFsm.dispatch(what, arg1, obj);
		}
		return 0;
	}

	/**
	 * 主状态机事件处理。
	 * <p>
	 * 事件 2130706673 进入状态，2130706674 退出状态，2130706675 超时，2130706676 延时触发，2130706677 长超时。
	 */
	protected final int dispatchEvent(int state, int what, int arg, Object obj) {
		switch (state) {
			case 16777216: // 未连接
				// Every request fails here except a connect request, which starts connecting.
				if (obj instanceof Request && !((what == 4 || what == 16) && obj instanceof ConnectRequest)) {
					Request request = (Request) obj;
					if (request.callback != null)
						request.callback.onProgress(GeneralProgress.Failed, request.payload);
				}
				switch (what) {
					case 4:
					case 16:
						if (obj instanceof ConnectRequest) {
							// Reconnect with flags set passes 1 as the enter arg so the connecting
							// state skips the Connecting notice.
							startConnect((ConnectRequest) obj, what == 16 && arg != 0 ? 1 : 0);
							return 3;
						}
						return 4;
					case 256: {
						PrinterAddress address = connectedAddress;
						if (address != null && obj instanceof PrintRequest)
							onPrintProgress(address, ((PrintRequest) obj).payload, PrintProgress.Failed, PrintFailReason.Other);
						return 4;
					}
					case 1024: {
						PrinterAddress address = connectedAddress;
						if (address != null)
							onSetParamProgress(address, GeneralProgress.Failed);
						return 4;
					}
					case 2048:
						if (obj instanceof DataRequest)
							onSendDataProgress(((DataRequest) obj).getDataPackage(), GeneralProgress.Failed);
						return 4;
					case 8388608:
						if (obj instanceof UsbDevice) {
							// A USB printer plugged in while idle is connected directly.
							connect(new PrinterAddress((UsbDevice) obj));
							return 1;
						}
						return 0;
					case 2130706676:
						// Ten milliseconds after entering idle, all deferred messages are
						// replayed; if none were waiting, the address saved before a USB
						// connection is reconnected once.
						if (removePendingMessages(65535, true) <= 0) {
							PrinterAddress address = previousAddress;
							if (address != null) {
								connect(address);
								previousAddress = null;
							}
						}
						return 1;
					case 2130706673:
						// Entering idle stops keep-alive, drops both callbacks, forgets the
						// printer and resets the reconnect count, then schedules the replay check
						// above.
						AppUtils.mainThread.removeHandler(handler2);
						setPrinterState(PrinterState.Disconnected);
						pendingCallbackR = null;
						pendingCallback = null;
						connectedAddress = null;
						reconnectAttempts = 0;
						mainFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeoutLater();
						return 0;
					default:
						return 0;
				}
			case 33554432: // 连接断开，等待重连
				return onDisconnectedEvent(what, arg, obj);
			case 268435456: // 连接中
				return onConnectingEvent(what, arg, obj);
			case 268500992: // 蓝牙连接前的配对
				switch (what) {
					case 5242880:
						// arg is nonzero when bonding or adapter enabling succeeded; capability is
						// reparsed from the shown name and the matching transport state chosen.
						if (arg != 0) {
							capability = new PrinterCapability();
							PrinterUtils.parseCapability(connectedAddress.shownName, capability);
							if (addressType == AddressType.BLE)
								mainFsm.goTo(268632064);
							else
								mainFsm.goTo(268566528);
						} else if (obj == GeneralProgress.Timeout) {
							mainFsm.goTo(33554432);
						} else {
							mainFsm.goTo(16777216);
						}
						return 1;
					case 2130706673:
						if (addressType == AddressType.BLE) {
							// BLE needs no bond, only an enabled adapter: bondFsm is reset and
							// sent to the enable state with itself as target, which reports back
							// with event 5242880. SPP queues a real bond request instead.
							bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
							bondFsm.goTo(33554432, 33554432);
						} else {
							bond(connectedAddress.macAddress);
						}
						// 65 s covers bondFsm's own 60 s bonding timeout.
						mainFsm.timeout(65000L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						// Leaving early stops a bond still running for this printer.
						if (isBondingConnectedAddress())
							bondFsm.goTo(16777216);
						return 0;
					case 2130706675:
						notifyActionProgress(GeneralProgress.Timeout, connectedAddress);
						mainFsm.goTo(33554432);
						return 1;
					default:
						return 0;
				}
			case 268566528: // SPP 连接
				return onSppConnectingEvent(what, obj);
			case 268632064: // BLE 连接
				return onBleConnectingEvent(what, obj);
			case 268763136: // USB 连接
				switch (what) {
					case 2130706673:
						mainFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706676:
						// On success the transport is set and protocol detection starts; on
						// failure the request fails and the machine goes idle.
						if (openUsbConnection()) {
							transport.setListener(null);
							mainFsm.goTo(270532608);
						} else {
							notifyActionProgress(GeneralProgress.Failed, connectedAddress);
							mainFsm.goTo(16777216);
						}
						return 1;
					default:
						return 0;
				}
			case 270532608: // 检测通信协议
				switch (what) {
					case 536870912:
						// Only the reply to the legacy probe (type -128) moves on to reading
						// parameters.
						if (readPackage.type == -128) {
							mainFsm.goTo(272629760);
							return 1;
						}
						return 0;
					case 2130706673:
						// Six seconds to finish detection; the 10 ms delayed event does the work
						// after enter completes.
						mainFsm.timeout(6000L);
						mainFsm.timeoutLater(10L);
						writeOffset = 0;
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706675:
						mainFsm.goTo(16777216);
						return 1;
					case 2130706676:
						// Model 303 needs no queries and goes straight to ready with values from
						// its capability; model 16 uses default markers without CRC and reads its
						// info block; otherwise the legacy config decides whether to probe first
						// or read parameters at once.
						if (capability.modelCode == 303) {
							updateParamFromCapability();
							mainFsm.goTo(536936448);
						} else if (capability.modelCode == 16) {
							DataPacket.resetMarkers();
							DataPacket.skipCrc = true;
							mainFsm.goTo(271581184);
						} else if (legacyProtocol) {
							DataPacket.useLegacyMarkers();
							DataPacket.skipCrc = false;
							CommandSet dataPackage = new CommandSet();
							if (dataPackage.add((byte) -128) && writePackage(dataPackage))
								return 1;
							mainFsm.goTo(16777216);
						} else {
							DataPacket.resetMarkers();
							DataPacket.skipCrc = false;
							mainFsm.goTo(272629760);
						}
						return 1;
					default:
						return 0;
				}
			case 271581184: // 读取打印机信息
				return onReadInfoState(what);
			case 272629760: // 读取打印机参数
				return onReadParamState(what);
			case 273678336: // 读取扩展信息
				switch (what) {
					case 268435456:
						// The extended reply batch is done, so new parameters are published, the
						// connect reported as Success, and the ready state entered while keeping
						// the transport open.
						applyPendingParam();
						notifyActionProgress(GeneralProgress.Success, connectedAddress);
						resumeWithoutTransport(536936448);
						return 1;
					case 2130706673:
						mainFsm.timeout(6000L);
						mainFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706675:
						// On timeout whatever arrived is still published; the printer counts as
						// connected.
						applyPendingParam();
						mainFsm.goTo(536936448);
						return 1;
					case 2130706676:
						// Flags 2 asks for the series and internal names and the extra flag
						// replies; if the write fails the printer is still taken as ready.
						if (!queueInitCommands(2))
							mainFsm.goTo(536936448);
						return 1;
					default:
						return 0;
				}
			case 536870912: // 已连接
				switch (what) {
					// The connected-family states share this table for printer-wide events such as
					// disconnect, adapter off and detach.
					case 4:
						return 1;
					case 8:
						mainFsm.goTo(16777216);
						return 1;
					// Reconnect from connected drops the link and defers, so the message is
					// replayed from idle and starts a fresh connect.
					case 16:
						mainFsm.goTo(16777216);
						return 2;
					case 3145728:
						mainFsm.goTo(16777216);
						return 1;
					// Only a detach or disconnect for this printer's address drops to the
					// wait-and-reconnect state.
					case 9437184:
						if (matchesAddress(obj)) {
							mainFsm.goTo(33554432);
							return 1;
						}
						return 0;
					// Resets reconnect and authorisation state and starts the main-thread
					// keep-alive handler when enabled.
					case 2130706673:
						setPrinterState(PrinterState.Connected);
						reconnectAttempts = 0;
						authState = 0;
						if (keepAliveInterval > 0)
							AppUtils.startHandler(handler2);
						return 0;
					case 2130706674:
						// Leaving the connected family closes the link; see resumeWithoutTransport
						// for the moves that must keep it.
						releaseTransport();
						return 0;
					default:
						// Job messages (codes within 0xff00) are deferred until a state that
						// serves them is reached.
						if ((0xff00 & what) == what)
							return 2;
						return 0;
				}
			case 536936448: // 就绪
				switch (what) {
					case 4:
						if (obj instanceof ConnectRequest) {
							ConnectRequest request = (ConnectRequest) obj;
							PrinterAddress address = getConnectedAddress();
							if (address != null) {
								if (address.equals(request.getAddress())) {
									// Connect to the printer already connected runs a status query
									// and then reports Connected again through Connected2; a
									// different address goes idle and defers so the new connect
									// runs from there.
									mainFsm.goTo(537919744, what);
									return 3;
								}
								mainFsm.goTo(16777216);
								return 2;
							}
						}
						return 4;
					case 8388608:
						if (obj instanceof UsbDevice) {
							// A USB printer takes over from a Bluetooth one, whose address is kept
							// in previousAddress to restore after USB.
							if (!PrinterAddress.isUSB(getConnectedAddress())) {
								previousAddress = getConnectedAddress().clone();
								connect(new PrinterAddress((UsbDevice) obj), emptyCallback);
							}
							return 1;
						}
						return 0;
					case 2130706676:
						// Ready rechecks every second: deferred messages go first, otherwise it
						// falls through to the keep-alive step.
						mainFsm.timeoutLater(1000L);
						if (removePendingMessages(65535, true) > 0)
							return 1;
						//noinspection fallthrough
					case 805306368:
						// Keep-alive tasks are posted only while the app is not visible.
						if (keepAliveInterval > 0 && AppUtils.getVisibility() != AppUtils.Visibility.Visible)
							postDelayed(new KeepAliveTask(this), keepAliveInterval);
						return 1;
					case 2130706673:
						setPrinterState(PrinterState.Connected);
						mainFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeoutLater();
						return 0;
					default:
						if ((0xff00 & what) == what) {
							// Every job first passes the status query state, which then replays
							// one deferred message.
							mainFsm.goTo(537919744, what);
							return 2;
						}
						return 0;
				}
			case 537001984: // 后台断开，等待回到前台
				switch (what) {
					case 4:
					case 16:
						mainFsm.goTo(16777216);
						return 2;
					case 8388608:
						if (obj instanceof UsbDevice) {
							if (!PrinterAddress.isUSB(getConnectedAddress())) {
								previousAddress = getConnectedAddress().clone();
								connect(new PrinterAddress((UsbDevice) obj), emptyCallback);
							}
							return 1;
						}
						return 0;
					case 9437184:
						if (obj instanceof UsbDevice && matchesAddress(obj))
							mainFsm.goTo(16777216);
						return 1;
					case 805306368:
						// Coming back to the foreground reconnects to the selected printer; jobs
						// arriving meanwhile trigger the same reconnect and are deferred.
						if (AppUtils.getVisibility() == AppUtils.Visibility.Visible) {
							mainFsm.goTo(16777216);
							reconnect();
						}
						return 1;
					case 2130706673:
						releaseTransport();
						setPrinterState(PrinterState.Disconnected);
						return 0;
					default:
						if ((0xff00 & what) == what) {
							mainFsm.goTo(16777216);
							reconnect();
							return 2;
						}
						return 0;
				}
			case 537919744: // 执行任务前查询状态
				switch (what) {
					case 268435456:
						// For a repeated connect (extra 4), Connected2 forces a fresh Connected
						// notice. Otherwise one deferred job is replayed and the dispatch state
						// picks it up.
						if (mainFsm.extra == 4) {
							setPrinterState(PrinterState.Connected2);
						} else if (removePendingMessages(65535, false) > 0) {
							mainFsm.goTo(537920000);
							return 1;
						}
						mainFsm.goTo(536936448);
						return 1;
					case 2130706673:
						// extra remembers why the status query was started; a failed write drops
						// to reconnect.
						mainFsm.extra = arg;
						if (!queueReadStatus(false))
							mainFsm.goTo(33554432);
						else
							mainFsm.timeout(6000L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						return 0;
					case 2130706675:
						mainFsm.goTo(33554432);
						return 1;
					default:
						if ((what & 0xff00) == what)
							return 2;
						return 0;
				}
			case 537920000: // 分派任务
				// Routes the replayed job to its state, keeping its arg and request object; if
				// nothing comes within 100 ms it returns to ready.
				switch (what) {
					case 256:
						mainFsm.goTo(537985280, arg, obj);
						return 1;
					case 512:
						mainFsm.goTo(539033600, arg, obj);
						return 1;
					case 1024:
						mainFsm.goTo(539099136, arg, obj);
						return 1;
					case 2048:
						mainFsm.goTo(538120448, arg, obj);
						return 1;
					case 2130706673:
						mainFsm.timeout(100L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						return 0;
					case 2130706675:
						mainFsm.goTo(536936448);
						return 1;
					default:
						return 0;
				}
			case 537985024: // 打印中
				switch (what) {
					case 2:
						// Only a cancel whose flags include 0x100, the print code that cancel()
						// uses by default, stops a print.
						if ((arg & 0x100) != 0) {
							reportPrintFailure(PrintFailReason.Cancelled, what);
							return 1;
						}
						return 0;
					case 8:
					case 3145728:
						reportPrintFailure(PrintFailReason.Cancelled, what);
						return 1;
					case 9437184:
						if (matchesAddress(obj))
							reportPrintFailure(PrintFailReason.Other, what);
						return 1;
					case 2130706673: {
						// Entering marks the printer Printing and holds a wake lock for the whole
						// job.
						setPrinterState(PrinterState.Printing);
						acquireWakeLock();

						byte[] key = activeAuthKey;
						if (key != null && (key[0] != 0 || key[1] != 0 || key[2] != 0 || key[3] != 0) && (printerParam.deviceVersion.equals("2.4") || printerParam.deviceVersion.equals("2.5")
								|| StringUtils.normalize(printerParam.deviceName).startsWith("MP58L-") || (printerParam.deviceName.indexOf("-2018") > 0 && (SystemClock.uptimeMillis() & 0x10L) <= 7L)
								|| (printerParam.deviceAddress.startsWith("66:1") && (SystemClock.uptimeMillis() & 7L) <= 2L) || authState > 1)) {
							reportPrintFailure(PrintFailReason.Cancelled, 8);
						}
						return 0;
					}
					case 2130706674:
						// Failed here reaches the caller only if the job did not finish, because a
						// final Success already cleared pendingCallbackR.
						notifyActionProgress(GeneralProgress.Failed, currentJob);
						releaseWakeLockLater();
						currentJob = null;
						currentDataPackage = null;
						currentDataBlock = null;
						copyCount = 0;
						return 0;
					default:
						return 0;
				}
			case 537985280: // 准备打印数据
				switch (what) {
					case 268435456: {
						byte status = lastStatus;
						// 30, 33 and 39 (0x1E, 0x21, 0x27) are the statuses queueStatusByte maps
						// to VolTooLow, TphTooHot and TphTooCold; before printing they are polled
						// again within the 5 s limit. Any other error status fails the job, and a
						// clean status moves on to wait for buffer space.
						if (status == 30 || status == 33 || status == 39) {
							if (!queueReadStatus(false)) {
								reportPrintFailure(PrintFailReason.Other, 0);
							} else {
								mainFsm.timeout(5000L);
								// Polls again only if no delayed event is already pending, so each
								// reply does not stack a new one.
								if (!mainFsm.isPending())
									mainFsm.timeoutLater(5000L);
							}
						} else if (!queueStatusByte(status)) {
							mainFsm.goTo(537989632);
						}
						return 1;
					}
					case 2130706673:
						// The request's callback becomes the active one, and the job is encoded to
						// a command buffer before anything is sent.
						if (obj instanceof PrintRequest) {
							PrintRequest request = (PrintRequest) obj;
							pendingCallbackR = request.callback;
							currentJob = request.payload;
							Bundle bundle = request.bundle;

							notifyActionProgress(GeneralProgress.Start, currentJob);
							onPrintProgress(connectedAddress, currentJob, PrintProgress.Connected, connectedAddress);
							if (currentJob instanceof Bitmap) {
								// Bitmaps are encoded against the printer's capability and
								// parameters; DataSourceProvider jobs build their own commands.
								PrintModes modes = new PrintModes(capability, printerParam);
								modes.addBitmap((Bitmap) currentJob, bundle);
								currentDataPackage = modes.build();
							} else if (currentJob instanceof DataSourceProvider) {
								currentDataPackage = new PrintSettings((DataSourceProvider) currentJob, bundle).getCommands();
							} else {
								currentDataPackage = null;
							}

							if (currentDataPackage != null && !currentDataPackage.isEmpty() && (currentDataBlock = currentDataPackage.firstBlock()) != null) {
								// A missing or zero PRINT_COPIES means one copy; -1 marks copy 1
								// as due but not started.
								copyCount = bundle == null ? 1 : bundle.getInt("PRINT_COPIES", 1);
								if (copyCount <= 0)
									copyCount = 1;
								// copyIndex < 0 表示该份尚未开始发送
								copyIndex = -1;
								// A status query must go out before sending; an empty package or
								// failed write reports Other and returns to ready.
								if (queueReadStatus(false)) {
									mainFsm.timeout(5000L);
									return 0;
								}
							}
						}
						reportPrintFailure(PrintFailReason.Other, 0);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706675:
						reportPrintFailure(PrintFailReason.Timeout, 0);
						return 1;
					case 2130706676:
						// The delayed event rechecks the stored status; a status above 0x0B ends
						// the job with its mapped reason.
						if (!queueStatusByte(lastStatus))
							reportPrintFailure(PrintFailReason.Other, 0);
						return 1;
					default:
						return 0;
				}
			case 537989376: // 发送打印数据
				switch (what) {
					case 10485760:
						// When the transport reports writes through its listener, a nonzero arg
						// lets the next block go at once and 0 fails the print.
						if (arg != 0)
							mainFsm.timeoutLater(0L);
						else
							reportPrintFailure(PrintFailReason.Other, 0);
						return 1;
					case 2130706673:
					case 2130706676: {
						CommandSet.CommandBlock block = currentDataBlock;
						// All blocks written: wait for the printer to finish.
						if (block == null) {
							mainFsm.goTo(537993472);
							return 1;
						}
						if (writeOffset >= block.size()) {
							// The first block of a copy flips copyIndex from -n to n and reports
							// StartCopy n.
							if (copyIndex < 0) {
								copyIndex = -copyIndex;
								onPrintProgress(connectedAddress, currentJob, PrintProgress.StartCopy, copyIndex);
							}
							if (!writePackage(currentDataBlock)) {
								reportPrintFailure(PrintFailReason.Other, 0);
								return 1;
							}
							// With 2000 bytes free and a 1500-byte block, the block is sent and
							// 500 bytes remain recorded.
							writeOffset -= currentDataBlock.size();
							currentDataBlock = currentDataBlock.next();
							// Transports without a state listener get the next block on an
							// immediate delayed event; listener transports wait for 10485760.
							if (!(transport instanceof PrinterConnection.StateListener))
								mainFsm.timeoutLater(0L);
							return 1;
						}
						// The next block does not fit in the printer buffer, so the wait state
						// polls for space.
						mainFsm.goTo(537989632);
						return 1;
					}
					case 2130706674:
						mainFsm.clearTimeoutLater();
						return 0;
					default:
						return 0;
				}
			case 537989632: // 等待打印机缓冲区
				switch (what) {
					case 268435456:
					case 2130706673:
						break;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706675:
						reportPrintFailure(PrintFailReason.Timeout, 0);
						return 1;
					case 2130706676:
						if (!queueReadStatus(false))
							reportPrintFailure(PrintFailReason.Other, 0);
						else
							mainFsm.timeoutLater(1300L);
						return 1;
					default:
						return 0;
				}
				// For transports the current parameters mark as unlimited, 50000 is assumed free
				// so no polling happens.
				if (hasUnlimitedBuffer())
					writeOffset = 50000;
				// Enough room sends the next block; otherwise a status and buffer query runs after
				// 100 ms, and 5 s without room fails the print.
				if (writeOffset >= currentDataBlock.size()) {
					mainFsm.goTo(537989376);
				} else {
					mainFsm.timeoutLater(100L);
					mainFsm.timeout(5000L);
				}
				return 0;
			case 537993472: // 等待打印完成
				switch (what) {
					case 268435456: {
						byte status = lastStatus;
						// Status 1 or 2 keeps polling with no time limit; the long timeout is
						// cleared.
						if (status == 1 || status == 2) {
							mainFsm.clearTimeout();
							mainFsm.timeoutLater(200L);
							mainFsm.clearLongTimeout();
						} else if (status == 30 || status == 33 || status == 39) {
							// 等待用户处理
							mainFsm.clearTimeout();
							mainFsm.timeoutLater(200L);
							// While the printer waits for the user, only one 10 s long timeout
							// runs; it is started once and not restarted by each reply.
							if (!mainFsm.hasLongTimeout())
								mainFsm.longTimeout(10000L);
						} else if (!queueStatusByte(status)) {
							// Any other status up to 0x0B ends this copy; with all copies done the
							// next deferred print runs directly, or ready is entered.
							notifyActionProgress(GeneralProgress.Success, currentJob);
							onPrintProgress(connectedAddress, currentJob, PrintProgress.Success, copyIndex);
							if (copyIndex >= copyCount) {
								if (removePendingMessages(256, false) <= 0) {
									mainFsm.goTo(536936448);
									return 1;
								}
								mainFsm.goTo(537920000);
							} else {
								// More copies: copyIndex 1 with 3 copies becomes -2, the blocks
								// restart from the first, and the buffer wait resumes.
								if ((currentDataBlock = currentDataPackage.firstBlock()) == null) {
									reportPrintFailure(PrintFailReason.Other, 0);
									return 1;
								}
								// 切换到下一份
								copyIndex = -(copyIndex + 1);
								mainFsm.goTo(537989632);
							}
						}
						return 1;
					}
					case 2130706673:
						// All data sent; DataEnded is reported and status polling starts.
						notifyActionProgress(GeneralProgress.Info, currentJob);
						onPrintProgress(connectedAddress, currentJob, PrintProgress.DataEnded, copyIndex);
						mainFsm.timeoutLater(100L);
						mainFsm.timeout(5000L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						mainFsm.clearLongTimeout();
						return 0;
					case 2130706675:
						reportPrintFailure(PrintFailReason.Timeout, 0);
						return 1;
					case 2130706676:
						if (!queueReadStatus(false))
							reportPrintFailure(PrintFailReason.Other, 0);
						else
							mainFsm.timeoutLater(1300L);
						return 1;
					case 2130706677:
						// After 10 s of waiting for the user: a finished last copy counts as
						// success; otherwise the stored user-wait status fails the job with its
						// mapped reason.
						if (copyIndex >= copyCount) {
							notifyActionProgress(GeneralProgress.Success, currentJob);
							onPrintProgress(connectedAddress, currentJob, PrintProgress.Success, copyIndex);
							mainFsm.goTo(536936448);
						} else if (!queueStatusByte(lastStatus)) {
							reportPrintFailure(PrintFailReason.Other, 0);
						}
						return 1;
					default:
						return 0;
				}
			case 538116096: // 发送数据包
				switch (what) {
					case 2:
						// Only a cancel with flag 0x800, the data send code, aborts a data
						// transfer.
						if ((0x800 & arg) != 0) {
							notifyActionProgress(GeneralProgress.Cancelled, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Cancelled);
							mainFsm.goTo(536936448);
							return 1;
						}
						return 0;
					case 8:
					case 3145728:
						notifyActionProgress(GeneralProgress.Cancelled, currentDataPackage);
						onSendDataProgress(currentDataPackage, GeneralProgress.Cancelled);
						mainFsm.goTo(16777216);
						return 1;
					case 9437184:
						if (matchesAddress(obj)) {
							notifyActionProgress(GeneralProgress.Failed, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Failed);
						}
						mainFsm.goTo(33554432);
						return 1;
					case 2130706673:
						setPrinterState(PrinterState.Working);
						// Like printing, data sending marks the printer Working and holds a wake
						// lock.
						acquireWakeLock();
						return 0;
					case 2130706674:
						// Reaches the callback only if no final progress was reported before
						// leaving.
						notifyActionProgress(GeneralProgress.Failed, currentDataPackage);
						releaseWakeLockLater();
						currentDataPackage = null;
						currentDataBlock = null;
						return 0;
					default:
						return 0;
				}
			case 538120448: // 发送数据块
				switch (what) {
					case 10485760:
						// With listener transports, a nonzero arg continues with the next block; 0
						// fails the transfer.
						if (arg != 0) {
							mainFsm.timeoutLater(0L);
						} else {
							notifyActionProgress(GeneralProgress.Failed, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Failed);
							mainFsm.goTo(536936448);
						}
						return 1;
					case 2130706673:
						// A new DataRequest starts at its first block; entering again from the
						// buffer wait keeps the pending block.
						if (obj instanceof DataRequest) {
							DataRequest request = (DataRequest) obj;
							pendingCallbackR = request.callback;
							currentDataBlock = (currentDataPackage = request.getDataPackage()).firstBlock();
						} else if (currentDataBlock == null) {
							// Without a request there is nothing to send, unless the state is
							// entered again from the buffer wait, which keeps its pending block.
							currentDataPackage = null;
							currentDataBlock = null;
						}
						if (currentDataBlock == null)
							mainFsm.goTo(536936448);
						else
							mainFsm.timeoutLater(0L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706676: {
						CommandSet.CommandBlock block = currentDataBlock;
						if (block == null) {
							notifyActionProgress(GeneralProgress.Info, currentDataPackage);
							// Plain callbacks finish once all blocks are written; response
							// callbacks wait for the printer's reply packet.
							if (!(pendingCallbackR instanceof IActionWithResponseCallback)) {
								notifyActionProgress(GeneralProgress.Success, currentDataPackage);
								onSendDataProgress(currentDataPackage, GeneralProgress.Success);
								mainFsm.goTo(536936448);
								return 1;
							}
							mainFsm.goTo(538120960);
							return 1;
						}
						if (writeOffset >= block.size()) {
							// Start is reported only before the first block.
							if (currentDataBlock == currentDataPackage.firstBlock()) {
								notifyActionProgress(GeneralProgress.Start, currentDataPackage);
								onSendDataProgress(currentDataPackage, GeneralProgress.Start);
							}
							if (writePackage(currentDataBlock)) {
								writeOffset -= currentDataBlock.size();
								currentDataBlock = currentDataBlock.next();
								if (!(transport instanceof PrinterConnection.StateListener))
									mainFsm.timeoutLater(0L);
								return 1;
							}
							notifyActionProgress(GeneralProgress.Failed, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Failed);
							mainFsm.goTo(536936448);
							return 1;
						}
						// The block does not fit: wait for buffer space.
						mainFsm.goTo(538120704);
						return 1;
					}
					default:
						return 0;
				}
			case 538120704: // 发送数据时等待缓冲区
				switch (what) {
					case 268435456:
					case 2130706673:
						break;
					case 2130706674:
						mainFsm.clearTimeout();
						mainFsm.clearTimeoutLater();
						return 0;
					case 2130706675:
						notifyActionProgress(GeneralProgress.Timeout, currentDataPackage);
						onSendDataProgress(currentDataPackage, GeneralProgress.Timeout);
						mainFsm.goTo(536936448);
						return 1;
					case 2130706676: {
						CommandSet dataPackage = new CommandSet();
						// Polls with command 0x77; its type-119 reply updates writeOffset and
						// raises 268435456. Polls repeat every 1.3 s, and 60 s without room ends
						// the transfer with Timeout.
						if (!dataPackage.add((byte) 119) || !writePackage(dataPackage)) {
							notifyActionProgress(GeneralProgress.Failed, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Failed);
							mainFsm.goTo(536936448);
						} else {
							mainFsm.timeoutLater(1300L);
						}
						return 1;
					}
					default:
						return 0;
				}
				if (hasUnlimitedBuffer())
					writeOffset = 50000;
				if (writeOffset >= currentDataBlock.size()) {
					mainFsm.goTo(538120448);
				} else {
					mainFsm.timeoutLater(100L);
					mainFsm.timeout(60000L);
				}
				return 1;
			case 538120960: // 等待数据包应答
				switch (what) {
					case 536870912:
						// Marker probes (type -128) are not the response; the first other packet
						// is passed raw to the response callback.
						if (readPackage.type != -128) {
							IActionCallback actionCallback = pendingCallbackR;
							if (actionCallback instanceof IActionWithResponseCallback)
								((IActionWithResponseCallback) actionCallback).onResponse(readPackage.getData());
							notifyActionProgress(GeneralProgress.Success, currentDataPackage);
							onSendDataProgress(currentDataPackage, GeneralProgress.Success);
							mainFsm.goTo(536936448);
						}
						return 1;
					case 2130706673:
						mainFsm.timeout(5000L);
						return 0;
					case 2130706674:
						mainFsm.clearTimeout();
						return 0;
					case 2130706675:
						notifyActionProgress(GeneralProgress.Timeout, currentDataPackage);
						onSendDataProgress(currentDataPackage, GeneralProgress.Timeout);
						mainFsm.goTo(536936448);
						return 1;
					default:
						return 0;
				}
			case 539033600: // 刷新打印机参数
				return onUpdateParamEvent(what, arg);
			case 539099136: // 设置打印机参数
				switch (what) {
					case 2:
						if (obj instanceof Request) {
							Request request = (Request) obj;
							if (request.callback != null)
								request.callback.onProgress(GeneralProgress.Cancelled, request.payload);
						}
						// Flag 0x400, the set-parameter code, aborts this job; a cancel naming
						// 0x800 with a DataRequest only reports that request.
						if ((arg & 0x400) != 0) {
							notifyActionProgress(GeneralProgress.Cancelled, currentParamBundle);
							onSetParamProgress(connectedAddress, GeneralProgress.Cancelled);
							mainFsm.goTo(536936448);
							return 1;
						}
						if ((0x800 & arg) != 0 && obj instanceof DataRequest) {
							onSendDataProgress(((DataRequest) obj).getDataPackage(), GeneralProgress.Cancelled);
							return 1;
						}
						return 0;
					case 8:
					case 3145728:
						notifyActionProgress(GeneralProgress.Cancelled, currentParamBundle);
						onSetParamProgress(connectedAddress, GeneralProgress.Cancelled);
						mainFsm.goTo(16777216);
						return 1;
					case 9437184:
						if (matchesAddress(obj)) {
							notifyActionProgress(GeneralProgress.Failed, currentParamBundle);
							onSetParamProgress(connectedAddress, GeneralProgress.Failed);
						}
						mainFsm.goTo(33554432);
						return 1;
					// The buffer-size reply closing the batch means the printer took the values,
					// so they are read back through the refresh state.
					case 268435456:
						notifyActionProgress(GeneralProgress.Success, currentParamBundle);
						onSetParamProgress(connectedAddress, GeneralProgress.Success);
						mainFsm.goTo(539033600);
						return 1;
					case 2130706673:
						if (obj instanceof ParamRequest) {
							ParamRequest request = (ParamRequest) obj;
							pendingCallbackR = request.callback;
							Bundle params = (Bundle) request.payload;
							currentParamBundle = params;
							CommandSet dataPackage = new CommandSet();
							boolean sent = false;
							// Each setting is optional: a missing key reads as -1 and adds
							// nothing. Present values are cast to a byte, so a density of 300 is
							// sent as 44.
							int density = params.getInt("PRINT_DENSITY", -1);
							if (density < 0 || dataPackage.add((byte) 67, (byte) density)) {
								int speed = params.getInt("PRINT_SPEED", -1);
								if (speed < 0 || dataPackage.add((byte) 68, (byte) speed)) {
									int gapType = params.getInt("GAP_TYPE", -1);
									if (gapType < 0 || dataPackage.add((byte) 66, (byte) gapType)) {
										int gapLength = params.getInt("GAP_LENGTH_01MM", -1);
										// GAP_LENGTH_01MM wins; otherwise GAP_LENGTH_PX is
										// converted with 2540 units per inch, so 24 px at 203 dpi
										// gives 24 * 2540 / 203 = 300.
										if (gapLength < 0) {
											gapLength = params.getInt("GAP_LENGTH_PX", -1);
											if (gapLength >= 0)
												gapLength = gapLength * 2540 / printerParam.printerDPI;
										}
										boolean gapSet;
										// No gap length means nothing to add; up to 16383 the
										// two-byte short form is used.
										if (gapLength < 0) {
											gapSet = true;
										} else if (gapLength > 16383) {
											// 超过 14 位时使用 3 字节格式
											int length = Math.min(gapLength, 4194303);
											// Longer gaps use three bytes with 0xC0 in the top
											// bits, capped at 4194303; 20000 becomes 0xC0, 0x4E,
											// 0x20.
											gapSet = dataPackage.add((byte) 69, new byte[] { (byte) (length >>> 16 | 0xc0), (byte) (length >>> 8), (byte) length });
										} else {
											gapSet = dataPackage.add((byte) 69, (short) gapLength, true);
										}
										if (gapSet) {
											int motorMode = params.getInt("MOTOR_MODE", -1);
											if (motorMode < 0 || dataPackage.add((byte) 71, (byte) motorMode)) {
												int autoPowerOff = params.getInt("AUTO_POWEROFF", -1);
												// Auto power-off goes as a short, the only other
												// two-byte value.
												if (autoPowerOff < 0 || dataPackage.add((byte) 72, (short) autoPowerOff, true)) {
													int language = params.getInt("LANGUAGE", -1);
													if (language < 0 || dataPackage.add((byte) 73, (byte) language)) {
														short modelCode = capability.modelCode;
														// Model 16 gets no extra command, other models get
														// command 79, and model 303 fails the chain; a final
														// 0x77 buffer query is appended so its reply marks
														// completion.
														if ((modelCode == 16 || modelCode != 303 && dataPackage.add((byte) 79)) && dataPackage.add((byte) 119)) {
															sent = writePackage(dataPackage);
														}
													}
												}
											}
										}
									}
								}
							}
							// Once written, the printer has 5 s to answer before Timeout is
							// reported.
							if (sent) {
								setPrinterState(PrinterState.Working);
								acquireWakeLock();
								notifyActionProgress(GeneralProgress.Start, currentParamBundle);
								onSetParamProgress(connectedAddress, GeneralProgress.Start);
								mainFsm.timeout(5000L);
								return 0;
							}
							notifyActionProgress(GeneralProgress.Failed, currentParamBundle);
							onSetParamProgress(connectedAddress, GeneralProgress.Failed);
						}
						mainFsm.goTo(536936448);
						return 0;
					case 2130706674:
						// Leaving frees the wake lock after a delay; Failed reaches the caller
						// only if nothing final was reported.
						notifyActionProgress(GeneralProgress.Failed, currentParamBundle);
						releaseWakeLockLater();
						mainFsm.clearTimeout();
						currentParamBundle = null;
						return 0;
					case 2130706675:
						notifyActionProgress(GeneralProgress.Timeout, currentParamBundle);
						onSetParamProgress(connectedAddress, GeneralProgress.Timeout);
						mainFsm.goTo(536936448);
						return 1;
					default:
						return 0;
				}
			default:
				return 0;
		}
	}

	/**
	 * Records the target under latch so caller threads see it, then picks the path: Bluetooth
	 * pairs first, USB opens directly.
	 */
	private void startConnect(ConnectRequest request, int extra) {
		AddressType type;
		synchronized (latch) {
			pendingCallbackR = request.callback;
			type = addressType = request.addressType;
			// The printer starts from default parameters for the resolved address until the
			// printer's replies replace them.
			printerParam = DefaultPrinterParams.createParamForAddress(connectedAddress = resolveShownName(request.getAddress(), false));
		}

		switch (type) {
			case BLE:
			case SPP:
				mainFsm.goTo(268500992, extra);
				break;
			case USB:
				mainFsm.goTo(268763136, extra);
				break;
			default:
				break;
		}
	}

	private int onDisconnectedEvent(int what, int arg, Object obj) {
		switch (what) {
			case 2:
				// Cancel flags 4 or 16 (connect or reconnect) stop waiting to reconnect.
				if ((arg & 0x14) != 0) {
					mainFsm.goTo(16777216);
					return 3;
				}
				return 0;
			case 4:
			case 16:
				if (obj instanceof ConnectRequest) {
					startConnect((ConnectRequest) obj, what == 16 && arg != 0 ? 1 : 0);
					return 3;
				}
				return 4;
			case 8:
			case 3145728:
				mainFsm.goTo(16777216);
				return 3;
			case 8388608:
				// A USB printer plugged in while waiting remembers the selected Bluetooth printer
				// and connects to USB.
				if (obj instanceof UsbDevice) {
					PrinterAddress address = getSelectedAddress();
					if (address != null)
						previousAddress = address.clone();
					connect(new PrinterAddress((UsbDevice) obj), emptyCallback);
					return 1;
				}
				return 0;
			case 2130706676:
				// USB is not retried automatically. Bluetooth retries only while not scanning or
				// bonding, the adapter is not discovering and the app is visible; otherwise it
				// checks again in 500 ms.
				if (PrinterAddress.isUSB(getSelectedAddress())) {
					mainFsm.goTo(16777216);
				} else if (!bondFsm.isInState(134217728) && !BluetoothAdapter.getDefaultAdapter().isDiscovering()
						&& AppUtils.getVisibility() == AppUtils.Visibility.Visible) {
					reconnect(emptyCallback);
				} else {
					mainFsm.timeoutLater(500L);
				}
				return 1;
			case 2130706673: {
				AppUtils.resetState();
				// Disconnected is announced only on the first entry, not on each retry.
				if (reconnectAttempts == 0)
					setPrinterState(PrinterState.Disconnected);

				boolean hasPendingTask = false;
				if (pendingMessages != null) {
					for (int i = pendingMessages.size() - 1; i >= 0; i--) {
						if ((pendingMessages.get(i).what & 0xff00) != 0) {
							hasPendingTask = true;
							break;
						}
					}
				}
				// With deferred jobs waiting, one quick retry comes after 500 ms; on the next
				// entry those jobs are given up with Timeout.
				if (hasPendingTask) {
					// 有待执行的任务，快速重连一次，仍失败则放弃这些任务
					if (reconnectAttempts <= 0) {
						mainFsm.timeoutLater(500L);
						reconnectAttempts++;
						return 0;
					}
					cancelPendingMessages(65280, GeneralProgress.Timeout);
					mainFsm.timeoutLater(500L);
					reconnectAttempts = 0;
					return 0;
				}
				int attempts = reconnectAttempts;
				// Without deferred jobs the retries wait 2, 5, 11, 23 and 47 s; the third entry
				// waits 11 s, and after five attempts no more are scheduled.
				if (attempts < reconnectBackoffs.length) {
					log.v("Pending reconnect %d", attempts);
					mainFsm.timeoutLater(reconnectBackoffs[reconnectAttempts] * 1000L);
					reconnectAttempts++;
				}
				return 0;
			}
			case 2130706674:
				mainFsm.clearTimeoutLater();
				return 0;
			default:
				if ((0xff00 & what) == what) {
					synchronized (latch) {
						// A job arriving here triggers a reconnect and is deferred; failing that
						// it fails at once for the caller and listeners.
						if (selectedAddress != null && reconnect())
							return 2;
					}
					PrinterAddress address = getConnectedAddress();
					if (address != null) {
						if (obj instanceof Request) {
							Request request = (Request) obj;
							if (request.callback != null)
								request.callback.onProgress(GeneralProgress.Failed, request.payload);
						}
						if (what == 256) {
							if (obj instanceof PrintRequest)
								onPrintProgress(address, ((PrintRequest) obj).payload, PrintProgress.Failed, PrintFailReason.Other);
						} else if (what == 1024) {
							onSetParamProgress(address, GeneralProgress.Failed);
						} else if (what == 2048 && obj instanceof DataRequest) {
							onSendDataProgress(((DataRequest) obj).getDataPackage(), GeneralProgress.Failed);
						}
					}
					return 4;
				}
				return 0;
		}
	}

	private int onConnectingEvent(int what, int arg, Object obj) {
		switch (what) {
			case 2:
				// Cancel flags 4 or 16 abort the connect and report Cancelled to its callback.
				if ((arg & 0x14) != 0) {
					mainFsm.goTo(16777216);
					notifyActionProgress(GeneralProgress.Cancelled, connectedAddress);
				}
				return 1;
			case 4:
				if (obj instanceof ConnectRequest) {
					ConnectRequest request = (ConnectRequest) obj;
					synchronized (latch) {
						// A connect to the same address joins the running attempt: the old
						// callback gets Success2 and the new one takes over.
						if (connectedAddress.equals(request.getAddress())) {
							// 同一地址，沿用当前连接过程
							notifyActionProgress(GeneralProgress.Success2, connectedAddress);
							pendingCallbackR = request.callback;
							setPrinterState(PrinterState.Connecting);
							notifyActionProgress(GeneralProgress.Start, connectedAddress);
							return 3;
						}
					}
					// A different address abandons this attempt and defers the request so it runs
					// from the next state.
					mainFsm.goTo(33554432);
					return 2;
				}
				return 4;
			case 8:
			case 3145728:
				mainFsm.goTo(16777216);
				return 1;
			case 8388608:
				if (obj instanceof UsbDevice) {
					// A USB printer plugged in during a Bluetooth connect takes over, and the
					// Bluetooth address is kept for later.
					if (!PrinterAddress.isUSB(getConnectedAddress())) {
						previousAddress = getConnectedAddress().clone();
						connect(new PrinterAddress((UsbDevice) obj), emptyCallback);
					}
					return 1;
				}
				return 0;
			case 9437184:
				if (matchesAddress(obj)) {
					mainFsm.goTo(33554432);
					return 1;
				}
				return 0;
			case 2130706673:
				synchronized (latch) {
					// Parameters are reset if they still describe another printer.
					if (!connectedAddress.equals(printerParam.deviceAddress))
						printerParam = DefaultPrinterParams.createParamForAddress(connectedAddress);
				}
				// An enter arg of 1, passed by startConnect for internal reconnects, starts
				// quietly without Connecting or Start.
				if (arg != 1) {
					setPrinterState(PrinterState.Connecting);
					notifyActionProgress(GeneralProgress.Start, connectedAddress);
				}
				return 0;
			case 2130706674:
				// Leaving the connecting family closes the link and reports Failed; after success
				// pendingCallbackR is already cleared, so the caller hears nothing extra.
				releaseTransport();
				notifyActionProgress(GeneralProgress.Failed, connectedAddress);
				return 0;
			default:
				if ((0xff00 & what) == what)
					return 2;
				// An event carrying bond or scan flags in arg drops to the reconnect wait, cancels
				// bondFsm's work and defers the event.
				if ((0xf0000 & arg) != 0) {
					mainFsm.goTo(33554432);
					bondFsm.dispatch(2);
					return 2;
				}
				return 0;
		}
	}

	private int onSppConnectingEvent(int what, Object obj) {
		switch (what) {
			case 8388608:
				if (obj instanceof BluetoothSocket) {
					try {
						// The connect thread returns the opened socket as event 8388608; if
						// wrapping it fails, the attempt goes to the reconnect wait.
						transport = new BluetoothSocketPrinter(this, (BluetoothSocket) obj);
						transport.setListener(null);
						mainFsm.goTo(270532608);
					} catch (IOException e) {
						e.printStackTrace();
						transport = null;
						mainFsm.goTo(33554432);
					}
					return 1;
				}
				return 0;
			case 2130706673:
				mainFsm.timeoutLater(10L);
				return 0;
			case 2130706674:
				mainFsm.clearTimeout();
				mainFsm.clearTimeoutLater();
				synchronized (latch) {
					workThread = null;
				}
				return 0;
			case 2130706675:
				notifyActionProgress(GeneralProgress.Timeout, connectedAddress);
				mainFsm.goTo(33554432);
				return 1;
			case 2130706676: {
				// The blocking connect runs on its own thread so the worker keeps handling
				// messages; 10 s is allowed for it.
				Thread thread = new Thread(new StartConnectingTask(this));
				synchronized (latch) {
					workThread = thread;
				}
				thread.start();

				// 配置连接超时
				mainFsm.timeout(10000L);
				return 1;
			}
			default:
				return 0;
		}
	}

	private int onBleConnectingEvent(int what, Object obj) {
		switch (what) {
			case 8388608:
				if (obj instanceof PrinterAddress) {
					// The BLE transport reports success through onStateEvent as 8388608 with the
					// address; other addresses are ignored.
					if (matchesAddress(obj)) {
						transport.setListener(null);
						mainFsm.goTo(270532608);
					}
					return 1;
				}
				return 0;
			case 2130706673:
				mainFsm.timeoutLater(10L);
				return 0;
			case 2130706674:
				mainFsm.clearTimeout();
				mainFsm.clearTimeoutLater();
				return 0;
			case 2130706675:
				notifyActionProgress(GeneralProgress.Timeout, connectedAddress);
				mainFsm.goTo(33554432);
				return 1;
			case 2130706676: {
				String macAddress = null;
				synchronized (latch) {
					PrinterAddress address = connectedAddress;
					if (address != null)
						macAddress = address.macAddress;
				}
				// connect only starts the BLE link; a false return fails the attempt right away.
				BluetoothTransport connection = new ContextPrinter(this, appContext);
				if (connection.connect(macAddress)) {
					transport = connection;
					mainFsm.timeout(10000L);
				} else {
					notifyActionProgress(GeneralProgress.Failed, connectedAddress);
					mainFsm.goTo(33554432);
				}
				return 1;
			}
			default:
				return 0;
		}
	}

	private boolean openUsbConnection() {
		UsbDeviceConnection connection = null;
		try {
			PrinterAddress address = getConnectedAddress();
			if (!PrinterAddress.isUSB(address))
				return false;
			UsbDeviceMonitor monitor = getUsbMonitor();
			if (monitor == null)
				return false;
			// Prefers the device matching the stored address, else any attached printer.
			UsbDevice device = monitor.findDevice(address.macAddress, true);
			if (device == null)
				device = monitor.findPrinter();
			if (device == null)
				return false;
			connection = UsbDeviceMonitor.openDevice(monitor.context, device);
			if (connection == null)
				return false;
			UsbTransport.Endpoints endpoints = UsbTransport.findEndpoints(device);
			// Both bulk endpoints are required; the address and parameters are rebuilt from the
			// actual device found.
			if (endpoints != null && endpoints.endpointIn != null && endpoints.endpointOut != null) {
				PrinterAddress usbAddress = new PrinterAddress(device);
				synchronized (latch) {
					connectedAddress = usbAddress;
					printerParam = DefaultPrinterParams.createParamForAddress(usbAddress);
				}
				transport = new UsbPrinterConnection(this, device, connection, endpoints);
				return true;
			}
			UsbDeviceMonitor.closeConnection(connection);
			return false;
		} catch (Throwable e) {
			// Any failure closes the half-opened connection.
			UsbDeviceMonitor.closeConnection(connection);
			UsbTransport.log.e(e.getMessage());
			return false;
		}
	}

	private void updateParamFromCapability() {
		PrinterParam param;
		synchronized (latch) {
			// pendingParam becomes a copy of the current parameters filled from capability;
			// applyPendingParam publishes it later.
			param = pendingParam = printerParam.clone();
		}
		param.attributeFlags = capability.attributeFlags;
		param.printerDPI = capability.dpi;
		param.printerWidth = capability.width;
		param.darknessCount = 10;
		param.darknessMinSuggested = 0;
		param.speedCount = 10;
		// Software flags keep only bits 0x700 of the attribute flags.
		param.softwareFlags = capability.attributeFlags & 0x700;
	}

	// 切换状态时不关闭当前连接
	private void resumeWithoutTransport(int what) {
		// Exit handlers of the connecting states close the transport, so it is hidden while the
		// state changes and put back afterwards.
		PrinterConnection transport = this.transport;
		this.transport = null;
		mainFsm.goTo(what);
		this.transport = transport;
	}

	private int onReadInfoState(int what) {
		switch (what) {
			case 268435456:
				// Capability invalid after the info reply disconnects; modelCode 0 means the
				// printer needs the full parameter read.
				if (!capability.isValid()) {
					mainFsm.goTo(16777216);
				} else if (capability.modelCode == 0) {
					mainFsm.goTo(272629760);
				} else {
					applyPendingParam();
					notifyActionProgress(GeneralProgress.Success, connectedAddress);
					resumeWithoutTransport(536936448);
				}
				return 1;
			case 2130706673:
				synchronized (latch) {
					pendingParam = printerParam.clone();
				}
				mainFsm.timeout(6000L);
				mainFsm.timeoutLater(10L);
				return 0;
			case 2130706674:
				mainFsm.clearTimeout();
				mainFsm.clearTimeoutLater();
				return 0;
			case 2130706675:
				mainFsm.goTo(16777216);
				return 1;
			case 2130706676:
				// Flags 0 sends only the info query; its long reply raises 268435456 by itself.
				if (!queueInitCommands(0))
					mainFsm.goTo(16777216);
				return 1;
			default:
				return 0;
		}
	}

	private int onReadParamState(int what) {
		switch (what) {
			case 268435456:
				// Default markers mean the printer speaks the newer protocol, so the extended info
				// is read too; otherwise the connection completes now.
				if (DataPacket.hasDefaultMarkers()) {
					mainFsm.goTo(273678336);
				} else {
					applyPendingParam();
					notifyActionProgress(GeneralProgress.Success, connectedAddress);
					resumeWithoutTransport(536936448);
				}
				return 1;
			case 2130706673:
				// CRC checking is turned back on for the parameter read.
				DataPacket.skipCrc = false;
				synchronized (latch) {
					pendingParam = printerParam.clone();
				}
				mainFsm.timeout(6000L);
				mainFsm.timeoutLater(10L);
				return 0;
			case 2130706674:
				mainFsm.clearTimeout();
				mainFsm.clearTimeoutLater();
				return 0;
			case 2130706675:
				mainFsm.goTo(16777216);
				return 1;
			case 2130706676:
				// Flags 1 sends the full parameter query batch, ending with the buffer query.
				if (!queueInitCommands(1))
					mainFsm.goTo(16777216);
				return 1;
			default:
				return 0;
		}
	}

	private int onUpdateParamEvent(int what, int arg) {
		switch (what) {
			case 2:
				// A cancel including flag 0x200, the refresh code, returns to ready.
				if ((arg & 0x200) != 0) {
					mainFsm.goTo(536936448);
					return 1;
				}
				return 0;
			case 268435456:
				applyPendingParam();
				mainFsm.goTo(536936448);
				return 1;
			case 2130706673:
				synchronized (latch) {
					pendingParam = printerParam.clone();
				}
				// Known models reread only the info block; otherwise the full set is read,
				// including the extended part (255 sets both flag bits) when default markers are
				// active.
				if (capability.modelCode != 0) {
					if (!queueInitCommands(0)) {
						mainFsm.goTo(536936448);
						return 1;
					}
				} else if (!queueInitCommands(DataPacket.hasDefaultMarkers() ? 255 : 1)) {
					mainFsm.goTo(536936448);
					return 1;
				}
				setPrinterState(PrinterState.Working);
				acquireWakeLock();
				mainFsm.timeout(5000L);
				return 0;
			case 2130706674:
				releaseWakeLock(false);
				mainFsm.clearTimeout();
				return 0;
			case 2130706675:
				mainFsm.goTo(536936448);
				return 1;
			default:
				return 0;
		}
	}

	private void reportPrintFailure(PrintFailReason reason, int what) {
		notifyActionProgress(GeneralProgress.Failed, currentJob);
		onPrintProgress(connectedAddress, currentJob, PrintProgress.Failed, reason);

		// After a failure the next state depends on the cause: disconnect or adapter off goes
		// idle, a detach waits to reconnect, anything else returns to ready.
		if (what == 8 || what == 3145728) {
			mainFsm.goTo(16777216);
		} else if (what == 9437184) {
			mainFsm.goTo(33554432);
		} else {
			mainFsm.goTo(536936448);
		}
	}

	// 根据状态值确定打印异常类型，有异常时结束打印任务
	private boolean queueStatusByte(byte status) {
		// The status is signed, so -1 from an unanswered query and values from 0x80 up count as no
		// error, like 0 to 0x0B. 0x23 maps to No_Paper, and unlisted values above 0x0B map to
		// Other.
		if (status <= 0x0B)
			return false;

		PrintFailReason reason;
		switch (status) {
			case 0x0C:
				reason = PrintFailReason.Cancelled;
				break;
			case 0x1E:
				reason = PrintFailReason.VolTooLow;
				break;
			case 0x1F:
				reason = PrintFailReason.VolTooHigh;
				break;
			case 0x20:
				reason = PrintFailReason.TphNotFound;
				break;
			case 0x21:
				reason = PrintFailReason.TphTooHot;
				break;
			case 0x22:
				reason = PrintFailReason.CoverOpened;
				break;
			case 0x23:
				reason = PrintFailReason.No_Paper;
				break;
			case 0x24:
				reason = PrintFailReason.TphOpened;
				break;
			case 0x25:
				reason = PrintFailReason.No_Ribbon;
				break;
			case 0x26:
				reason = PrintFailReason.Unmatched_Ribbon;
				break;
			case 0x27:
				reason = PrintFailReason.TphTooCold;
				break;
			case 0x28:
				reason = PrintFailReason.Usedup_Ribbon;
				break;
			case 0x29:
				reason = PrintFailReason.Usedup_Ribbon2;
				break;
			case 0x32:
				reason = PrintFailReason.LabelCanOpend;
				break;
			default:
				reason = PrintFailReason.Other;
				break;
		}

		if (reason == null)
			return false;
		reportPrintFailure(reason, 0);
		return true;
	}

	private void releaseTransport() {
		synchronized (latch) {
			PrinterConnection transport = this.transport;
			if (transport != null) {
				// The address is resolved before disconnecting, while the transport still knows
				// it.
				PrinterAddress address = findAddress((String) null, transport.getAddress());
				this.transport.disconnect();
				this.transport = null;
				// A detach event is posted so states tracking this printer can react.
				sendWhatObject(9437184, address);
			}
		}
	}

	private PrinterAddress getSelectedAddress() {
		synchronized (latch) {
			return selectedAddress;
		}
	}

	private boolean matchesAddress(Object device) {
		if (device instanceof PrinterAddress) {
			// A UsbDevice is compared through the address built from it.
			return ((PrinterAddress) device).equals(getConnectedAddress());
		} else if (device instanceof UsbDevice) {
			return new PrinterAddress((UsbDevice) device).equals(getConnectedAddress());
		} else {
			return false;
		}
	}

	private PrinterAddress getConnectedAddress() {
		synchronized (latch) {
			return connectedAddress;
		}
	}

	protected final DiscoveriedPrinter toDiscoveredPrinter(String macAddress, Integer rssi) {
		// Reuses the connected or selected address when the MAC matches, so known names are kept.
		PrinterAddress address = findAddress((String) null, macAddress);
		if (address == null)
			return null;

		if (!PrinterUtils.isShownNameValid(address.shownName))
			return null;
		if (address.addressType == AddressType.BLE && !AppUtils.supportsBle())
			return null;
		return new DiscoveriedPrinter(address, address.addressType, rssi);
	}

	protected static DiscoveriedPrinter toDiscoveredPrinter(BluetoothDevice device, Integer rssi) {
		if (!PrinterUtils.isValidDevice(device))
			return null;

		AddressType addressType = PrinterUtils.typeOf(device);
		if (addressType == null)
			return null;
		if (addressType == AddressType.BLE && !AppUtils.supportsBle())
			return null;

		String macAddress = PrinterUtils.macOf(device);
		// Reported addresses follow BLE support: with BLE off a BLE-prefixed MAC is shown as its
		// SPP twin, with BLE on an SPP-prefixed MAC as its BLE twin.
		if (StringUtils.startsWith(macAddress, bleMacPrefix)) {
			if (!isBleSupported()) {
				macAddress = sppMacPrefix + macAddress.substring(sppMacPrefix.length());
				addressType = AddressType.SPP;
			}
		} else if (StringUtils.startsWith(macAddress, sppMacPrefix) && isBleSupported()) {
			macAddress = bleMacPrefix + macAddress.substring(bleMacPrefix.length());
			addressType = AddressType.BLE;
		}

		PrinterAddress address = resolveShownName(new PrinterAddress(device.getName(), macAddress, addressType), false);
		if (address == null)
			return null;
		return new DiscoveriedPrinter(address, addressType, rssi);
	}

	private PrinterAddress findAddress(String shownName, String macAddress) {
		return findAddress(shownName, macAddress, AddressType.SPP);
	}

	private PrinterAddress findAddress(String shownName, String macAddress, AddressType addressType) {
		synchronized (latch) {
			// Returning the existing objects keeps the names learned from the printer.
			if (connectedAddress != null && connectedAddress.equals(macAddress))
				return connectedAddress;
			if (selectedAddress != null && selectedAddress.equals(macAddress))
				return selectedAddress;
		}
		return resolveShownName(new PrinterAddress(shownName, macAddress, addressType), false);
	}

	protected static PrinterAddress resolveShownName(PrinterAddress address, boolean exchange) {
		if (address == null)
			return null;
		// exchange forces the MAC-derived default name; otherwise it fills only an empty name and
		// keeps the original when no default exists.
		if (exchange || TextUtils.isEmpty(address.shownName)) {
			String shownName = PrinterUtils.defaultName(address.macAddress);
			if (!TextUtils.isEmpty(shownName))
				return new PrinterAddress(shownName, address.macAddress, address.addressType);
		}
		return address;
	}

	private boolean applyPendingParam() {
		PrinterParam oldParams, newParams;

		synchronized (latch) {
			// Nothing happens without a connected printer or when nothing changed, so listeners
			// hear only real changes.
			if (connectedAddress == null || pendingParam == null || printerParam.equals(pendingParam))
				return false;
			// 参数发生变化
			oldParams = printerParam;
			newParams = printerParam = pendingParam;
			// pendingParam becomes a copy so replies arriving later edit that copy, not the
			// published object.
			pendingParam = newParams.clone();
		}

		// Notified outside the lock so listener code cannot block caller threads waiting on latch.
		onPrinterParamChanged(connectedAddress, oldParams, newParams);
		return true;
	}

	private void parseParamPackage(DataPacket dataPackage) {
		// Packets of one byte or less carry no address record.
		if (dataPackage == null || dataPackage.payload.length <= 1)
			return;

		pendingParam.deviceAddrType = 0;

		// 每 7 字节一条地址：1 字节类型 + 6 字节 MAC
		for (int i = 0, count = dataPackage.payload.length / 7; i < count; ++i) {
			// A 14-byte payload holds two records; the first with a nonzero type and a valid MAC
			// wins.
			int type = dataPackage.payload[i * 7] & 0xFF;
			String macAddress = StringUtils.macFromBytes(dataPackage.payload, i * 7 + 1);
			if (type == 0 || !StringUtils.isMac(macAddress))
				continue;

			// The device name's kind overrides the reported type, so a name marking a BLE printer
			// always yields a BLE type.
			NameKind nameKind = PrinterUtils.typeOfName(pendingParam.deviceName);
			if (nameKind != NameKind.None) {
				AddressType addressType = AddressType.valueOf(type);
				switch (nameKind) {
					case LSPP:
					case SPP:
						if (addressType != AddressType.SPP)
							type = AddressType.SPP.value();
						break;
					case BLE:
						if (addressType != AddressType.BLE)
							type = AddressType.BLE.value();
						break;
					case Dual:
						if (addressType != AddressType.DUAL)
							type = AddressType.DUAL.value();
						break;
					default:
						break;
				}
			}

			pendingParam.deviceAddrType = type;
			// A dual-mode printer reached over Bluetooth with BLE supported stores its
			// BLE-prefixed twin.
			if (nameKind == NameKind.Dual && (transport instanceof BluetoothTransport) && isBleSupported() && StringUtils.startsWith(macAddress, sppMacPrefix)) {
				pendingParam.deviceAddress = bleMacPrefix + macAddress.substring(bleMacPrefix.length());
				return;
			}
			pendingParam.deviceAddress = macAddress;
			return;
		}
	}

	protected final void onReadPackage(PrinterConnection connection, DataPacket dataPackage) {
		// Packets from a transport already replaced are dropped; valid ones are handled on the
		// worker thread.
		if (connection == this.transport) {
			post(new ReadPacketTask(this, dataPackage));
		}
	}

	protected final void onReadDataPackage(DataPacket dataPackage) {
		DataPacket.Reader reader = dataPackage.newReader();

		switch (dataPackage.type) {
			case -128:
				// A marker reply with -127 switches to default markers.
				if (reader.readByte() == -127) {
					DataPacket.resetMarkers();
					if (log.isVerbose())
						log.i("This printer supported command package start char is " + NumberFormats.format(DataPacket.startMarker, true, ByteUtils.Separator.WithOx));
				}
				break;
			case 82:
				pendingParam.setSupportedGapTypes(reader.readUnsignedBytes());
				break;
			case 87:
				pendingParam.setSupportedMotorModes(reader.readUnsignedBytes());
				break;
			case 89:
				pendingParam.setSupportedLanguages(reader.readUnsignedBytes());
				break;
			case 117:
				pendingParam.manufacturer = reader.readString();
				break;
			case -125:
				// A single byte is the peripheral flags; a longer reply uses a leading 1 before a
				// 16-bit value.
				if (reader.remaining() == 1) {
					pendingParam.peripheralFlags = reader.readByte() & 0xFF;
				} else if (reader.readByte() == 1) {
					pendingParam.peripheralFlags = reader.readShort() & 0xFFFF;
				}
				break;
			case -124:
				pendingParam.hardwareFlags = reader.readInt();
				// Without a second int, software flags are derived as hardware bits 0x30 plus bit
				// 1.
				if (reader.remaining() >= 4) {
					pendingParam.softwareFlags = reader.readInt();
				} else {
					pendingParam.softwareFlags = pendingParam.hardwareFlags & 0x30 | 1;
				}
				break;
			case -98:
				// 授权应答
				if (activeAuthKey == null) {
					authState = 0;
				} else if (reader.readByte() == activeAuthKey[0] && reader.readByte() == activeAuthKey[1]
						&& reader.readByte() == activeAuthKey[2] && reader.readByte() == activeAuthKey[3]) {
					authState = 1;
				} else {
					authState = 2;
				}
				break;
			case -97:
				// The CRC is stored only when the first byte is 41.
				if (reader.readByte() == 41)
					pendingParam.upgradeCRC = reader.readInt();
				break;
			case 124:
				pendingParam.softwareVersion = reader.readString();
				break;
			case 125:
				parseParamPackage(dataPackage);
				break;
			case 66:
				pendingParam.gapType = reader.readByte() & 0xFF;
				break;
			case 67:
				pendingParam.printDarkness = reader.readByte() & 0xFF;
				break;
			case 68:
				pendingParam.printSpeed = reader.readByte() & 0xFF;
				break;
			case 69:
				pendingParam.gapLength = reader.readCompactShort();
				break;
			case 71:
				pendingParam.motorMode = reader.readByte() & 0xFF;
				break;
			case 72:
				pendingParam.autoPowerOffMins = reader.readCompactShort();
				break;
			case 73:
				pendingParam.language = reader.readByte() & 0xFF;
				break;
			case 112:
				lastStatus = reader.readByte();
				// Model 16 gets only the status query, so the status reply itself completes the
				// batch.
				if (capability.modelCode == 16)
					sendEmpty(268435456);
				break;
			case 113:
				// DPI and width are copied into capability so encoding uses them at once.
				pendingParam.printerDPI = reader.readShort();
				capability.dpi = pendingParam.printerDPI;
				break;
			case 114:
				pendingParam.printerWidth = reader.readShort();
				capability.width = pendingParam.printerWidth;
				break;
			// The buffer is counted in 500-byte units, so a value of 4 means 2000 bytes free.
			case 119:
				// 打印机缓冲区大小，单位为 500 字节
				writeOffset = (reader.readCompactShort() & 0xFFFF) * 500;
				// Nonzero second or third payload bytes are logged as an error report from the
				// printer.
				if (log.isErrorEnabled() && ((dataPackage.payloadLength() >= 2 && dataPackage.payload[1] != 0) || (dataPackage.payloadLength() >= 3 && dataPackage.payload[2] != 0)))
					log.e("CMD_BUFFER_SIZE with ERROR: " + ByteUtils.toHexString(dataPackage.payload));
				// This reply closes every query batch because the buffer query is always written
				// last.
				sendEmpty(268435456);
				// Returns without sending 536870912, unlike the other packet types.
				return;
			case 120:
				// More than 10 payload bytes is the long info block; shorter replies carry only
				// the device type.
				if (dataPackage.payloadLength() > 10) {
					try {
						pendingParam.deviceType = reader.readByte() & 0xFF;
						reader.readCompactShort();
						int version = reader.readByte() & 0xFF;
						if (version >= 2)
							pendingParam.attributeFlags = reader.readInt();
						else
							pendingParam.attributeFlags = reader.readShort();
						capability.attributeFlags = pendingParam.attributeFlags;
						// Attribute bit 2 selects GBK for the strings that follow, else UTF-8.
						String charset = ((pendingParam.attributeFlags & 2) != 0) ? "GBK" : "UTF-8";
						NumberFormats code = new NumberFormats(reader.readInt());
						// Hardware code is the top 16 bits and model code the next byte,
						// sign-extended; 0x00011000 gives hardware 1 and model 16.
						capability.hardwareCode = (short) (code.value >>> 16);
						capability.modelCode = (short) (byte) (code.value >>> 8);
						pendingParam.manufacturer = reader.readString(charset);
						pendingParam.deviceName = reader.readString(charset);
						pendingParam.deviceAddrType = reader.readByte();
						pendingParam.deviceAddress = StringUtils.toMac(reader.readBytes(6));
						pendingParam.printerDPI = reader.readShort() & 0xFFFF;
						capability.dpi = pendingParam.printerDPI;
						pendingParam.printerWidth = 0xFFFF & reader.readShort();
						capability.width = pendingParam.printerWidth;
						String hardwareVersion = NumberFormats.format(reader.readByte(), true);
						// The version digits are split after the first one, so "24" becomes "2.4".
						pendingParam.deviceVersion = hardwareVersion.substring(0, 1) + "." + hardwareVersion.substring(1);
						pendingParam.softwareVersion = reader.readString(charset);
						pendingParam.darknessCount = reader.readByte() & 0xFF;
						if (version >= 2) {
							pendingParam.darknessMinSuggested = reader.readByte() & 0xFF;
							pendingParam.speedCount = reader.readByte() & 0xFF;
						} else {
							pendingParam.darknessMinSuggested = 0;
							pendingParam.speedCount = 0;
						}
						// Software flags always carry 0x400, plus 0x100 when attribute bit 1 is
						// set, plus attribute bits 0xF0, which also set hardware flag 0x10.
						pendingParam.softwareFlags = 0x400 | ((1 & pendingParam.attributeFlags) != 0 ? 256 : 0);
						if ((pendingParam.attributeFlags & 0xF0) != 0) {
							pendingParam.softwareFlags |= pendingParam.attributeFlags & 0xF0;
							pendingParam.hardwareFlags |= 0x10;
						}
						// Below 96 dpi or 16 units of width the block is treated as invalid by
						// zeroing hardwareCode; a parse error does the same.
						if (pendingParam.printerDPI < 96 || pendingParam.printerWidth < 16)
							capability.hardwareCode = 0;
					} catch (Throwable e) {
						e.printStackTrace();
						capability.hardwareCode = 0;
					}
					sendEmpty(268435456);
					break;
				}
				pendingParam.deviceType = reader.readByte() & 0xFF;
				break;
			case 121:
				// Each reply of type 121 fills the next string in order: name, series name,
				// internal name.
				if (stepIndex == 1) {
					pendingParam.deviceName = reader.readString();
					// A name failing the device check triggers a disconnect; the connected address
					// still takes the reported name.
					if (!PrinterUtils.checkDeviceName(pendingParam.deviceName, "")) {
						disconnect();
					}

					// 更新连接名称
					synchronized (latch) {
						connectedAddress = new PrinterAddress(pendingParam.deviceName, connectedAddress.macAddress, connectedAddress.addressType);
					}
					stepIndex++;
				} else if (stepIndex == 2) {
					pendingParam.seriesName = reader.readString();
					pendingParam.seriesName = StringUtils.trim(pendingParam.seriesName);
					stepIndex++;
				} else if (stepIndex == 3) {
					pendingParam.devIntName = reader.readString();
					pendingParam.devIntName = StringUtils.trim(pendingParam.devIntName);
					stepIndex++;
				}
				break;
			case 122: {
				String deviceVersion = NumberFormats.format(reader.readByte(), true);
				pendingParam.deviceVersion = deviceVersion.substring(0, 1) + "." + deviceVersion.substring(1);
				break;
			}
			default:
				break;
		}
		// Each parsed packet except the buffer reply is handed to mainFsm as event 536870912.
		sendWhatObject(536870912, dataPackage);
	}

	protected final void onReadStateChange(PrinterConnection connection, String macAddress, PrinterState state) {
		// Only the current transport's state changes count, and they are handled on the worker
		// thread.
		if (connection == this.transport) {
			post(new StateChangeTask(this, macAddress, state));
		}
	}

	protected final void onStateEvent(String macAddress, PrinterState state) {
		switch (state) {
			case Disconnected:
				// Link loss becomes the detach event 9437184 and link up the attach event 8388608,
				// with the address resolved from the MAC.
				mainFsm.postEvent(9437184, findAddress((String) null, macAddress));
				break;
			case Connected:
				mainFsm.postEvent(8388608, findAddress((String) null, macAddress));
				break;
			default:
				break;
		}
	}

	private boolean writePackage(CommandSet dataPackage) {
		if (log.isVerbose())
			log.i("DzPrinter.writePackage start writeSize:" + dataPackage.size());
		// Needs a live transport; it is only called from states that have one.
		boolean result = transport.write(dataPackage.data, 0, dataPackage.size());
		if (log.isVerbose())
			log.i("DzPrinter.writePackage end " + (result ? "success" : "failed"));
		return result;
	}

	private boolean queueInitCommands(int flags) {
		CommandSet dataPackage = new CommandSet();

		// Flags 0 asks only for the info block, with no buffer query.
		if (flags == 0) {
			if (!dataPackage.add((byte) 0x78))
				return false;
			return writePackage(dataPackage);
		}

		// Flags bit 1 queries info, names, versions, DPI, width, manufacturer and every setting
		// and its options.
		if ((flags & 1) != 0) {
			// 打印机信息
			if (!dataPackage.add((byte) 0x78, (byte) 0x0))
				return false;
			if (!dataPackage.add((byte) 0x79))
				return false;
			if (!dataPackage.add((byte) 0x7A))
				return false;
			// USB 连接时分批发送
			if (transport instanceof UsbTransport) {
				// Over USB each group is written separately with a 10 ms pause instead of one
				// large write.
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			if (!dataPackage.add((byte) 0x7C))
				return false;
			if (!dataPackage.add((byte) 0x7D))
				return false;
			if (!dataPackage.add((byte) 0x71))
				return false;
			if (!dataPackage.add((byte) 0x72))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			if (!dataPackage.add((byte) 0x75))
				return false;
			// 打印浓度、速度、间隙类型
			if (!dataPackage.add((byte) 0x43))
				return false;
			if (!dataPackage.add((byte) 0x44))
				return false;
			if (!dataPackage.add((byte) 0x42))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			// 间隙长度、电机模式、自动关机、语言
			if (!dataPackage.add((byte) 0x45))
				return false;
			if (!dataPackage.add((byte) 0x47))
				return false;
			if (!dataPackage.add((byte) 0x48))
				return false;
			if (!dataPackage.add((byte) 0x49))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			// 支持的间隙类型、电机模式、语言
			if (!dataPackage.add((byte) 0x52))
				return false;
			if (!dataPackage.add((byte) 0x57))
				return false;
			if (!dataPackage.add((byte) 0x59))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}
		}

		if ((flags & 2) != 0) {
			// Flags bit 2 asks for the series and internal names, answered as further 121 replies.
			if (!dataPackage.add((byte) 0x79, (byte) 'S'))
				return false;
			if (!dataPackage.add((byte) 0x79, (byte) 'D'))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			if (!dataPackage.add((byte) -0x80, (byte) 0x7F))
				return false;
			if (!dataPackage.add((byte) -0x7D, (byte) 0x01, (byte) 0))
				return false;
			if (!dataPackage.add((byte) -0x7C, (byte) 0))
				return false;
			if (!dataPackage.add((byte) -0x61, (byte) 0x29, (byte) 'D'))
				return false;
			if (transport instanceof UsbTransport) {
				if (!writePackage(dataPackage))
					return false;
				dataPackage = new CommandSet();
				AppUtils.sleep(10L);
			}

			if (!dataPackage.add((byte) -0x80, (byte) 0))
				return false;
		}

		// 读取缓冲区大小
		if (!dataPackage.add((byte) 0x77))
			return false;

		// stepIndex is set to the first 121 reply the batch will produce, so names land in the
		// right fields.
		if ((flags & 1) != 0)
			stepIndex = 1;
		else if ((flags & 2) != 0)
			stepIndex = 2;
		else
			stepIndex = 0;
		return writePackage(dataPackage);
	}

	private boolean queueReadStatus(boolean readFlag) {
		// queueReadStatus builds the status query sent before and during jobs.
		lastStatus = (byte) 0xFF; // 确保旧状态不会生效
		authState = 0;

		CommandSet dataPackage = new CommandSet();
		// The status query always comes first.
		if (!dataPackage.add((byte) 0x70))
			return false;
		// Model 16 gets only the status query. Model 303 sends nothing, reports status 0 and
		// raises the reply-complete event itself.
		switch (capability.modelCode) {
			case 0x0010:
				break;
			// Model 303 sends nothing and raises the reply event itself, so printing never waits
			// on it.
			case 0x012F:
				lastStatus = 0;
				sendEmpty(268435456);
				return true;
			default:
				if (!dataPackage.add((byte) -0x80, (byte) 0x7F))
					return false;
				if (!dataPackage.add((byte) -0x7D, (byte) 0x01, (byte) 0))
					return false;
				if (!dataPackage.add((byte) -0x7C, (byte) 0))
					return false;
				if (!dataPackage.add((byte) -0x80, (byte) 0))
					return false;

				// 打印机授权验证
				if (authKey != null && (SystemClock.uptimeMillis() & 0x0FL) <= 6L && StringUtils.compareVersion(printerParam.softwareVersion, "20180803") > 0) {
					synchronized (DzPrinter.class) {
						if (!dataPackage.add((byte) -0x62, authKey))
							return false;
						activeAuthKey = authKeyAlt;
						authState = 9;
					}
				}

				// The buffer query goes last so its reply closes the batch and updates
				// writeOffset.
				if (!dataPackage.add((byte) 0x77))
					return false;
				break;
		}
		return writePackage(dataPackage);
	}

	/**
	 * 配对与扫描状态机事件处理。
	 */
	protected final int dispatchSubEvent(int state, int what, int arg, Object obj) {
		switch (state) {
			// Idle: bond requests go to the enable state with the bond state as target, scans with
			// the scan state as target; enter replays deferred bond and scan messages after 10 ms.
			case 16777216: // 空闲
				switch (what) {
					case 65536:
						if (obj instanceof BondRequest) {
							bondRequest = (BondRequest) obj;
							bondFsm.goTo(33554432, 50331648);
							return 1;
						}
						return 4;
					case 131072:
						discoveryFlags = arg;
						pendingCallback = (IActionCallback) obj;
						bondFsm.goTo(33554432, 134217728);
						return 1;
					case 2130706673:
						bondRequest = null;
						bondFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						bondFsm.clearTimeoutLater();
						return 0;
					case 2130706676:
						removePendingMessages(983040, false);
						return 1;
					default:
						return 0;
				}
			case 33554432: // 打开蓝牙
				switch (what) {
					case 2:
						// Enabling for the machine's own sake (extra 33554432) ends Cancelled on
						// cancel; otherwise the target state decides.
						if (33554432 == bondFsm.extra) {
							bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
							return 1;
						}
						return dispatchSubEvent(bondFsm.extra, what, arg, obj);
					case 2097152:
						// Adapter on: an enable-only goal ends with Success, a bond or scan goal
						// moves to its state.
						if (33554432 == bondFsm.extra)
							bondFsm.goTo(16777216, 1, GeneralProgress.Success);
						else
							bondFsm.goTo(bondFsm.extra);
						return 1;
					case 2130706673:
						// extra keeps the target state for the whole enable step.
						bondFsm.extra = arg;
						bondFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						bondFsm.clearTimeout();
						bondFsm.clearTimeoutLater();
						// On leaving with a result, an enable-only goal reports to mainFsm through
						// 5242880; otherwise the target state's exit reports, so bond and scan
						// callers still hear the outcome.
						if (obj instanceof GeneralProgress) {
							if (33554432 == bondFsm.extra) {
								mainFsm.sendEvent(5242880, arg, obj);
								return 0;
							}
							dispatchSubEvent(bondFsm.extra, 2130706674, arg, obj);
						}
						return 0;
					case 2130706675:
						bondFsm.goTo(16777216, 0, GeneralProgress.Timeout);
						return 1;
					case 2130706676: {
						BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
						if (adapter != null) {
							stopScan();
							// Any scan is stopped first, since bonding and discovery interfere. An
							// adapter already on skips waiting (Success2).
							if (adapter.isEnabled()) {
								if (33554432 == bondFsm.extra) {
									bondFsm.goTo(16777216, 1, GeneralProgress.Success2);
									return 1;
								}
								bondFsm.goTo(bondFsm.extra);
								return 1;
							}
							// Turning the adapter on is given 15 s before Timeout.
							if (adapter.enable()) {
								bondFsm.timeout(15000L);
								return 1;
							}
						}
						bondFsm.goTo(16777216, 0, GeneralProgress.Failed);
						return 1;
					}
					default:
						if ((what & 0xf0000) == what) {
							if (33554432 == bondFsm.extra) {
								bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
								return 1;
							}
							return dispatchSubEvent(bondFsm.extra, what, arg, obj);
						}
						return 0;
				}
			case 50331648: // 配对
				switch (what) {
					case 2:
						if ((0x10000 & arg) == 0)
							return 0;
						bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
						return 1;
					case 65536:
						// A repeated request for the same address is absorbed; a different address
						// cancels this bond and defers the new one.
						if (obj instanceof BondRequest) {
							if (((BondRequest) obj).address.equals(bondRequest.address))
								return 1;
							bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
							return 2;
						}
						return 4;
					case 1048576:
						return 1;
					case 3145728:
						bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
						return 1;
					// Bonding progress for this device is claimed and needs no action.
					case 4194304: {
						if (!(obj instanceof BluetoothDevice))
							return 0;
						BluetoothDevice device = (BluetoothDevice) obj;
						if (!bondRequest.address.equals(device.getAddress()))
							return 0;
						return 1;
					}
					// Bonded: BondRequestTask runs after 100 ms.
					case 5242880:
						if (obj instanceof BluetoothDevice) {
							BluetoothDevice device = (BluetoothDevice) obj;
							if (bondRequest.address.equals(device.getAddress())) {
								postDelayed(new BondRequestTask(this), 100L);
								return 1;
							}
						}
						return 0;
					case 6291456:
						if (obj instanceof BluetoothDevice) {
							BluetoothDevice device = (BluetoothDevice) obj;
							if (bondRequest.address.equals(device.getAddress())) {
								GeneralProgress progress = GeneralProgress.Failed;
								// Reasons 1, 2, 3 and 8 count as Cancelled, 4, 6 and 7 as Timeout,
								// any other as Failed.
								switch (arg) {
									case 1:
									case 2:
									case 3:
									case 8:
										progress = GeneralProgress.Cancelled;
										break;
									case 4:
									case 6:
									case 7:
										progress = GeneralProgress.Timeout;
										break;
									default:
										break;
								}
								bondFsm.goTo(16777216, 0, progress);
								return 1;
							}
						}
						return 0;
					// A pairing prompt for this device is answered 100 ms later by BondDeviceTask.
					case 7340032:
						if (obj instanceof BluetoothDevice) {
							BluetoothDevice device = (BluetoothDevice) obj;
							if (bondRequest.address.equals(device.getAddress())) {
								postDelayed(new BondDeviceTask(this, device), 100L);
								return 1;
							}
						}
						return 0;
					case 2130706673:
						bondFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						bondFsm.clearTimeout();
						bondFsm.clearTimeoutLater();
						// Leaving with a result tells the app and mainFsm's pairing state.
						if (obj instanceof GeneralProgress) {
							GeneralProgress progress = (GeneralProgress) obj;
							onBondProgress(bondRequest.address, progress);
							mainFsm.sendEvent(5242880, arg, obj);
						}
						return 0;
					case 2130706675:
						bondFsm.goTo(16777216, 0, GeneralProgress.Timeout);
						return 1;
					// Already bonding waits up to 60 s and already bonded finishes as Success2;
					// otherwise the PIN is set if one is known and a bond is started.
					case 2130706676: {
						BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
						if (adapter != null) {
							BluetoothDevice device = PrinterUtils.getRemoteDevice(adapter, bondRequest.address.macAddress);
							if (device != null) {
								int bondState = device.getBondState();
								if (bondState == 11) {
									bondFsm.timeout(60000L);
									return 1;
								}
								if (bondState == 12) {
									bondFsm.goTo(16777216, 1, GeneralProgress.Success2);
									return 1;
								}
								if (!TextUtils.isEmpty(bondRequest.pairingCode))
									PrinterUtils.setPin(device, bondRequest.pairingCode);
								if (PrinterUtils.createBond(device)) {
									onBondProgress(bondRequest.address, GeneralProgress.Start);
									bondFsm.timeout(60000L);
									return 1;
								}
							}
						}
						bondFsm.goTo(16777216, 0, GeneralProgress.Failed);
						return 1;
					}
					default:
						if ((what & 0xf0000) == what) {
							bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
							return 2;
						}
						return 0;
				}
			case 134217728: // 扫描设备
				switch (what) {
					case 2:
						if ((0x60000 & arg) == 0)
							return 0;
						bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
						return 1;
					case 131072:
						return 1;
					case 3145728:
						bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
						return 1;
					case 2130706673:
						// The scan callback becomes the active one, and any old scan is stopped
						// first.
						pendingCallbackR = pendingCallback;
						pendingCallback = null;
						stopScan();
						bondFsm.timeoutLater(10L);
						return 0;
					case 2130706674:
						bondFsm.clearTimeout();
						bondFsm.clearTimeoutLater();
						pendingCallbackR = null;
						stopScan();
						if (obj instanceof GeneralProgress) {
							GeneralProgress progress = (GeneralProgress) obj;
							onDeviceDiscovery(progress, null);
							notifyActionProgress(progress, null);
						}
						return 0;
					case 2130706675:
						bondFsm.goTo(16777216, 0, GeneralProgress.Timeout);
						return 1;
					case 2130706676:
						// A scan runs for 60 s unless cancelled; if neither kind could start it
						// ends Failed.
						if (startScan()) {
							onDeviceDiscovery(GeneralProgress.Start, null);
							notifyActionProgress(GeneralProgress.Start, null);
							bondFsm.timeout(60000L);
						} else {
							bondFsm.goTo(16777216, 0, GeneralProgress.Failed);
						}
						return 1;
					default:
						if ((what & 0xf0000) == what) {
							bondFsm.goTo(16777216, 0, GeneralProgress.Cancelled);
							return 2;
						}
						return 0;
				}
			default:
				return 0;
		}
	}

	public static Integer getRssi(Intent intent) {
		try {
			// An absent RSSI extra reads as 0, and any non-negative value yields null, as does a
			// missing extras bundle.
			short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
			if (rssi >= 0)
				return null;
			return (int) rssi;
		} catch (Throwable e) {
			return null;
		}
	}

	private boolean startScan() {
		boolean started = false;
		// BLE and classic scans start independently; success of either counts as started.
		if ((discoveryFlags & 2) != 0) {
			try {
				leScanCallback = new BleScanCallback(this);
				if (BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback)) {
					PrinterConnection connection = transport;
					if (connection instanceof PrinterConnection.ResponseListener) {
						((PrinterConnection.ResponseListener) connection).onConfirm(true);
					}
					started = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Found devices and name changes reach SppDiscoveryReceiver; registration happens before
		// startDiscovery so no result is missed.
		if ((discoveryFlags & 1) != 0) {
			try {
				discoveryReceiver = new SppDiscoveryReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
				Config.registerReceiver(appContext, discoveryReceiver, filter);
				if (BluetoothAdapter.getDefaultAdapter().startDiscovery())
					started = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return started;
	}

	private void stopScan() {
		// Both scans are stopped and the receiver unregistered; safe to call when nothing runs.
		if (leScanCallback != null) {
			PrinterConnection connection = transport;
			if (connection instanceof PrinterConnection.ResponseListener) {
				((PrinterConnection.ResponseListener) connection).onConfirm(false);
			}
			try {
				if (leScanCallback != null)
					BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			leScanCallback = null;
		}

		BroadcastReceiver receiver = discoveryReceiver;
		if (receiver != null) {
			Config.unregisterReceiver(appContext, receiver);
			discoveryReceiver = null;
		}

		PrinterUtils.reset();
	}

	private boolean isBondingConnectedAddress() {
		synchronized (latch) {
			// Used when leaving the pairing state to stop bondFsm only if it works for this
			// printer.
			if (connectedAddress == null || bondRequest == null)
				return false;
			return connectedAddress.equals(bondRequest.address);
		}
	}

	private boolean hasUnlimitedBuffer() {
		// Without a transport or parameters the buffer is treated as limited.
		PrinterConnection connection = transport;
		if (connection != null) {
			PrinterParam param = printerParam;
			if (param != null)
				return connection.isBufferUnlimited(param);
		}
		return false;
	}

	@Override
	public final boolean isRunning() {
		synchronized (latch) {
			// Running means init set a context and the worker has a handler; onFinish clears the
			// context.
			return appContext != null && handler != null;
		}
	}

	private void acquireWakeLock() {
		synchronized (latch) {
			// The lock is created on the first job; a later job only cancels a pending release.
			if (wakeLock == null) {
				try {
					PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
					// Keeps the screen bright during the job and lit for a moment after release.
					wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, log.tag);
					wakeLock.acquire();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (wakeLockRelease != null) {
				this.removeCallback(wakeLockRelease);
				wakeLockRelease = null;
			}
		}
	}

	private void releaseWakeLockLater() {
		releaseWakeLock(false);
	}

	/**
	 * Immediate release frees the lock now; otherwise a release is scheduled 15 s later, replacing
	 * any pending one.
	 */
	protected final void releaseWakeLock(boolean immediately) {
		synchronized (latch) {
			if (wakeLock != null) {
				if (wakeLockRelease != null)
					this.removeCallback(wakeLockRelease);
				if (immediately) {
					wakeLock.release();
					wakeLock = null;
					wakeLockRelease = null;
				} else {
					if (wakeLockRelease == null)
						wakeLockRelease = new PrinterHandlerRelease(this);
					this.postDelayed(wakeLockRelease, 15000L);
				}
			}
		}
	}

	/**
	 * Start and Info keep the callback; the first other progress is the final one and clears it,
	 * so a later Failed on exit is not delivered twice.
	 */
	protected final void notifyActionProgress(GeneralProgress progress, Object extra) {
		IActionCallback actionCallback = pendingCallbackR;
		if (actionCallback != null) {
			// 进度回调，结束类进度之后不再回调
			actionCallback.onProgress(progress, extra);
			switch (progress) {
				case Start:
				case Info:
					break;
				default:
					pendingCallbackR = null;
					break;
			}
		}
	}

	// Update the connection state.
	private void setPrinterState(PrinterState printerState) {
		// The address is captured under the lock but listeners are called outside it.
		PrinterAddress address = null;
		synchronized (latch) {
			PrinterState oldState = this.printerState;
			// Connected2 stores Connected and always notifies, even when already connected.
			if (printerState == PrinterState.Connected2) {
				this.printerState = PrinterState.Connected;
				address = connectedAddress;
			} else if (this.printerState != printerState) {
				this.printerState = printerState;
				address = connectedAddress;
			}

			// Plain callbacks are notified only when the state group changes; IDzPrinterCallback2
			// listeners hear every change.
			if (!(callback instanceof IDzPrinterCallback2) && oldState.group() == printerState.group())
				return;
		}

		if (address != null)
			onStateChange(address, printerState);
	}

	/**
	 * Replays deferred messages whose code hits the mask: only the first when all is false, every
	 * one in order when true. Returns the count, so callers learn whether anything was waiting.
	 */
	private int removePendingMessages(int mask, boolean all) {
		ArrayList<Message> messages = this.pendingMessages;
		int count = 0;
		if (messages == null)
			return 0;

		if (!all) {
			Message found = null;
			for (Message message : messages) {
				if ((message.what & mask) != 0) {
					found = message;
					break;
				}
			}
			if (found != null) {
				pendingMessages.remove(found);
				sendMessage(found);
				count = 1;
			}
		} else {
			// Oldest first, so deferred jobs keep their order.
			for (int i = 0; i < messages.size(); i++) {
				Message message = pendingMessages.get(i);
				if ((message.what & mask) != 0) {
					pendingMessages.remove(i--);
					sendMessage(message);
					count++;
				}
			}
		}

		if (pendingMessages.size() <= 0)
			pendingMessages = null;
		return count;
	}

	/**
	 * Walks backwards so removals do not shift unread entries; each removed message is reported
	 * through cancelMessage.
	 */
	private void cancelPendingMessages(int mask, GeneralProgress progress) {
		ArrayList<Message> messages = this.pendingMessages;
		if (messages == null)
			return;

		for (int i = messages.size() - 1; i >= 0; i--) {
			Message message = pendingMessages.get(i);
			if ((message.what & mask) != 0) {
				pendingMessages.remove(i);
				cancelMessage(message, progress);
			}
		}

		if (pendingMessages.size() <= 0)
			pendingMessages = null;
	}

	protected static void prepare() {
	}

	protected static int getOptions() {
		return 0;
	}
}
