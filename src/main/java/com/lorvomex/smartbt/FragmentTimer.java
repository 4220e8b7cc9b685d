/*
 * Builds the ten-row timer list from the alarm state held on the SmartBT application and hands it
 * to AdapterListItemAlarm, with the hosting activity as the switch callback. Row index i lines up
 * with index i of NAMES, app.alarmOn and app.alarmTimeStr, so both lists need at least ten
 * entries.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.myreman.reman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The timer screen: timer 1 and 2 with their on and off times, then alarm clocks 1 to 3.
 */
public class FragmentTimer extends Fragment {

	private static final int[] NAMES = { R.string.timer1, R.string.on_time, R.string.off_time,
			R.string.timer2, R.string.on_time, R.string.off_time, R.string.alarm_clocks,
			R.string.alarm1, R.string.alarm2, R.string.alarm3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timer, container, false);
		SmartBT app = (SmartBT) getActivity().getApplicationContext();
		List<ListItemAlarm> rows = new ArrayList<ListItemAlarm>();
		for (int i = 0; i < NAMES.length; i++) {
			ListItemAlarm row = new ListItemAlarm();
			row.index = i;
			row.text1 = getString(NAMES[i]);
			// Rows 0, 3 and 7 to 9 get a switch, and rows 1, 2, 4, 5 and 7 to 9 show a time. Row 6
			// is a plain heading with neither.
			row.isTitle = i == 6;
			row.switchShow = i == 0 || i == 3 || i >= 7;
			row.switchOn = app.alarmOn.get(i);
			boolean hasTime = i == 1 || i == 2 || i == 4 || i == 5 || i >= 7;
			row.text2 = hasTime ? app.alarmTimeStr.get(i) : "";
			rows.add(row);
		}
		ListView list = (ListView) v.findViewById(R.id.alarm_list);
		// The cast requires the activity to implement AdapterListItemAlarm.onSwitchChecked;
		// otherwise opening the screen throws ClassCastException.
		list.setAdapter(new AdapterListItemAlarm(getActivity(), rows,
				(AdapterListItemAlarm.onSwitchChecked) getActivity()));
		return v;
	}
}
