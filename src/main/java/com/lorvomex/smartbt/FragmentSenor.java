/*
 * Shows the shake screen and rocks its phone picture whenever senorAnimation is called. The
 * picture reference is set only once onCreateView has run.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

import com.myreman.reman.R;

/**
 * The shake screen: a picture of a phone that rocks briefly on each shake.
 */
public class FragmentSenor extends Fragment {
	private View picture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_senor, container, false);
		picture = v.findViewById(R.id.senor_picture);
		return v;
	}

	public void senorAnimation() {
		// Calls that arrive before the view exists are dropped here instead of failing on a null
		// view.
		if (picture == null) return;
		// The rotation pivots on the picture's centre, and the cycle interpolator repeats it three
		// times within the 600 ms.
		RotateAnimation shake = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		shake.setDuration(600);
		shake.setInterpolator(new CycleInterpolator(3));
		picture.startAnimation(shake);
	}
}
