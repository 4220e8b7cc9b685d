/*
 * Builds the sound-effect screen from the volume and equaliser values already stored on the
 * SmartBT application object, and wires five preset buttons that each send one lamp command. The
 * labels are filled once, at creation, so values that change later appear only when the view is
 * rebuilt. Each press builds a three-byte body (command high byte, low byte, then a payload byte
 * of 6) and hands it to commandsendBytes for framing.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myreman.reman.R;

/**
 * The sound-effect screen: the volume and the five equaliser bands that the lamp reported, and
 * the equaliser presets.
 */
public class FragmentSoundEffect extends Fragment {

	/**
	 * Order matters here, because the button at index i sends command 1036 + i.
	 */
	private static final int[] PRESET_IDS = { R.id.btn_preset1, R.id.btn_preset2, R.id.btn_preset3,
			R.id.btn_preset4, R.id.btn_preset5 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sound_effect, container, false);
		final SmartBT app = (SmartBT) getActivity().getApplicationContext();
		((TextView) v.findViewById(R.id.tv_vol)).setText(getString(R.string.volume, app.vol));
		((TextView) v.findViewById(R.id.tv_eq_80hz)).setText(getString(R.string.eq_80hz, app.eq_80hz));
		((TextView) v.findViewById(R.id.tv_eq_200hz)).setText(getString(R.string.eq_200hz, app.eq_200hz));
		((TextView) v.findViewById(R.id.tv_eq_500hz)).setText(getString(R.string.eq_500hz, app.eq_500hz));
		((TextView) v.findViewById(R.id.tv_eq_2khz)).setText(getString(R.string.eq_2khz, app.eq_2khz));
		((TextView) v.findViewById(R.id.tv_eq_8khz)).setText(getString(R.string.eq_8khz, app.eq_8khz));
		for (int i = 0; i < PRESET_IDS.length; i++) {
			// For example, the third button (i = 2) sends 1038, which splits into high byte 4 and
			// low byte 14.
			final int command = 1036 + i;
			v.findViewById(PRESET_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					byte[] message = new byte[3];
					message[0] = (byte) SmartBTCommand.COMMAND_HI(command);
					message[1] = (byte) SmartBTCommand.COMMAND_LO(command);
					message[2] = 6;
					app.commandsendBytes(message);
				}
			});
		}
		return v;
	}
}
