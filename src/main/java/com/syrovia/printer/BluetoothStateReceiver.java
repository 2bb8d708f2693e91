/*
 * Passes Bluetooth adapter state, bond state and pairing request broadcasts to the printer after
 * logging them. Adapter states other than off are forwarded. STATE_OFF is only logged, and any
 * state value not listed, including the -1 used when the extra is missing, is ignored.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>初始化蓝牙后接收蓝牙状态改变消息<p>
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
	private DzPrinter printer;

	BluetoothStateReceiver(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {//蓝牙状态改变
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);//获取蓝牙当前状态
			switch (state) {
				case BluetoothAdapter.STATE_OFF: //BluetoothAdapter.STATE_OFF
					DzPrinter.log.info("BluetoothAdapter.STATE_OFF");
					break;

				case BluetoothAdapter.STATE_ON://BluetoothAdapter.STATE_ON
					DzPrinter.log.info("BluetoothAdapter.STATE_ON");
					printer.onAdapterStateChange(state);
					break;

				case BluetoothAdapter.STATE_TURNING_OFF://BluetoothAdapter.STATE_TURNING_OFF
					DzPrinter.log.info("BluetoothAdapter.STATE_TURNING_OFF");
					printer.onAdapterStateChange(state);
					break;

				case BluetoothAdapter.STATE_TURNING_ON://BluetoothAdapter.STATE_TURNING_ON
					DzPrinter.log.info("BluetoothAdapter.STATE_TURNING_ON");
					printer.onAdapterStateChange(state);
					break;
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//下面处理的是蓝牙配对状态改变
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
			// The reason extra is read by its raw key string and defaults to -1 when absent.
			int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
			// Only the three bond states are forwarded, each with the device and reason. Any other
			// value falls through with nothing sent or logged.
			switch (state) {
				case BluetoothDevice.BOND_NONE: //BluetoothDevice.BOND_NONE
					DzPrinter.log.info("BluetoothDevice.BOND_NONE " + device.toString());
					printer.onBondStateChange(device, state, reason);
					break;

				case BluetoothDevice.BOND_BONDED:
					DzPrinter.log.info("BluetoothDevice.BOND_BONDED " + device.toString());
					printer.onBondStateChange(device, state, reason);
					break;

				case BluetoothDevice.BOND_BONDING:
					DzPrinter.log.info("BluetoothDevice.BOND_BONDING " + device.toString());
					printer.onBondStateChange(device, state, reason);
					break;
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {//请求输入配对码
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			DzPrinter.log.info("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());
			// A pairing request goes through the same bond callback, marked by state 10000 and
			// reason -1, so the printer needs no separate method for it.
			printer.onBondStateChange(device, 10000, -1);//特殊处理成某个int值的状态信息
		}
	}
}
