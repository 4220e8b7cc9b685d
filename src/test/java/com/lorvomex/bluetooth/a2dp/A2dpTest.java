/*
 * Checks that the app starts A2dpConnectorService for the last-used lamp, and that the service
 * reports failure and stops itself whenever it cannot connect. The failure cases run in order: no
 * stored address, then an address but no A2DP binder, then a binder with Bluetooth turned off.
 * Each report is an ACTION_A2DP_CONNECTED broadcast with A2dpConnected set to 0.
 */
package com.lorvomex.bluetooth.a2dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.IBluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorvomex.smartbt.LampTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

public class A2dpTest extends LampTestBase {

	@Test
	public void startWithoutBleStartsA2dpServiceForLastLamp() {
		// Stores the lamp as the last device before start, so the app has an address to pass on;
		// commit writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LastDeviceAddress", LAMP).commit();
		start();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(A2dpConnectorService.class.getName(), started.getComponent().getClassName());
		// The default of 0 makes a missing ID extra fail this check, and the address must be saved
		// under that ID's string key.
		assertEquals(1, started.getIntExtra("ID", 0));
		assertEquals(LAMP, app.getSharedPreferences(A2dpConnectorService.PREFS, Context.MODE_PRIVATE).getString("1", null));
	}

	@Test
	public void serviceReportsAndStopsWithoutAddressA2dpBinderOrBluetooth() {
		Intent intent = new Intent(app, A2dpConnectorService.class).putExtra("ID", 1);
		A2dpConnectorService service = Robolectric.buildService(A2dpConnectorService.class, intent).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		Intent done = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(A2dpConnectorService.ACTION_A2DP_CONNECTED, done.getAction());
		// The -1 default tells a missing extra apart from the failure value 0.
		assertEquals(0, done.getIntExtra("A2dpConnected", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Clearing keeps get(0) pointing at this case's broadcast rather than at the previous one.
		shadowOf(app).clearBroadcastIntents();
		app.getSharedPreferences(A2dpConnectorService.PREFS, Context.MODE_PRIVATE).edit().putString("1", LAMP).commit();
		service = Robolectric.buildService(A2dpConnectorService.class, intent).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("A2dpConnected", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// With Bluetooth off it asks to turn it on, then reports and stops.
		shadowOf(app).clearBroadcastIntents();
		// Registers an IBluetoothA2dp whose every method returns null, so this case differs from
		// the previous one by having a binder.
		ShadowServiceManager.addBinderService("bluetooth_a2dp", IBluetoothA2dp.class, (IBluetoothA2dp) Proxy.newProxyInstance(
				IBluetoothA2dp.class.getClassLoader(), new Class<?>[] { IBluetoothA2dp.class }, (proxy, method, args) -> null));
		shadowOf(adapter).setEnabled(false);
		service = Robolectric.buildService(A2dpConnectorService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("A2dpConnected", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
