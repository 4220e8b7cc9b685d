/*
 * Stand-in for the ResideMenu library's menu item (see ResideMenu.java): a row with an icon and
 * a title.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	/**
	 * Builds the icon and title views in code, where the library's item inflates them from its own
	 * layout.
	 */
	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(icon);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setPadding(pad, 0, 0, 0);
		addView(iconView);
		addView(titleView);
		setClickable(true);
	}
}
