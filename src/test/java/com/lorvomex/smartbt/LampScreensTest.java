/*
 * Drives the lamp screens over a connected link and checks the frames they write: power, picking a
 * light name through ActivityLightName, colour-temperature sliders and presets, scene colours, and
 * the shake screen's accelerometer path. Each test first drains the connection's own requests with
 * sent(), so only the frame from the action under test is compared.
 */
package com.lorvomex.smartbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.myreman.reman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class LampScreensTest extends LampTestBase {

	@Test
	public void lampTabSwitchesPowerAndLeadsToChoosingALight() throws Exception {
		startConnected();
		sent();
		Button power = view(R.id.btn_power);
		assertEquals(View.GONE, view(R.id.btn_light_name).getVisibility());
		power.performClick();
		assertEquals("55 AA 01 08 01 00 F6", sent());
		assertEquals("Off", power.getText().toString());
		power.performClick();
		assertEquals("55 AA 01 08 01 01 F5", sent());
		assertEquals("On", power.getText().toString());

		// These two replies put the app into the state in which the light-name button is shown.
		reply(frame(2070, 0x55));
		reply("55 AA 07 88 15 00 00 00 00 00 C8 01 93");
		assertEquals(View.VISIBLE, view(R.id.btn_light_name).getVisibility());
		view(R.id.btn_light_name).performClick();
		// Robolectric does not run a started activity itself, so the chooser is built from the
		// exact request intent and its result is fed back by hand.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(ActivityLightName.class, request).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.light_list);
		list.performItemClick(null, 3, 3);
		assertTrue(chooser.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("Light 3", ((TextView) view(R.id.title)).getText().toString());
	}

	@Test
	public void colourTemperatureSendsSlidersAndPresets() throws Exception {
		startConnected();
		view(R.id.tab_color_temp).performClick();
		idle();
		sent();
		SeekBar warm = view(R.id.sb_warm);
		warm.setProgress(200);
		// setProgress alone does not call onStopTrackingTouch, so the test calls the listener
		// itself to make the app send.
		shadowOf(warm).getOnSeekBarChangeListener().onStopTrackingTouch(warm);
		// Progress goes out as one payload byte, so 200 becomes C8 here and 16 becomes 10 below.
		assertEquals("55 AA 01 08 07 C8 28", sent());
		SeekBar lumin = view(R.id.sb_lumin);
		lumin.setProgress(16);
		shadowOf(lumin).getOnSeekBarChangeListener().onStopTrackingTouch(lumin);
		assertEquals("55 AA 01 08 08 10 DF", sent());
		((GridView) view(R.id.gv_color_temp2)).performItemClick(null, 1, 1);
		assertEquals("55 AA 01 08 09 05 E9", sent());
		assertEquals(255, warm.getProgress());
	}

	@Test
	public void sceneTapSendsItsColour() throws Exception {
		startConnected();
		view(R.id.tab_scene).performClick();
		idle();
		sent();
		// Turning the lamp off first shows that a scene tap switches it back on.
		app.Lamp_on_off = false;
		((GridView) view(R.id.gv_scene)).performItemClick(null, 1, 1);
		assertEquals("55 AA 03 08 02 00 FF 00 F4", sent());
		assertTrue(app.Lamp_on_off);
	}

	@Test
	public void shakeSendsARandomColourOnlyAboveThreshold() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the activity starts, so the app can find one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startConnected();
		view(R.id.senorButton).performClick();
		idle();
		assertEquals("Shake", ((TextView) view(R.id.title)).getText().toString());
		controller.pause().resume();
		sent();
		// The first reading, 5, 9, 3, must send nothing. The second, 25 on one axis, must send a
		// colour frame.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 5, 9, 3 }).build());
		assertEquals("", sent());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 25, 0, 0 }).build());
		String frame = sent();
		// The colour bytes and checksum vary with the random colour, so only the frame's shape is
		// checked.
		assertTrue(frame, frame.matches("55 AA 03 08 02 [0-9A-F]{2} [0-9A-F]{2} [0-9A-F]{2} [0-9A-F]{2}"));
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, shadowOf((View) view(R.id.senor_picture)).getAnimations().size());
	}
}
