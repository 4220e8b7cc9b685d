/*
 * Robolectric tests of the main screen, driven through the shared lamp test base. Each test starts
 * the activity, clicks views and runs queued work with idle(). It then checks the title bar, the
 * fragments in the main and home containers, the hex text of frames sent to the lamp and the
 * settings held on app. A call to sent() before an action clears earlier output, so a later sent()
 * holds only what that action produced.
 */
package com.lorvomex.smartbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.myreman.reman.R;
import com.prinobex.music.FragmentMusic;

import org.junit.Test;

import java.util.Collections;

public class MainScreenTest extends LampTestBase {

	private String title() {
		return ((TextView) view(R.id.title)).getText().toString();
	}

	/**
	 * Reads the fragment manager at call time, so callers run idle() first to let pending fragment
	 * transactions commit.
	 */
	private Fragment shown(int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	@Test
	public void startShowsLampHomeAndLoadsDefaults() {
		start();
		assertEquals("Lamp", title());
		assertTrue(shown(R.id.main_fragment) instanceof FragmentHome);
		assertTrue(shown(R.id.home_container) instanceof FragmentLamp);
		assertEquals(View.VISIBLE, view(R.id.title_bar_left_menu).getVisibility());
		assertEquals("Shake", ((TextView) view(R.id.senorButton)).getText().toString());
		// Ten alarm slots start at 12:00. The light list has 21 names, with All at index 0 and
		// Light 20 at index 20.
		assertEquals(Collections.nCopies(10, "12:00"), app.alarmTimeStr);
		assertEquals(21, app.lightNameList.size());
		assertEquals("All", app.lightNameList.get(0));
		assertEquals("Light 20", app.lightNameList.get(20));
	}

	@Test
	public void menuOpensEachScreenAndBackReturnsHome() throws Exception {
		startConnected();
		String[] titles = { "Bluetooth connect", "Timer", "Sound effect", "About" };
		Class<?>[] screens = { FragmentSPP.class, FragmentTimer.class, FragmentSoundEffect.class, FragmentAbout.class };
		// The connect screen comes last: opening it replaces the SPP link with a new, unconnected one.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			menu(i);
			assertEquals(titles[i], title());
			assertEquals(screens[i], shown(R.id.main_fragment).getClass());
			sent();
			// On these screens the left title-bar button acts as back, and idle() lets the return
			// to the home fragment commit.
			view(R.id.title_bar_left_menu).performClick();
			idle();
			assertEquals("Lamp", title());
			assertTrue(shown(R.id.main_fragment) instanceof FragmentHome);
			// Leaving any screen but connect sends the same frame. Leaving connect sends nothing,
			// because the link it made is unconnected.
			assertEquals(i == 0 ? "" : "55 AA 01 08 15 06 DC", sent());
		}
	}

	@Test
	public void tabsSwitchScreensAndMusicTabAsksTheLamp() throws Exception {
		startConnected();
		int[] tabs = { R.id.tab_color_temp, R.id.tab_music, R.id.tab_scene, R.id.tab_lamp };
		Class<?>[] screens = { FragmentWarm.class, FragmentMusic.class, FragmentScene.class, FragmentLamp.class };
		String[] titles = { "Colour temperature", "Music", "Scene", "Lamp" };
		sent();
		for (int i = 0; i < tabs.length; i++) {
			view(tabs[i]).performClick();
			idle();
			assertEquals(screens[i], shown(R.id.home_container).getClass());
			assertEquals(titles[i], title());
			// Only the music tab sends a frame; the other tabs just swap the fragment in the home
			// container.
			assertEquals(i == 1 ? "55 AA 01 01 02 03 F9" : "", sent());
		}
	}

	@Test
	public void settingsSavedOnExitAreLoadedOnStart() {
		start();
		app.alarmTimeStr.set(7, "06:45");
		app.lightNameList.set(3, "Desk");
		app.lastAddress = LAMP;
		// Destroying the activity is what writes the settings. The fields are then nulled, so the
		// checks after start pass only if the values are read back in.
		controller.pause().stop().destroy();
		app.alarmTimeStr = null;
		app.lightNameList = null;
		app.lastAddress = null;
		start();
		assertEquals("06:45", app.alarmTimeStr.get(7));
		assertEquals("Desk", app.lightNameList.get(3));
		assertEquals(LAMP, app.lastAddress);
	}
}
