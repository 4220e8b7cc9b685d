/*
 * Wraps one adapter and one callback, tracking whether an LE scan is running so that repeated
 * start or stop calls do nothing.
 */
package com.lorvomex.bluetooth.ble.service;

import android.bluetooth.BluetoothAdapter;

/**
 * Runs the adapter's LE scan, handing each result to the callback.
 */
public class BleScanner {
	private final BluetoothAdapter adapter;
	private final BluetoothAdapter.LeScanCallback callback;
	private boolean scanning = false;

	public BleScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
		this.adapter = adapter;
		this.callback = callback;
	}

	public boolean isScanning() {
		return scanning;
	}

	public void startScanning() {
		if (scanning || adapter == null) return;
		// startLeScan reports whether the scan began, so a failed start leaves scanning false and
		// a later call tries again.
		scanning = adapter.startLeScan(callback);
	}

	public void stopScanning() {
		if (!scanning) return;
		adapter.stopLeScan(callback);
		scanning = false;
	}
}
