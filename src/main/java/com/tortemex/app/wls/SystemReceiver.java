package com.tortemex.app.wls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the system's unlock and connectivity broadcasts to the Service. */
public class SystemReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Service.onBroadcast(context.getApplicationContext(), intent.getAction());
	}
}
