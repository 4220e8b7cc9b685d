/*
 * Binds ListItemAlarm rows to one layout: title rows are shown bold, the switch shows
 * item.switchOn and is hidden unless switchShow is set, and toggling the switch writes back to the
 * item and reports item.index to the listener.
 */
package com.lorvomex.smartbt;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.myreman.reman.R;

import java.util.List;

/**
 * Shows the timer and alarm rows: title rows, names, times and the switches that turn them on.
 */
public class AdapterListItemAlarm extends BaseAdapter {

	public interface onSwitchChecked {
		void onChecked(int position, boolean isChecked);
	}

	private final Context context;
	private final List<ListItemAlarm> items;
	private final onSwitchChecked listener;

	public AdapterListItemAlarm(Context context, List<ListItemAlarm> items, onSwitchChecked listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, so every field below is set again for the row at this position.
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_alarm, parent, false);
		final ListItemAlarm item = items.get(position);
		TextView name = (TextView) v.findViewById(R.id.alarm_name);
		name.setText(item.text1);
		name.setTypeface(null, item.isTitle ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) v.findViewById(R.id.alarm_time)).setText(item.text2);
		CompoundButton sw = (CompoundButton) v.findViewById(R.id.alarm_switch);
		// The listener is removed before setChecked, since a recycled view still carries the
		// previous row's listener and would report that row as toggled.
		sw.setOnCheckedChangeListener(null);
		sw.setChecked(item.switchOn);
		sw.setVisibility(item.switchShow ? View.VISIBLE : View.GONE);
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.switchOn = isChecked;
				// item.index is reported rather than the list position, so the listener gets the
				// item's own index, which need not equal where the row sits.
				listener.onChecked(item.index, isChecked);
			}
		});
		return v;
	}
}
