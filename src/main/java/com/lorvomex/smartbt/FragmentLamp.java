/*
 * Power button and light chooser for the lamp. The button flips SmartBT.Lamp_on_off, sends the new
 * state to the lamp and redraws. The chooser button is shown only when Select_Lamp_uiFlags is set
 * at view creation, and hands off to the activity, which must implement LightNameOnClickListener.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.myreman.reman.R;

/**
 * The lamp tab: switches the lamp on and off and, when the lamp reports several lights, leads to
 * choosing one.
 */
public class FragmentLamp extends Fragment {

	public interface LightNameOnClickListener {
		void LightNameOnClick();
	}

	private SmartBT app;
	private Button power;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lamp, container, false);
		app = (SmartBT) getActivity().getApplicationContext();
		power = (Button) v.findViewById(R.id.btn_power);
		showPower();
		power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag flips before the message is built, so the sent byte is the new state:
				// going from off to on sends 1 after the two command bytes from SmartBTCommand.
				app.Lamp_on_off = !app.Lamp_on_off;
				byte[] message = new byte[3];
				message[0] = (byte) SmartBTCommand.COMMAND_HI(2049);
				message[1] = (byte) SmartBTCommand.COMMAND_LO(2049);
				message[2] = (byte) (app.Lamp_on_off ? 1 : 0);
				app.commandsendBytes(message);
				showPower();
			}
		});
		Button lightName = (Button) v.findViewById(R.id.btn_light_name);
		lightName.setVisibility(app.Select_Lamp_uiFlags ? View.VISIBLE : View.GONE);
		lightName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((LightNameOnClickListener) getActivity()).LightNameOnClick();
			}
		});
		return v;
	}

	private void showPower() {
		// Both the selection state and the label follow the shared flag, so a change made
		// elsewhere, such as a scene tap, shows the next time the view is built.
		power.setSelected(app.Lamp_on_off);
		power.setText(app.Lamp_on_off ? R.string.power_on : R.string.power_off);
	}
}
