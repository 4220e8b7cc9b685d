/*
 * Shared setup for the lamp tests. Before each test it fetches the SmartBT application, enables a
 * shadow Bluetooth adapter and names the lamp device. Its helpers start the main activity, open
 * side-menu items, connect over SPP and then talk as the lamp, with lampIn holding what the app
 * wrote and lampOut feeding what it reads. Most helpers run the main looper first, so queued
 * main-thread work finishes before a check.
 */
package com.lorvomex.smartbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.myreman.reman.R;
import com.special.ResideMenu.ResideMenuItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and plays the lamp at the other end of an SPP link. */
@RunWith(RobolectricTestRunner.class)
public abstract class LampTestBase {
	protected static final String LAMP = "00:11:22:33:44:55";
	protected SmartBT app;
	protected BluetoothAdapter adapter;
	protected BluetoothDevice lamp;
	protected ActivityController<ActivityMainmenu1> controller;
	protected ActivityMainmenu1 activity;
	private InputStream lampIn;
	private OutputStream lampOut;

	@Before
	public void setUpLamp() {
		app = (SmartBT) RuntimeEnvironment.getApplication();
		// As on Android, unbinding does not call onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		lamp = adapter.getRemoteDevice(LAMP);
		shadowOf(lamp).setName("Lamp");
	}

	protected void start() {
		controller = Robolectric.buildActivity(ActivityMainmenu1.class).setup();
		activity = controller.get();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 300 times, roughly 3 s of sleeping plus looper runs, and fails the test
		// through the final assert if the condition never holds.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	/** Opens the side menu and taps item index (connect, timer, sound effect, about). */
	protected void menu(int index) {
		view(R.id.title_bar_left_menu).performClick();
		idle();
		List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
		collect(activity.getWindow().getDecorView(), items);
		// Exactly four menu items must exist, and the chosen one must be on screen before it is
		// tapped.
		assertEquals(4, items.size());
		assertTrue(items.get(index).isShown());
		items.get(index).performClick();
		idle();
	}

	/**
	 * Walks the view tree depth first without descending into menu items, so items are collected
	 * in layout order.
	 */
	static void collect(View v, List<ResideMenuItem> items) {
		if (v instanceof ResideMenuItem) items.add((ResideMenuItem) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), items);
	}

	/** From the app's start: menu > Bluetooth connect, tap the bonded lamp, link up over RFCOMM. */
	protected void startConnected() throws Exception {
		// Bonding the lamp and listing it as the only bonded device puts it at row 0 of the
		// connect list.
		shadowOf(lamp).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(lamp));
		start();
		menu(0);
		ListView list = view(R.id.device_list);
		list.performItemClick(null, 0, 0);
		waitFor(() -> app.isSPPConnected);
		// The socket is fetched again to reach its shadow streams: the sink receives what the app
		// wrote, and the feeder supplies what the app reads.
		BluetoothSocket socket = lamp.createRfcommSocketToServiceRecord(UUID.randomUUID());
		lampIn = shadowOf(socket).getOutputStreamSink();
		lampOut = shadowOf(socket).getInputStreamFeeder();
	}

	/** What the lamp has received since the last call, as hex. */
	protected String sent() throws Exception {
		idle();
		// The buffer is sized by available(), so one read takes every unread byte and leaves an
		// empty string when none arrived.
		byte[] b = new byte[lampIn.available()];
		lampIn.read(b);
		return BytesUtils.BytesToString(b);
	}

	/** The lamp sends a frame and the app answers with its next request. */
	protected String reply(String frame) throws Exception {
		send(frame);
		waitFor(() -> available() > 0);
		return sent();
	}

	protected void send(String frame) throws Exception {
		lampOut.write(bytes(frame));
		lampOut.flush();
	}

	protected static byte[] bytes(String hex) {
		String[] parts = hex.split(" ");
		byte[] b = new byte[parts.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
		return b;
	}

	/**
	 * An error counts as zero bytes, so waitFor keeps polling instead of throwing.
	 */
	private int available() {
		try {
			return lampIn.available();
		} catch (Exception e) {
			return 0;
		}
	}

	/** A reply frame: header, length, command with the reply bit, payload and checksum. */
	protected static String frame(int command, int... payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x55;
		f[1] = (byte) 0xAA;
		f[2] = (byte) payload.length;
		// OR-ing 0x8000 sets the top bit of the high command byte, so 1028 (0x0404) becomes 84 04.
		f[3] = (byte) ((command | 0x8000) >> 8);
		f[4] = (byte) command;
		// Worked example: frame(2070, 0x55) gives length 01 and command bytes 88 16. With signed
		// bytes the sum is 1 - 120 + 22 + 85 = -12, so the checksum is 0C, and 01 + 88 + 16 + 55 +
		// 0C is 256.
		int sum = f[2] + f[3] + f[4];
		for (int i = 0; i < payload.length; i++) {
			f[5 + i] = (byte) payload[i];
			sum += payload[i];
		}
		f[f.length - 1] = (byte) -sum;
		return BytesUtils.BytesToString(f);
	}
}
