package com.prividex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jirbo.adcolony.AdColony;
import com.prividex.activity.AppWallType;
import com.prividex.activity.SplashType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.PromoHandler;

/** Job 1: the configuration is loaded, cached, parsed and sorted; then the start's own steps. */
public class PrividexLoadTest extends PromoTestBase {

	@Test
	public void loadsSortsAndShowsTheFirstPromo() throws Exception {
		int asked = PromoHandler.ASKED.size();
		Prividex p = load("com.prividex.example", 1);
		assertEquals(Arrays.asList("loaded"), host.heard);
		assertEquals("com.prividex.example US", PromoHandler.ASKED.get(asked));
		// sorted by value, then name; the app asking for Android 99 is left out
		assertEquals("Bubble Pop", p.op.advApps.get(0).name);
		assertEquals("Cave Runner", p.op.advApps.get(1).name);
		assertEquals(4, p.op.advApps.size());
		assertEquals("Farm Town", p.op.rewApps.get(0).name);
		assertTrue(p.op.advApps.get(2).link.endsWith("&device=" + android.provider.Settings.Secure.getString(
				host.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
		// start 1 of rateCount 3: no prompt, actionAdd(0) shows the splash of the first app
		assertEquals(SplashType.class.getName(), started(host).getComponent().getClassName());
		assertEquals(2, Prividex.mPrefs.getInt("startNumber", 0));
		assertEquals("app4f2e", AdColony.getAppId());
		assertEquals(Arrays.asList("vz91c3"), AdColony.getZones());
		assertEquals("FLURRY-EXAMPLE-KEY", Prividex.mPrefs.getString("flurryApiKey", null));

		// a second start within the refresh period reads the cached file
		load("com.prividex.example", 1);
		assertEquals(asked + 1, PromoHandler.ASKED.size());
		assertEquals(Arrays.asList("loaded"), host.heard);
	}

	@Test
	public void everyThirdStartAsksForARatingFirst() throws Exception {
		host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE).edit().putInt("startNumber", 3).commit();
		load("com.prividex.example", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Enjoying the app? Rate it!", shadowOf(dialog).getMessage().toString());
		play(500);
		assertNull(shadowOf(host).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(SplashType.class.getName(), started(host).getComponent().getClassName());
	}

	@Test
	public void noRateCountNoPromoAtStart() throws Exception {
		Prividex p = load("com.prividex.lite", 0);
		p.actionAdd(3);
		assertEquals(AppWallType.class.getName(), started(host).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failuresReachOnError() throws Exception {
		Prividex p = load("com.prividex.unknown", 0);
		assertTrue(host.heard.get(0), host.heard.get(0).startsWith("error http://ads-config.example/androidms/master.php?package=com.prividex.unknown"));
		assertFalse(p.checkActionAdd());
		load("com.prividex.broken", 0);
		assertTrue(host.heard.get(0).startsWith("error Cannot parse null string"));
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		load("com.prividex.example", 0);
		assertEquals(Arrays.asList("error No internet connection!"), host.heard);
	}
}
