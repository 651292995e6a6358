/*
 * Records screen-off and screen-on broadcasts in the static ChatHomeActivity.isScreenOn, and
 * ignores every other action.
 */
package com.ralsaren.Chat_App_Files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			ChatHomeActivity.isScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			ChatHomeActivity.isScreenOn = true;
		}
	}
}
