/*
 * Looks up the A2DP system service by reflection on android.os.ServiceManager and wraps its binder
 * as IBluetoothA2dp, giving null when the service is absent or any step of the lookup throws;
 * getName reads a device's name.
 */
package com.lorvomex.bluetooth.a2dp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetoothA2dp;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the phone's hidden A2DP system service.
 */
public class Bt_aidl {
	private static final String TAG = "Bt_aidl";

	/** The "bluetooth_a2dp" binder as an IBluetoothA2dp, or null where the phone has none. */
	public static IBluetoothA2dp getIBluetoothA2dp(Context context) {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getDeclaredMethod("getService", String.class);
			// getService is static, so invoke takes null as its receiver; a missing service comes
			// back as a null binder rather than an exception.
			IBinder binder = (IBinder) getService.invoke(null, "bluetooth_a2dp");
			if (binder == null) return null;
			return IBluetoothA2dp.Stub.asInterface(binder);
		} catch (Exception e) {
			Log.e(TAG, "no A2DP service: " + e);
			return null;
		}
	}

	public static String getName(BluetoothDevice device) {
		return device.getName();
	}
}
