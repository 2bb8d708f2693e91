/*
 * Exposes JS-callable methods that let a uni-app page drive a Bluetooth printer: check the
 * adapter, reconnect to a saved address, report connection state, open a device-picker dialog,
 * print templates and disconnect. The connected printer, its state, device and dialog are shared
 * through the MyBluetooth singleton, so every method reads the printer from there and not from
 * this instance. Reconnecting is asynchronous: afreshConBT opens the connection with
 * bluetoothHandler attached, the printer posts status codes to that handler, and the handler fills
 * responseEntity and forwards it through callBack to the JS callback. BTprint maps its JSON into a
 * PrintConfigBean and runs the print job on a thread pool, which replies when done.
 */
package com.veltavo.zlbluetooth.pluginmain;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.zlport.PrintConfigBean;
import com.ixletro.zlport.ResponseEntity;
import com.ixletro.zlport.util.PrintUtils;
import com.ixletro.zlport.util.ThreadPoolExeManager;
import com.purong.BluetoothPrinter;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.compose.MyDialog;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.Set;

public class ZLBluetoothModule extends UniDestroyableModule {
	/**
	 * Printer built by the latest afreshConBT; the handler copies it into MyBluetooth only once it
	 * reports a successful connection.
	 */
	private BluetoothPrinter printer;
	private ResponseEntity responseEntity;
	private final String TAG = getClass().getSimpleName();
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this module, so
	 * status messages are handled there.
	 */
	public Handler bluetoothHandler;  //返回自定义回调用的
	//用于写入数据的类
	public PrintUtils printUtils;
	/**
	 * Set by afreshConBT and invoked from bluetoothHandler; it must be assigned before a status
	 * message of 101, 102 or 103 arrives.
	 */
	public ModelCallBack callBack;
	private SharedPreferences sp;//本地sp存储蓝牙地址

	public ZLBluetoothModule() {
		//创建回调
		bluetoothHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v(TAG, "msg.what is : " + msg.what);
				// Code 100 is only logged; 101 replies 200, while 102 (timeout) and 103
				// (disconnect) both reply 401 with different messages.
				switch (msg.what) {
					case 100:
						Log.v(TAG, "连接蓝牙中");
						break;
					case 101:
						Log.v(TAG, "连接成功");
						// Publishes the printer and its live connected flag so getBTState, BTprint
						// and closeBT can see it.
						MyBluetooth.getInstance().setPrinter(printer);
						MyBluetooth.getInstance().setPrinterState(printer.isConnected());
						responseEntity.setCode(200);
						responseEntity.setMsg("连接成功");
						callBack.result(responseEntity);
						break;
					case 102:
						Log.v(TAG, "连接超时");
						responseEntity.setCode(401);
						responseEntity.setMsg("连接超时");
						callBack.result(responseEntity);

						break;
					case 103:
						Log.v(TAG, "断开连接");
						responseEntity.setCode(401);
						responseEntity.setMsg("断开连接");
						callBack.result(responseEntity);
						break;
				}
			}

		};

	}

	/**
	 * 打印机回调的类
	 */
	interface ModelCallBack {
		void result(ResponseEntity responseEntity);
	}

	/**
	 * 测试
	 *
	 * @param text
	 */
	@UniJSMethod
	public void println(String text) {
		Log.i(TAG, text);
		Toast.makeText(mWXSDKInstance.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 断开蓝牙连接
	 */
	@UniJSMethod
	public void closeBT(UniJSCallback callback) {
		Log.i(TAG, "断开蓝牙");
		JSONObject jsonObject = new JSONObject();
		if (MyBluetooth.getInstance().getPrinter() != null) {
			MyBluetooth.getInstance().getPrinter().closeConnection();
			// State is read after closing, then the printer is cleared, so later calls treat the
			// module as unconnected.
			MyBluetooth.getInstance().setPrinterState(MyBluetooth.getInstance().getPrinter().isConnected());
			MyBluetooth.getInstance().setPrinter(null);
			jsonObject.put("code", 200);
			jsonObject.put("msg", "已断开");
			callback.invoke(jsonObject);
		} else {
			jsonObject.put("code", 401);
			jsonObject.put("msg", "请先设置蓝牙");
			callback.invoke(jsonObject);
		}
	}

	/**
	 * 重新连接设备蓝牙
	 * 直接返回json对象,不处理数据
	 */
	@UniJSMethod
	public void afreshConBT(UniJSCallback jsCallback) {
		Log.v(TAG, "重连设备");
		// A fresh entity for each reconnect, filled later by the handler.
		responseEntity = new ResponseEntity();
		JSONObject jsonObject = new JSONObject();
		//判断蓝牙是否开启
		if (!bluetoothAdapter.isEnabled()) {
			jsonObject.put("code", 401);
			jsonObject.put("msg", "请打开蓝牙");
			jsCallback.invoke(jsonObject);
			return;
		}
		//判断蓝牙是否在链接中
		if (MyBluetooth.getInstance().getPrinter() != null && MyBluetooth.getInstance().getPrinter().isConnected()) {
			jsonObject.put("code", 401);
			jsonObject.put("msg", "已有设备连接");
			jsCallback.invoke(jsonObject);
			return;
		}
		//链接蓝牙地址
		sp = ((Activity) mWXSDKInstance.getContext()).getPreferences(Context.MODE_PRIVATE);
		String BT_Address = sp.getString("BTAddress", "");
		// An address that is blank or only whitespace counts as never set.
		if (BT_Address != null && !("".equals(BT_Address.trim()))) {
			// Returns null when no bonded device has this address.
			BluetoothDevice device = setBluetoothDevice(BT_Address);
			//打印机赋值
			printer = new BluetoothPrinter(device);
			printer.setAutoReceiveData(true);    //自动接收数据
			printer.setHandler(bluetoothHandler);
			// The result arrives later through bluetoothHandler, so jsCallback is not invoked on
			// this path directly.
			printer.openConnection();
			MyBluetooth.getInstance().setDevice(device);
			//设置自定义打印机接口
			callBack = new ModelCallBack() {
				@Override
				public void result(ResponseEntity responseEntity) {
					jsonObject.put("code", responseEntity.getCode());
					jsonObject.put("msg", responseEntity.getMsg());
					jsCallback.invoke(jsonObject);
				}
			};
		} else {
			//未设置过蓝牙
			jsonObject.put("code", 401);
			jsonObject.put("msg", "请设置蓝牙");
			jsCallback.invoke(jsonObject);
		}


	}

	/**
	 * 打印机连接状态
	 */
	@UniJSMethod
	public void getBTState(UniJSCallback callback) {
		Log.i(TAG, "获取蓝牙打印机连接状态");
		JSONObject jsonObject = new JSONObject();
		if (bluetoothAdapter.isEnabled()) {
			if (MyBluetooth.getInstance().getPrinter() != null) {
				if (MyBluetooth.getInstance().getPrinter().isConnected()) {
					jsonObject.put("state", true);
				} else {
					jsonObject.put("state", false);
				}
			} else {
				jsonObject.put("state", false);
			}
		} else {
			// When the adapter is off, the reply carries code and msg but no state key.
			jsonObject.put("code", 401);
			jsonObject.put("msg", "请打开蓝牙");
			callback.invoke(jsonObject);
			return;
		}
		callback.invoke(jsonObject);
	}

	/**
	 * 唤起对话框,必须在主线程里面 关键字uiThread = true
	 */
	@UniJSMethod(uiThread = true)
	public void BTsetting(UniJSCallback jsCallback) {
		Log.v(TAG, "蓝牙设置");
		JSONObject jsonObject = new JSONObject();
		MyDialog myDialog = MyBluetooth.getInstance().getMyDialog();
		// Not cancelable, so the dialog stays open until it reports through its callback.
		myDialog.setCancelable(false);
		if (!bluetoothAdapter.isEnabled()) {
			jsonObject.put("code", 401);
			jsonObject.put("msg", "请打开蓝牙");
			jsCallback.invoke(jsonObject);
			return;
		}
		// Showing the dialog needs an Activity's FragmentManager; for any other context only a
		// toast is shown and jsCallback is never invoked.
		if (mWXSDKInstance.getContext() instanceof Activity) {
			myDialog.show(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "MyDialog");
			myDialog.setCallBack(new MyDialog.MyDialogCallBack() {
				@Override
				public void result(ResponseEntity responseEntity) {
					jsonObject.put("code", responseEntity.getCode());
					jsonObject.put("msg", responseEntity.getMsg());
					jsCallback.invoke(jsonObject);

				}
			});
		} else {
			Toast.makeText(mWXSDKInstance.getContext(), "转换失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 蓝牙打印
	 */
	@UniJSMethod()
	public synchronized void BTprint(JSONObject jsonObject, UniJSCallback callback) {
		Log.v(TAG, "蓝牙打印" + jsonObject);
		printUtils = new PrintUtils();//初始化printUtils
		Log.v(TAG, "PrintUtils 初始化成功" + MyBluetooth.getInstance().getPrinter());
		JSONObject temp = new JSONObject();
		if (!bluetoothAdapter.isEnabled()) {
			temp.put("code", 401);
			temp.put("msg", "请打开蓝牙");
			callback.invoke(temp);
			return;
		}
		// Only the presence of a printer is checked here, not whether it is still connected; 404
		// separates this case from the 401 for a disabled adapter.
		if (MyBluetooth.getInstance().getPrinter() == null) {
			temp.put("code", 404);
			temp.put("msg", "打印失败，请连接蓝牙打印机后打印");
			callback.invoke(temp);
			return;
		}
		// Round-trips through a string so fastjson can bind the fields into the bean.
		PrintConfigBean configBean = JSON.parseObject(jsonObject.toString(), PrintConfigBean.class);
		Log.v(TAG, "开始打印模板:" + configBean.toString());
		ThreadPoolExeManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The printer is read from the singleton when the task runs, not when it is
				// submitted. A printNumber that is not an integer makes Integer.parseInt throw
				// inside the task before printModel runs, so the callback is not invoked.
				printUtils.printModel(configBean.getTemplates(),
						MyBluetooth.getInstance().getPrinter(),
						PrintUtils.StringToInt(configBean.getTailline()),
						configBean.getPageWidth(),
						configBean.getCutEsc(),
						Integer.parseInt(configBean.getPrintNumber()), new PrintUtils.PrintModelCallBack() {
							@Override
							public void result(ResponseEntity responseEntity) {
								temp.put("code", responseEntity.getCode());
								temp.put("msg", responseEntity.getMsg());
								callback.invoke(temp);
							}
						});


			}
		});

	}

	@Override
	public void destroy() {
		Log.d(TAG, "destroy...");
		UniLogUtils.d(TAG, "destroy...");
	}

	/**
	 * 动态配置蓝牙设备,参数只能是MAC地址
	 */
	public BluetoothDevice setBluetoothDevice(String MACAddress) {
		// Only bonded devices are searched, and the match uses exact string equality on
		// getAddress, so the stored address must have the same format and case; the first match is
		// returned, otherwise null.
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

		BluetoothDevice bluetoothDevice = null;

		Log.i(TAG, "已配对蓝牙设备数量:" + bondedDevices.size());

		for (BluetoothDevice bd : bondedDevices) {
			Log.i(TAG, "name:" + bd.getName() + "<===>" + bd.getAddress());
			if (bd.getAddress().equals(MACAddress)) {
				bluetoothDevice = bd;
				break;
			}
		}
		//如果以上都没有找到
		return bluetoothDevice;
	}
}
