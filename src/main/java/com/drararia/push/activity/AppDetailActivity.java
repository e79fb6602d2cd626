/*
 * Shows the single app id of the "dataa1" string extra in a bare TextView that fills the screen.
 */
package com.drararia.push.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app id of "dataa1".
 */
public class AppDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView appId = new TextView(this);
		appId.setText(getIntent().getStringExtra("dataa1"));
		setContentView(appId);
	}
}
