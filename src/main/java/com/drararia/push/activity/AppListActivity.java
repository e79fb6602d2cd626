/*
 * Lists the "dataa1" string array in a plain one-line list. Tapping a row starts AppDetailActivity
 * with that row's string under the same "dataa1" key.
 */
package com.drararia.push.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the app ids of "dataa1"; choosing one opens its detail page.
 */
public class AppListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getIntent().getStringArrayExtra("dataa1")));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, AppDetailActivity.class);
		// getItemAtPosition returns the array element, so the detail screen receives the tapped id
		// itself.
		i.putExtra("dataa1", (String) l.getItemAtPosition(position));
		startActivity(i);
	}
}
