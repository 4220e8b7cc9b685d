/*
 * Exercises the lamp link end to end: classic SPP to a bonded or newly bonded lamp, BLE through
 * BleService with or without the a032 service, the status request chain after connecting, link
 * loss, and the frame format. Tests drive the real screens through LampTestBase, play the lamp's
 * side, and compare the written bytes as hex. A frame is 55 AA, a payload-only length, two command
 * bytes, the payload, and a checksum making the bytes after the header sum to zero modulo 256.
 */
package com.lorvomex.smartbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.myreman.reman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class LampLinkTest extends LampTestBase {

	/**
	 * Renders the row afresh from the adapter, without a recycled view, and joins its text1 and
	 * text2 with a single space.
	 */
	private String row(int position) {
		ListView list = view(R.id.device_list);
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(android.R.id.text1)).getText() + " "
				+ ((TextView) v.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void classicConnectToBondedLamp() throws Exception {
		// Android refuses world-readable preferences to apps that target 7.0 or later.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		startConnected();
		assertEquals("Lamp", ((TextView) view(R.id.title)).getText().toString());
		assertEquals(3, app.mSPPControlService.getState());
		assertEquals(LAMP, app.lastAddress);
		assertEquals(LAMP, PreferenceManager.getDefaultSharedPreferences(app).getString("LastDeviceAddress", null));
		// sent() drains the buffer, so this is everything written since the link came up.
		assertEquals("55 AA 01 08 16 06 DB", sent());
	}

	@Test
	public void unbondedLampIsFoundThenBondedThenConnected() throws Exception {
		start();
		// Another app's discovery and another device's bonding, before the Bluetooth screen opens.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, lamp);
		// These broadcasts arrive before the connect screen exists, and the bond change names no
		// device.
		activity.sendBroadcast(found);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		idle();
		menu(0);
		activity.sendBroadcast(found);
		idle();
		assertEquals("Lamp " + LAMP + "  Not connected", row(0));
		((ListView) view(R.id.device_list)).performItemClick(null, 0, 0);
		idle();
		// Tapping a lamp that is not yet bonded must not connect it. The link comes up only once
		// the bond completes and its broadcast is seen.
		assertFalse(app.isSPPConnected);
		shadowOf(lamp).setBondState(BluetoothDevice.BOND_BONDED);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		waitFor(() -> app.isSPPConnected);
		assertEquals(LAMP, app.lastAddress);
	}

	/**
	 * Turns on the BLE feature, makes binding BleService return that service's binder, and feeds
	 * the lamp to the app's single LE scan callback. After the tap it gives the first GATT the app
	 * opened a service: a032 when uart is set, another UUID otherwise. The service has a writable
	 * a040 characteristic and a notifying a042 one with a 2902 descriptor, and reporting the
	 * connection then starts discovery.
	 */
	private BluetoothGatt bleConnect(boolean uart) throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				service.onBind(null));
		start();
		menu(0);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(lamp, -40, new byte[0]);
		idle();
		assertEquals("Lamp " + LAMP + "  Not connected", row(0));
		((ListView) view(R.id.device_list)).performItemClick(null, 0, 0);
		idle();
		BluetoothGatt gatt = shadowOf(lamp).getBluetoothGatts().get(0);
		BluetoothGattService svc = new BluetoothGattService(
				UUID.fromString(uart ? "0000a032-0000-1000-8000-00805f9b34fb" : "0000180f-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000a040-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				UUID.fromString("0000a042-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		svc.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(svc);
		shadowOf(gatt).notifyConnection(LAMP);
		idle();
		return gatt;
	}

	@Test
	public void bleConnectEnablesNotificationsAndSyncsThenShowsDisconnect() throws Exception {
		BluetoothGatt gatt = bleConnect(true);
		assertTrue(app.gattDiscovered);
		BluetoothGattCharacteristic notify = gatt.getServices().get(0)
				.getCharacteristic(UUID.fromString("0000a042-0000-1000-8000-00805f9b34fb"));
		// The app must have written the enable-notification value into the a042 characteristic's
		// descriptor.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getDescriptors().get(0).getValue());
		assertEquals("55 AA 01 0B 01 06 ED", BytesUtils.BytesToString(shadowOf(gatt).getLatestWrittenBytes()));
		assertEquals("Lamp " + LAMP + "  Connected", row(0));

		// The checksum of this notification holds, since 2 + 0x8B + 1 + 2 + 0x13 + 0x5D is 256, so
		// the app answers with its next request.
		notify.setValue(new byte[] { 0x55, (byte) 0xAA, 2, (byte) 0x8B, 1, 2, 0x13, 0x5D });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		idle();
		assertEquals("55 AA 01 08 16 06 DB", BytesUtils.BytesToString(shadowOf(gatt).getLatestWrittenBytes()));

		shadowOf(gatt).notifyDisconnection(LAMP);
		idle();
		assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
		assertEquals(null, app.bleService);
		assertEquals("Lamp " + LAMP + "  Not connected", row(0));
	}

	@Test
	public void bleDeviceWithoutUartServiceIsUnsupported() throws Exception {
		bleConnect(false);
		assertEquals("Unsupported device", ShadowToast.getTextOfLatestToast());
		assertFalse(app.gattDiscovered);
	}

	@Test
	public void statusSyncWalksTheChainAndIgnoresBadFrames() throws Exception {
		startConnected();
		// Drains the first request, so only answers to the frames below are compared.
		sent();
		// This frame's checksum is off by one.
		send("55 AA 02 8B 01 02 13 5E");
		// This frame claims three payload bytes but carries two, and its sum is 257, so both
		// length and checksum fail.
		send("55 AA 03 8B 01 02 13 5D");
		// A rejected frame produces nothing to wait for, so a fixed pause gives the reader time to
		// act before checking that nothing was written.
		Thread.sleep(200);
		assertEquals("", sent());
		// Each reply answers one lamp frame with the app's next request, so these calls follow the
		// app's request chain in order.
		assertEquals("55 AA 01 08 16 06 DB", reply("55 AA 02 8B 01 02 13 5D"));
		assertEquals("55 AA 01 08 15 06 DC", reply(frame(2070, 0x55)));
		assertTrue(app.Select_Lamp_uiFlags);
		assertEquals("55 AA 01 05 23 06 D1", reply("55 AA 07 88 15 00 00 00 00 00 C8 01 93"));
		assertTrue(app.Lamp_on_off);
		assertEquals(200, app.bright);
		assertEquals("55 AA 01 05 22 06 D2", reply(frame(1315, 1, 7, 30, 22, 0)));
		assertEquals("55 AA 01 05 04 06 F0", reply(frame(1314, 0, 6, 0, 23, 15)));
		assertEquals("55 AA 01 05 08 06 EC", reply(frame(1284, 0, 0, 0, 0, 0, 0, 6, 45, 0, 1)));
		assertEquals("55 AA 01 05 0C 06 E8", reply(frame(1288, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0)));
		assertEquals("55 AA 01 04 04 06 F1", reply(frame(1292, 0, 0, 0, 0, 0, 0, 8, 5, 0, 1)));
		assertEquals("55 AA 01 04 14 06 E1", reply(frame(1028, 20)));
		// This frame is sent without waiting for a reply. The test instead polls for the last
		// equaliser value it carries.
		send(frame(1044, 1, 2, 3, 4, 5));
		waitFor(() -> app.eq_8khz == 5);
		assertEquals("[true, false, false, false, false, false, false, true, false, true]", app.alarmOn.toString());
		assertEquals("[12:00, 07:30, 22:00, 12:00, 06:00, 23:15, 12:00, 06:45, 07:00, 08:05]", app.alarmTimeStr.toString());
		assertEquals(20, app.vol);
		assertEquals(1, app.eq_80hz);
		assertEquals(3, app.eq_500hz);
	}

	@Test
	public void droppedSppLinkMarksLampDisconnected() throws Exception {
		startConnected();
		// Closing the feeder ends the stream the app reads from the lamp, and waitFor polls until
		// the app sees the link gone.
		shadowOf(lamp.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().close();
		waitFor(() -> !app.isSPPConnected);
		assertEquals(1, app.mSPPControlService.getState());
	}

	@Test
	public void framesCarryLengthCommandPayloadAndChecksum() throws Exception {
		startConnected();
		sent();
		app.commandsendBytes(new byte[] { 5, 1, 10, 20, 30 });
		// Worked example: after the two command bytes the body 05 01 0A 14 1E has three bytes, so
		// the length is 03. The sum 3 + 5 + 1 + 10 + 20 + 30 is 69, and 256 - 69 = 187 gives the
		// checksum BB.
		assertEquals("55 AA 03 05 01 0A 14 1E BB", sent());
		app.commandsendBytes(new byte[] { 5, 5 });
		assertEquals("55 AA 00 05 05 F6", sent());
		assertTrue(app.checkBytes(new byte[] { 0x55, (byte) 0xAA, 0, 5, 5, (byte) 0xF6 }));
		// checkBytes must reject a frame missing its checksum, a wrong first header byte, a length
		// that disagrees with the payload, and a checksum off by one.
		assertFalse(app.checkBytes(new byte[] { 0x55, (byte) 0xAA, 0, 5, 5 }));
		assertFalse(app.checkBytes(new byte[] { 0x54, (byte) 0xAA, 0, 5, 5, (byte) 0xF6 }));
		assertFalse(app.checkBytes(new byte[] { 0x55, (byte) 0xAA, 1, 5, 5, (byte) 0xF6 }));
		assertFalse(app.checkBytes(new byte[] { 0x55, (byte) 0xAA, 0, 5, 5, (byte) 0xF5 }));
	}
}
