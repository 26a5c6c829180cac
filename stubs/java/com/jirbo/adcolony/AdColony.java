/*
 * Stand-in for AdColony's SDK entry point (com.jirbo.adcolony.AdColony), which is not served.
 * No ad network is reached: configure records the app and zone ids, and the availability
 * listeners are kept. AdColonyVideoAd decides from the recorded zones whether an ad fills.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {

	static String appId;
	static final List<String> zones = new ArrayList<String>();
	static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.appId = appId;
		zones.clear();
		zones.addAll(Arrays.asList(zoneIds));
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		listeners.add(listener);
	}

	/** The app id of the last configure call, or null before any. */
	public static String getAppId() {
		return appId;
	}

	/** The zones of the last configure call. */
	public static List<String> getZones() {
		return zones;
	}
}
