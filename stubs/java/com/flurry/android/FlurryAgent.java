/*
 * Stand-in for Flurry analytics (com.flurry.android.FlurryAgent), whose served versions lack the
 * calls the code makes. Nothing is sent anywhere: sessions and events are kept in memory, in the
 * order they were logged, so a run can read them back through getLog().
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	/** What was logged so far, one line each: "startSession <key>", "event <name> <params>"... */
	public static List<String> getLog() {
		return log;
	}

	public static void onStartSession(Context context, String apiKey) {
		log.add("startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		log.add("endSession");
	}

	public static void onPageView() {
		log.add("pageView");
	}

	public static void logEvent(String eventId) {
		log.add("event " + eventId);
	}

	public static void logEvent(String eventId, boolean timed) {
		log.add((timed ? "timedEvent " : "event ") + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log.add("event " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		log.add((timed ? "timedEvent " : "event ") + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId) {
		log.add("endTimedEvent " + eventId);
	}
}
