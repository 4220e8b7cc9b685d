/*
 * Launches ActivityMainmenu1 under Robolectric and prints its title, the label of every side-menu
 * item and the four tab captions. Nothing is asserted, so the run fails only if a view is missing
 * or has another type than the casts expect.
 */
package com.lorvomex.smartbt;

import android.widget.TextView;

import com.myreman.reman.R;
import com.special.ResideMenu.ResideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity with SmartBT
 * as the application, as Android does, and prints what the main screen shows.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ActivityMainmenu1 activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
		StringBuilder out = new StringBuilder("Title: ")
				.append(((TextView) activity.findViewById(R.id.title)).getText()).append("\nMenu:");
		List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
		LampTestBase.collect(activity.getWindow().getDecorView(), items);
		for (ResideMenuItem item : items) {
			// Each menu item's label is read from its second child, so a change to the item layout
			// breaks this line.
			out.append(" [").append(((TextView) item.getChildAt(1)).getText()).append(']');
		}
		out.append("\nTabs:");
		for (int id : new int[] { R.id.tab_lamp, R.id.tab_color_temp, R.id.tab_music, R.id.tab_scene }) {
			out.append(" [").append(((TextView) activity.findViewById(id)).getText()).append(']');
		}
		System.out.println(out);
	}
}
