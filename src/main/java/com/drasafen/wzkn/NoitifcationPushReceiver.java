/*
 * Broadcast receiver whose onReceive does nothing, so every broadcast it gets is dropped.
 */
package com.drasafen.wzkn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoitifcationPushReceiver extends BroadcastReceiver {

	public NoitifcationPushReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
