package com.tortemex.app.wls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PushHandler;
import standin.StandInServer;

/** The host's and the system's part for the wls tests: meta-data, the bound Service, network, alarms. */
@RunWith(RobolectricTestRunner.class)
public abstract class WlsTestBase {
	protected Application app;
	protected ServiceController<Service> controller;
	protected Service service;

	@BeforeClass
	public static void startServer() throws IOException {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("app_id", "1001");
		info.versionCode = 10;
		network(ConnectivityManager.TYPE_WIFI);
		controller = Robolectric.buildService(Service.class).create();
		service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.onBind(null));
		PushHandler.USAGE.clear();
		PushHandler.RANGES.clear();
	}

	@After
	public void tearDownHost() {
		controller.destroy();
	}

	protected void start() {
		Service.startBind(app);
		idle();
	}

	protected void setAppId(String appId) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("app_id", appId);
	}

	protected void network(int type) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	protected void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	protected ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	protected String text(int id) {
		Notification n = notices().getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** This device's usage reports as msgId:state, sorted (each is sent on its own thread). */
	protected String usage() {
		List<String> got = new java.util.ArrayList<>();
		String device = new DeviceUuidFactory(app).getDeviceId();
		synchronized (PushHandler.USAGE) {
			for (java.util.Map<String, String> u : PushHandler.USAGE) {
				if (device.equals(u.get("deviceId"))) got.add(u.get("msgId") + ":" + u.get("state"));
			}
		}
		java.util.Collections.sort(got);
		return String.join(" ", got);
	}

	protected static AppMessage message(long id, String file) {
		return new AppMessage(id, "m" + id, "http://push.example/files/" + file, "T" + id, "D" + id, "pkg.m" + id, "App" + id, false, true);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
