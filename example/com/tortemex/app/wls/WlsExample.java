package com.tortemex.app.wls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.PushHandler;
import standin.StandInServer;

/** The host app's part: meta-data, starting the push service, the update check, then what the system delivers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WlsExample {
	private static int step;
	private Application app;
	private ServiceController<Service> service;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the host app's manifest: <meta-data android:name="app_id" android:value="1001"/>, app_market, its version
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("app_id", "1001");
		info.applicationInfo.metaData.putString("app_market", "example-store");
		info.versionName = "1.0";
		info.versionCode = 10;
		network(ConnectivityManager.TYPE_WIFI);
		// the system's part: the Service that bindService reaches
		service = Robolectric.buildService(Service.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.get().onBind(null));

		say("Service.startBind(context)");
		Service.startBind(app);
		idle();
		MLConfig config = service.get().getAppConfig();
		System.out.println("   config: " + config);
		System.out.println("   database: " + app.getDatabasePath("OpenDB").exists());
		printAlarms();

		say("second start (startService): nothing again");
		service.startCommand(0, 2);
		idle();
		System.out.println("   started: " + service.get().mStarted);
		printAlarms();

		say("the system delivers the sign-in alarm");
		fireAlarm();
		waitFor(() -> notifications() >= 2);
		System.out.println("   signed: " + config.isSigned() + ", key " + config.getSignedKey() + " at " + config.getSignedTime());
		printNotifications();
		System.out.println("   today's show limit (" + MLConfig.dayShow + ") reached: " + DBUtils.getAppDAOImpl().todayShowMuch(app));

		say("unlock (USER_PRESENT): messages checked lately, no task");
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		System.out.println("   notifications: " + notifications());

		say("tap the last message's notification (racer); the network goes away mid-download");
		interruptAndResume(102);

		say("the offered app is installed (PACKAGE_ADDED) and removed (PACKAGE_REMOVED); another app is installed");
		int reported = PushHandler.USAGE.size();
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.racer");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.unrelated");
		waitFor(() -> PushHandler.USAGE.size() >= reported + 2);
		printUsage();

		say("Service.startBind(context, UPDATE_VERSION, callback)");
		Service.startBind(app, Service.UPDATE_VERSION, (AppUpdateCallback) (newer, name) ->
				System.out.println("   callback: newer=" + newer + " version=" + name));
		waitFor(() -> shadowOf(nm()).getNotification(20) != null);
		printNotifications();
		System.out.println("   sign-in alarms: " + alarms().getScheduledAlarms().size() + " (today's show limit reached)");

		say("tap the update offer (ACTION_UPDATE): download the new version, then its install offer");
		shadowOf(nm()).getNotification(20).contentIntent.send();
		waitFor(() -> title(20).contains("下载完成"));
		printNotifications();

		say("tap the first message (puzzle) after that second bind; the network goes away mid-download");
		interruptAndResume(101);

		say("AdvUtils on a 480x800 screen");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("   content height " + AdvUtils.getContentHeiht(activity) + ", without bottom "
				+ AdvUtils.getContentHeihtWithoutBottom(activity));

		say("Service.unBind, Service.stopService, onDestroy");
		Service.unBind(app);
		Service.stopService(app);
		service.destroy();
		idle();
		System.out.println("   config: " + service.get().getAppConfig() + ", alarms left: "
				+ shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	/** Taps the message, takes the network away mid-download, then brings Wi-Fi back and unlocks. */
	private void interruptAndResume(int msgId) throws Exception {
		File partial = new File(OpenFileUtils.getAppDownloadDir(), msgId + ".tmp");
		shadowOf(nm()).getNotification(msgId).contentIntent.send();
		waitFor(() -> partial.length() > 0);
		network(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		Thread.sleep(300);
		System.out.println("   partial file: " + partial.length() + " bytes, task kept: "
				+ (DBUtils.getAppDAOImpl().getContinueTask(app) != null) + ", started: " + service.get().mStarted);
		printNotifications();

		say("Wi-Fi comes back, then unlock: the task resumes (Range) and the install is offered");
		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		System.out.println("   started: " + service.get().mStarted);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(() -> DBUtils.getAppDAOImpl().getContinueTask(app) == null
				&& PushHandler.USAGE.toString().matches(".*msgId=" + msgId + ", [^}]*state=4.*"));
		System.out.println("   ranges asked: " + PushHandler.RANGES);
		printNotifications();
		printUsage();
	}

	private static void say(String what) {
		System.out.println((++step) + ". " + what);
	}

	private void network(int type) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void packageBroadcast(String action, String pkg) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void printAlarms() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			System.out.println("   alarm: " + shadowOf(alarm.operation).getSavedIntent().getAction() + " in "
					+ Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0) + " min");
		}
	}

	private void fireAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		System.out.println("   delivering alarm " + shadowOf(alarm.operation).getSavedIntent().getAction());
		alarm.operation.send();
		idle();
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int notifications() {
		return shadowOf(nm()).size();
	}

	private String title(int id) {
		Notification n = shadowOf(nm()).getNotification(id);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private void printNotifications() {
		for (Notification n : shadowOf(nm()).getAllNotifications()) {
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | tap: " + target.getAction()
					+ (target.getData() != null ? " " + target.getData() : ""));
		}
	}

	private static void printUsage() {
		System.out.print("   usage reported (msgId:state):");
		synchronized (PushHandler.USAGE) {
			for (java.util.Map<String, String> u : PushHandler.USAGE) System.out.print(" " + u.get("msgId") + ":" + u.get("state"));
		}
		System.out.println();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!done.getAsBoolean()) System.out.println("   (timed out)");
	}
}
