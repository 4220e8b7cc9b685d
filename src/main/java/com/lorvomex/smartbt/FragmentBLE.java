/*
 * Reuses FragmentSPP's list but fills it from app.startScan instead of bonded devices and
 * discovery. On a tap it broadcasts ACTION_CONNECT_DEVICE with the device's address and name,
 * rather than calling the activity's listener.
 */
package com.lorvomex.smartbt;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * The BLE connect screen: the same list as FragmentSPP, filled by the LE scan; a tap asks the
 * activity, by broadcast, to connect.
 */
public class FragmentBLE extends FragmentSPP {

	@Override
	protected void startSearch() {
		app.startScan();
	}

	@Override
	protected void onDeviceSelected(BluetoothDevice device) {
		Intent intent = new Intent(ActivityMainmenu1.ACTION_CONNECT_DEVICE);
		intent.putExtra(ActivityMainmenu1.EXTRA_BLE_ADDRESS, device.getAddress());
		intent.putExtra(ActivityMainmenu1.EXTRA_BLE_NAME, app.getDeviceName(device));
		getActivity().sendBroadcast(intent);
	}
}
