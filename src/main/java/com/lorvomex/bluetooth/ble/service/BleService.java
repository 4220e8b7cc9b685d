/*
 * Bound service holding one GATT connection: connect opens it with the shared executor as
 * callback, the executor broadcasts connection, discovery and data events, and enableSensor,
 * updateSensor and readSensor queue a sensor's actions and start the queue. Clients bind through
 * LocalBinder, call initialize before connect, and wait for ACTION_GATT_SERVICES_DISCOVERED before
 * using a sensor, because each action looks its characteristic up in the discovered services.
 */
package com.lorvomex.bluetooth.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;

import java.util.Collections;
import java.util.List;

/**
 * Holds the GATT link to a BLE lamp, runs the sensor's actions on it and broadcasts its events.
 */
public class BleService extends Service {
	private static final String TAG = "BleService";

	public static final String ACTION_GATT_CONNECTED = "com.lorvomex.bluetooth.ble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.lorvomex.bluetooth.ble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.lorvomex.bluetooth.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.lorvomex.bluetooth.ble.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.lorvomex.bluetooth.ble.EXTRA_DATA";
	public static final String EXTRA_TEXT = "com.lorvomex.bluetooth.ble.EXTRA_TEXT";

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private TiSensor<?> sensor;

	/**
	 * Extends the queue runner, so the same callback both advances queued actions and turns GATT
	 * events into broadcasts.
	 */
	private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts as soon as the link is up; its result comes back in
				// onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) dataAvailable(c);
			// The value is broadcast first, then super starts the next queued action;
			// notifications in onCharacteristicChanged do not call super because they answer no
			// queued action.
			super.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			dataAvailable(c);
		}
	};

	private void dataAvailable(BluetoothGattCharacteristic c) {
		// Read once into a local because enableSensor may replace the field; values from any other
		// service are ignored.
		TiSensor<?> s = sensor;
		if (s == null || !c.getService().getUuid().toString().equals(s.getServiceUUID())) return;
		Object data = s.parse(c);
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		// EXTRA_DATA is added only when parse yields a byte array, while EXTRA_TEXT is always
		// added from getDataString, which is called after parse.
		if (data instanceof byte[]) intent.putExtra(EXTRA_DATA, (byte[]) data);
		intent.putExtra(EXTRA_TEXT, s.getDataString());
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null;
	}

	public boolean connect(String address) {
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "cannot connect to " + address);
			return false;
		}
		// Drops any earlier connection and every queued action before opening the new one; true
		// only means connectGatt returned a handle, and the link itself is reported later by
		// ACTION_GATT_CONNECTED.
		close();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		gatt = device.connectGatt(this, false, executor);
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) gatt.disconnect();
	}

	public void close() {
		// Clearing first means no stale action runs against a later connection.
		executor.clear();
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (gatt == null) return Collections.emptyList();
		return gatt.getServices();
	}

	public void enableSensor(TiSensor<?> sensor, boolean enable) {
		this.sensor = sensor;
		// Enable actions are queued in the order the sensor returns them, then the queue starts;
		// without a connection run does nothing and they stay queued, though a later connect
		// discards them through close.
		for (BluetoothGattExecutor.ServiceAction action : sensor.enable(enable)) {
			executor.update(action);
		}
		run();
	}

	public void updateSensor(TiSensor<?> sensor) {
		executor.update(sensor.update());
		run();
	}

	public void readSensor(TiSensor<?> sensor) {
		executor.update(sensor.get());
		run();
	}

	private void run() {
		if (gatt != null) executor.execute(gatt);
	}
}
