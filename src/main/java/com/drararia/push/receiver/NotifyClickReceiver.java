package com.drararia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararia.push.notifycation.SendNotifycation;

/**
 * Receives the click broadcast of a pushed notification and opens what its message names.
 */
public class NotifyClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "body" carries the whole push message text, not only its body object.
		SendNotifycation.startAppActivity(context, intent.getStringExtra("body"));
	}
}
