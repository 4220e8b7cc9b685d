/*
 * Adapter that pairs two parallel arrays by position: string resource ids for the names and ARGB
 * colours for the swatches. FragmentScene feeds it its scene grid.
 */
package com.lorvomex.smartbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myreman.reman.R;

/**
 * Grid cells that each show a colour swatch and its name.
 */
public class AdapterGridColorTemp extends BaseAdapter {
	private final Context context;
	private final int[] names;
	private final int[] colours;

	public AdapterGridColorTemp(Context context, int[] names, int[] colours) {
		this.context = context;
		this.names = names;
		this.colours = colours;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so colours needs at least as many entries.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.grid_item_color_temp, parent, false);
		// Cells are recycled, so both the colour and the text are set again on every call.
		v.findViewById(R.id.swatch).setBackgroundColor(colours[position]);
		((TextView) v.findViewById(R.id.swatch_name)).setText(names[position]);
		return v;
	}
}
