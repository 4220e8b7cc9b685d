/*
 * Stand-in for the ResideMenu side-menu library, which no registry here serves: a small working
 * replacement with only the members that ActivityMainmenu1 calls. It wraps the activity's window
 * content, shows the left menu's items beside the scaled-down content when opened, and hides them
 * when closed. Touches reach the menu and the activity's views through FrameLayout's own
 * dispatchTouchEvent. Swiping is not offered (the app disables it in both directions).
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final LinearLayout leftMenu;
	private final LinearLayout rightMenu;
	private final FrameLayout contentHolder;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean use3D;

	public ResideMenu(Context context) {
		super(context);
		leftMenu = menuLayout(context);
		rightMenu = menuLayout(context);
		contentHolder = new FrameLayout(context);
		addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.END));
		addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static LinearLayout menuLayout(Context context) {
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setVisibility(View.GONE);
		return menu;
	}

	public void setUse3D(boolean use3D) {
		this.use3D = use3D;
	}

	public void setBackground(int imageResource) {
		setBackgroundResource(imageResource);
	}

	/** Moves the activity's window content inside this menu. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeViewAt(0);
		contentHolder.addView(content);
		decor.addView(this, 0);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		(direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
	}

	/** Swiping is not offered here, so there is nothing to turn off. */
	public void setSwipeDirectionDisable(int direction) {
	}

	/**
	 * Shows the menu, scales the content and calls the listener at once. The ResideMenu library
	 * instead animates the content into place and calls the listener from that animation.
	 */
	public void openMenu(int direction) {
		LinearLayout menu = direction == DIRECTION_LEFT ? leftMenu : rightMenu;
		menu.setVisibility(View.VISIBLE);
		contentHolder.setPivotX(direction == DIRECTION_LEFT ? getWidth() : 0);
		contentHolder.setPivotY(getHeight() / 2f);
		contentHolder.setScaleX(scaleValue);
		contentHolder.setScaleY(scaleValue);
		if (use3D) contentHolder.setRotationY(direction == DIRECTION_LEFT ? -10 : 10);
		if (menuListener != null) menuListener.openMenu();
	}

	public void closeMenu() {
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		contentHolder.setScaleX(1f);
		contentHolder.setScaleY(1f);
		contentHolder.setRotationY(0);
		if (menuListener != null) menuListener.closeMenu();
	}

	/** No view is ever set aside from swiping here, so there is nothing to keep. */
	public void clearIgnoredViewList() {
	}
}
