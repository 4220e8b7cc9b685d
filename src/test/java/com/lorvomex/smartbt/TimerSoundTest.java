/*
 * Robolectric tests of the timer and sound-effect screens on a connected lamp. Each test opens a
 * screen from the menu and compares the hex text of frames sent and received with fixed strings.
 * It also checks list rows and labels built from state on app. Alarm data is keyed by list row, so
 * index 7 of alarmOn and alarmTimeStr is the row titled Alarm clock 1.
 */
package com.lorvomex.smartbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.myreman.reman.R;

import org.junit.Test;

import java.util.Calendar;

public class TimerSoundTest extends LampTestBase {

	/**
	 * Builds the clock frame expected for a given time. Any 55 AA 03 85 in the helper's text
	 * becomes 55 AA 03 05. Only the first 23 characters are kept, that is eight two-digit bytes
	 * and seven spaces, so bytes after them are not compared.
	 */
	private static String clockFrame(Calendar c) {
		return frame(1281, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))
				.replace("55 AA 03 85", "55 AA 03 05").substring(0, 23);
	}

	@Test
	public void timerSetsClockListsTenRowsAndSwitchesAlarms() throws Exception {
		startConnected();
		app.alarmTimeStr.set(8, "07:15");
		app.alarmOn.set(3, true);
		sent();
		// The clock is read on both sides of opening the timer, so the check still passes if the
		// second ticks over in between.
		Calendar before = Calendar.getInstance();
		menu(1);
		Calendar after = Calendar.getInstance();
		String clock = sent();
		assertTrue(clock, clock.startsWith(clockFrame(before)) || clock.startsWith(clockFrame(after)));
		assertTrue(app.checkBytes(bytes(clock)));

		ListView list = view(R.id.alarm_list);
		assertEquals(10, list.getAdapter().getCount());
		String[] names = { "Timer 1", "On time", "Off time", "Timer 2", "On time", "Off time", "Alarm clocks",
				"Alarm clock 1", "Alarm clock 2", "Alarm clock 3" };
		View[] rows = new View[10];
		for (int i = 0; i < 10; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) rows[i].findViewById(R.id.alarm_name)).getText().toString());
			// Only Timer 1, Timer 2 and the three alarm clocks carry a switch. The On time and Off
			// time rows and the Alarm clocks heading hide it.
			boolean hasSwitch = i == 0 || i == 3 || i >= 7;
			assertEquals(hasSwitch ? View.VISIBLE : View.GONE, rows[i].findViewById(R.id.alarm_switch).getVisibility());
		}
		assertEquals("07:15", ((TextView) rows[8].findViewById(R.id.alarm_time)).getText().toString());
		assertTrue(((CompoundButton) rows[3].findViewById(R.id.alarm_switch)).isChecked());

		CompoundButton alarm1 = (CompoundButton) rows[7].findViewById(R.id.alarm_switch);
		alarm1.performClick();
		// Turning alarm 1 on and then off sends two different frames and flips alarmOn at row
		// index 7.
		assertEquals("55 AA 00 05 05 F6", sent());
		assertTrue(app.alarmOn.get(7));
		alarm1.performClick();
		assertEquals("55 AA 00 05 06 F5", sent());
		assertEquals(false, app.alarmOn.get(7));
	}

	@Test
	public void soundEffectShowsReportedValuesAndPicksPresets() throws Exception {
		startConnected();
		sent();
		menu(2);
		assertEquals("55 AA 01 04 04 06 F1", sent());
		// The lamp's answer carrying 21 brings a further request, and 21 is the value the volume
		// label later shows.
		assertEquals("55 AA 01 04 14 06 E1", reply(frame(1028, 21)));
		send(frame(1044, 10, 20, 30, 40, 55));
		// Waits on the field fed by the frame's last value, 55. Then idle() lets the labels
		// update.
		waitFor(() -> app.eq_8khz == 55);
		idle();
		assertEquals("Volume: 21", ((TextView) view(R.id.tv_vol)).getText().toString());
		assertEquals("80 Hz: 10", ((TextView) view(R.id.tv_eq_80hz)).getText().toString());
		assertEquals("8 kHz: 55", ((TextView) view(R.id.tv_eq_8khz)).getText().toString());

		view(R.id.btn_preset1).performClick();
		assertEquals("55 AA 01 04 0C 06 E9", sent());
		// Values map to bands in order: the first, 60, goes to 80 Hz and the fourth, 45, goes to 2
		// kHz.
		send(frame(1036, 60, 55, 50, 45, 40));
		waitFor(() -> app.eq_80hz == 60);
		idle();
		assertEquals("80 Hz: 60", ((TextView) view(R.id.tv_eq_80hz)).getText().toString());
		assertEquals("2 kHz: 45", ((TextView) view(R.id.tv_eq_2khz)).getText().toString());
	}
}
