/*
 * Inflates the about layout and fills its version line by formatting this package's versionName,
 * read from PackageManager each time the view is created, into R.string.version.
 */
package com.lorvomex.smartbt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myreman.reman.R;

/**
 * The about screen: the app's name and version.
 */
public class FragmentAbout extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		String version = "";
		try {
			version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) v.findViewById(R.id.about_version)).setText(getString(R.string.version, version));
		return v;
	}
}
