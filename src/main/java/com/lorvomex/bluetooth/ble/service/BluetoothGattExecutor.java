/*
 * Serialises GATT requests, which Android handles one at a time: update queues an action, execute
 * starts actions until one must wait for its callback, and the write and read callbacks call next
 * to clear it and continue. current marks the waiting action, so execute calls made in the
 * meantime only leave their actions queued.
 */
package com.lorvomex.bluetooth.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.LinkedList;

/**
 * Runs queued GATT actions one after another: the next starts when the previous one's write,
 * read or descriptor callback arrives, or at once when the previous one started nothing.
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {

	public interface ServiceAction {
		/** Starts the action; true when it is already done and no callback will follow. */
		boolean execute(BluetoothGatt gatt);
	}

	private final LinkedList<ServiceAction> queue = new LinkedList<ServiceAction>();
	private ServiceAction current;

	public synchronized void update(ServiceAction action) {
		queue.add(action);
	}

	public synchronized void execute(BluetoothGatt gatt) {
		if (current != null) return;
		while (!queue.isEmpty()) {
			current = queue.poll();
			// Example: queue [notify, write]; notify starts a descriptor write and returns false,
			// so execute stops; onDescriptorWrite then runs the write. An action returning true
			// lets the loop go straight on to the next one.
			if (!current.execute(gatt)) return;
			current = null;
		}
	}

	private synchronized void next(BluetoothGatt gatt) {
		current = null;
		execute(gatt);
	}

	public synchronized void clear() {
		queue.clear();
		current = null;
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		next(gatt);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		next(gatt);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		next(gatt);
	}
}
