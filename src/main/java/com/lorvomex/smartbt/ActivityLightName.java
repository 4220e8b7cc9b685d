/*
 * Shows SmartBT.lightNameList as a plain list and, on a tap, finishes with RESULT_OK and the
 * tapped row's index under ActivityMainmenu1.EXTRA_LIGHT_NAME, so the index follows the list's
 * order; leaving by back returns no index.
 */
package com.lorvomex.smartbt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.myreman.reman.R;

/**
 * Lists the lights ("All" and the numbered lights); a tap returns the row's index.
 */
public class ActivityLightName extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_name);
		SmartBT app = (SmartBT) getApplicationContext();
		ListView list = (ListView) findViewById(R.id.light_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				app.lightNameList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The index is returned as an int, not the row's text.
				result.putExtra(ActivityMainmenu1.EXTRA_LIGHT_NAME, position);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
