package com.lorvomex.bluetooth.a2dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorvomex.smartbt.LampTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class A2dpTest extends LampTestBase {

	@Test
	public void startWithoutBleStartsA2dpServiceForLastLamp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LastDeviceAddress", LAMP).commit();
		start();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(A2dpConnectorService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("ID", 0));
		assertEquals(LAMP, app.getSharedPreferences(A2dpConnectorService.PREFS, Context.MODE_PRIVATE).getString("1", null));
	}

	@Test
	public void serviceReportsNoAddressAndSkipsConnectWithoutA2dpBinder() {
		Intent intent = new Intent(app, A2dpConnectorService.class).putExtra("ID", 1);
		A2dpConnectorService service = Robolectric.buildService(A2dpConnectorService.class, intent).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		Intent done = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(A2dpConnectorService.ACTION_A2DP_CONNECTED, done.getAction());
		assertEquals(0, done.getIntExtra("A2dpConnected", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());

		shadowOf(app).clearBroadcastIntents();
		app.getSharedPreferences(A2dpConnectorService.PREFS, Context.MODE_PRIVATE).edit().putString("1", LAMP).commit();
		service = Robolectric.buildService(A2dpConnectorService.class, intent).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}
}
