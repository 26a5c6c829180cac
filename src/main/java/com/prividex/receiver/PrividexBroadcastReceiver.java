/*
 * Handles package-added and package-removed broadcasts. On an add, the package name is the intent
 * data with "package:" stripped. If that name is in the clicked list, it is moved to the installed
 * list with a reward counted. It is also reported to Flurry as an "install" event when a key is
 * stored. Other adds and all removals are only logged.
 */
package com.prividex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PrividexBroadcastReceiver extends BroadcastReceiver {

	PackageHelper packageHelper;
	public static SharedPreferences mPrefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Built anew for each broadcast, so it loads the latest saved lists.
		packageHelper = new PackageHelper(context);
			
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			if (this.packageHelper.packages.contains(intent.getDataString().replace("package:", ""))) {
				Log.d("prividex", "Instalirano preko Opaljivaca: "+intent.getDataString().replace("package:", ""));
				packageHelper.rewordPackage(intent.getDataString().replace("package:", ""));
				// The Flurry session is opened and closed around this single event.
				if (mPrefs.getString("flurryApiKey", null) != null) {
					FlurryAgent.onStartSession(context, mPrefs.getString("flurryApiKey", null));
					
					Map<String, String> params = new HashMap<>();
					params.put("packageName", intent.getDataString().replace("package:", ""));
					FlurryAgent.logEvent("install",params);

					FlurryAgent.onEndSession(context);
				}
			}
			else {
				Log.d("prividex", "Instalirano: "+intent.getDataString().replace("package:", ""));
			}
		}
		else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) { //ako je dobio obavijest direktno od sistema da je upravo obrisan
			Log.d("prividex", "Obrisan: "+intent.getDataString().replace("package:", ""));
		}
	}
}
