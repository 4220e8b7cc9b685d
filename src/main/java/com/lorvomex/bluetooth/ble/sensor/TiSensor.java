/*
 * Base for GATT sensors: subclasses name their service and characteristic UUIDs and build their
 * enable, update and read steps from notify, write and read, each a ServiceAction that
 * BluetoothGattExecutor runs in queue order. Each action looks its characteristic up in the
 * sensor's service on the connected BluetoothGatt, so services must be discovered first; parse
 * then turns an arriving value into T.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor;

import java.util.UUID;

/**
 * A GATT service seen as a sensor: its actions are run by BluetoothGattExecutor, and parse turns
 * a characteristic's value into the sensor's data.
 */
public abstract class TiSensor<T> {
	/**
	 * Descriptor that notify writes so that the remote side starts or stops sending notifications.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public abstract String getName();

	public abstract String getServiceUUID();

	public abstract String getWriteUUID();

	public abstract String getReadUUID();

	public abstract String getNotifyUUID();

	public abstract String getDataString();

	public abstract T getData();

	public abstract BluetoothGattExecutor.ServiceAction[] enable(boolean enable);

	public abstract BluetoothGattExecutor.ServiceAction update();

	public abstract T parse(BluetoothGattCharacteristic c);

	public abstract BluetoothGattExecutor.ServiceAction get();

	/**
	 * Null when either the service or the characteristic is missing, for example before service
	 * discovery has finished.
	 */
	private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String uuid) {
		BluetoothGattService service = gatt.getService(UUID.fromString(getServiceUUID()));
		return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
	}

	/** Turns notifications of the notify characteristic on or off. */
	protected BluetoothGattExecutor.ServiceAction notify(final boolean start) {
		return new BluetoothGattExecutor.ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = characteristic(gatt, getNotifyUUID());
				// Returning true marks the action done, so the executor moves on at once instead
				// of waiting for a callback that will never come.
				if (c == null) return true;
				gatt.setCharacteristicNotification(c, start);
				BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
				if (d == null) return true;
				d.setValue(start ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				// false from writeDescriptor means no write started and no onDescriptorWrite will
				// follow, so the action reports itself done; true leaves the queue waiting for
				// that callback.
				return !gatt.writeDescriptor(d);
			}
		};
	}

	protected BluetoothGattExecutor.ServiceAction write(final String uuid, final byte[] value) {
		return new BluetoothGattExecutor.ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = characteristic(gatt, uuid);
				if (c == null) return true;
				c.setValue(value);
				return !gatt.writeCharacteristic(c);
			}
		};
	}

	protected BluetoothGattExecutor.ServiceAction read(final String uuid) {
		return new BluetoothGattExecutor.ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = characteristic(gatt, uuid);
				// Done at once when the characteristic is missing or the read could not start;
				// otherwise onCharacteristicRead advances the queue.
				return c == null || !gatt.readCharacteristic(c);
			}
		};
	}
}
