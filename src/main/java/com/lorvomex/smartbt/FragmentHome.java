/*
 * Builds the home tab bar: a tap marks that tab selected, swaps the matching screen into
 * home_container and then tells the activity, which must implement OnTabClickListener. The lamp
 * tab is shown when the view is created, without telling the activity.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myreman.reman.R;
import com.prinobex.music.FragmentMusic;

/**
 * The home screen: four tabs (lamp, colour temperature, music, scene) over a container that
 * shows the chosen tab's screen.
 */
public class FragmentHome extends Fragment {

	public interface OnTabClickListener {
		void OnTabClick(int index);
	}

	/**
	 * The order sets each tab's index: 0 lamp, 1 colour temperature (FragmentWarm), 2 music, 3
	 * scene, matching the switch in showTab.
	 */
	private static final int[] TAB_IDS = { R.id.tab_lamp, R.id.tab_color_temp, R.id.tab_music,
			R.id.tab_scene };

	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_home, container, false);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			root.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
					((OnTabClickListener) getActivity()).OnTabClick(index);
				}
			});
		}
		showTab(0);
		return root;
	}

	/** support-v4 r7 has no child fragments: the tab's screen goes in through the activity's manager. */
	private void showTab(int index) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			root.findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		// A new fragment is made on every tap and replaces the one tagged "tab", so each switch
		// starts that screen afresh.
		Fragment tab;
		switch (index) {
		case 1:
			tab = new FragmentWarm();
			break;
		case 2:
			tab = new FragmentMusic();
			break;
		case 3:
			tab = new FragmentScene();
			break;
		default:
			tab = new FragmentLamp();
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_container, tab, "tab").commit();
	}
}
