/*
 * Scene grid: names and colours are parallel arrays shown by AdapterGridColorTemp. A tap marks the
 * lamp as on in SmartBT and sends a five-byte message: two command bytes from SmartBTCommand, then
 * the colour's red, green and blue bytes.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.myreman.reman.R;

/**
 * The scene tab: a grid of colour scenes; a tap sends the scene's colour to the lamp.
 */
public class FragmentScene extends Fragment {

	private final int[] names = { R.string.scene_red, R.string.scene_green, R.string.scene_blue,
			R.string.scene_purple, R.string.scene_orange, R.string.scene_cyan };

	/**
	 * ARGB values; the alpha byte is not sent.
	 */
	private final int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff8000ff, 0xffff8000,
			0xff00ffff };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scene, container, false);
		final SmartBT app = (SmartBT) getActivity().getApplicationContext();
		GridView grid = (GridView) v.findViewById(R.id.gv_scene);
		grid.setAdapter(new AdapterGridColorTemp(getActivity(), names, colours));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the shared flag changes here; no separate power message is sent.
				app.Lamp_on_off = true;
				int colour = colours[position];
				byte[] message = new byte[5];
				message[0] = (byte) SmartBTCommand.COMMAND_HI(2050);
				message[1] = (byte) SmartBTCommand.COMMAND_LO(2050);
				// Shifts and byte casts keep one channel each: purple 0xff8000ff gives 0x80, 0x00,
				// 0xff.
				message[2] = (byte) (colour >> 16);
				message[3] = (byte) (colour >> 8);
				message[4] = (byte) colour;
				app.commandsendBytes(message);
			}
		});
		return v;
	}
}
