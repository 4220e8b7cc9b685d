/*
 * Plain data holder for one list row: texts, icon, switch state, title flag.
 */
package com.lorvomex.smartbt;

public class ListItemAlarm {
	int index = 0;
	boolean isTitle = false;
	int icon = 0;
	String text1 = "";
	String text2 = "12:00";
	boolean switchOn = false;
	boolean switchShow = false;
}
