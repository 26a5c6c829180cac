package com.tortemex.app.wls;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public class AndroidUtils {
	private static Context sContext;

	public static void setApplicationContext(Context context) {
		sContext = context;
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Whether a service whose class is named name (simple or full name) is running. */
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			String className = info.service.getClassName();
			if (className.equals(name) || className.endsWith("." + name)) return true;
		}
		return false;
	}

	/** An intent for this app's own broadcasts. */
	public static Intent newActionIntent(String name) {
		Intent intent = new Intent(name);
		if (sContext != null) intent.setPackage(sContext.getPackageName());
		return intent;
	}

	public static String getPhoneSerialNumber() {
		return Build.SERIAL;
	}

	public static String size(int size) {
		if (size < 1024) return size + "B";
		if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024f);
		return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
	}
}
