package com.tortemex.app.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

public class ServiceCoreTest extends WlsTestBase {

	private long minutesUntil(String action) {
		for (ScheduledAlarm a : alarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return Math.round((a.triggerAtTime - System.currentTimeMillis()) / 6000.0);
			}
		}
		return -1;
	}

	/** Sets a remembered time (signed, checked) to minutes ago. */
	private void ago(String name, long minutes) {
		new MyDBSQLiteOpenHelper(app, "OpenDB", null, 3).getWritableDatabase().execSQL("UPDATE open_time SET time = ? WHERE name = ?",
				new Object[] { System.currentTimeMillis() - minutes * DateUtils.OneMinute, name });
	}

	@Test
	public void startReadsTheHostOpensTheDbAndSchedulesTheSignInOnce() throws Exception {
		start();
		MLConfig config = service.getAppConfig();
		assertEquals(Long.valueOf(1001), config.getAppId());
		assertEquals(10, config.getAppCode());
		assertEquals(new DeviceUuidFactory(app).getDeviceId(), config.getDeviceId());
		assertTrue(app.getDatabasePath("OpenDB").exists());
		assertEquals(1, alarms().size());
		assertEquals(20, minutesUntil("signed"));
		long at = alarms().get(0).triggerAtTime;
		Thread.sleep(5);
		controller.startCommand(0, 2);
		idle();
		assertEquals(at, alarms().get(0).triggerAtTime);
	}

	@Test
	public void signInWaitsForTasksAndIsSkippedWhenSignedLatelyOrShownEnough() {
		start();
		service.getAppNoticeContainer().push("open.taskValue", 1L);
		service.startSigned();
		assertEquals(220, minutesUntil("signed"));
		AppDaoImpl dao = DBUtils.getAppDAOImpl();
		dao.setLastSignedTime(app);
		ago("signed", 59);
		assertFalse(service.needStartedSigned());
		ago("signed", 61);
		assertTrue(service.needStartedSigned());
		dao.addEveryDayShow(app);
		assertTrue(service.needStartedSigned());
		dao.addEveryDayShow(app);
		assertFalse(service.needStartedSigned());
	}

	@Test
	public void aRestartWithNoIntentStartsTheService() {
		service.onStartCommand(null, 0, 1);
		assertTrue(service.mStarted);
		assertEquals(1, alarms().size());
	}

	@Test
	public void aDelayedRequestRunsOnceWhenItsAlarmIsDelivered() throws Exception {
		start();
		int[] runs = { 0 };
		service.getOpenRequest().registerRequestObserver("getNotice", (ctx, data) -> runs[0]++);
		service.getOpenRequest().fireRequestObserverDelay("getNotice", false, -2);
		assertEquals(5, minutesUntil("getNotice"));
		ScheduledAlarm alarm = alarms().get(0).triggerAtTime < alarms().get(1).triggerAtTime ? alarms().get(0) : alarms().get(1);
		alarm.operation.send();
		idle();
		alarm.operation.send();
		idle();
		assertEquals(1, runs[0]);
	}

	@Test
	public void unlockShowsUnclickedStoredMessagesAgainOncePerCheckDelay() {
		start();
		AppDaoImpl dao = DBUtils.getAppDAOImpl();
		dao.saveAppMessage(message(7, "chess.apk"));
		dao.createAppMessage(7, "show", "pkg.m7", "m7");
		dao.saveAppMessage(message(8, "chess.apk"));
		dao.createAppMessage(8, "click", "pkg.m8", "m8");
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(notices().getNotification(7));
		ago("checked", 29);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(notices().getNotification(7));
		ago("checked", 31);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals("T7|D7", text(7));
		assertNull(notices().getNotification(8));
	}

	@Test
	public void losingTheNetworkStopsTheServiceAndItsReturnStartsItAgain() {
		start();
		service.getAppNoticeContainer().push("open.appValue", 3L);
		network(-1);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(service.mStarted);
		assertNull(service.getAppNoticeContainer().get("open.appValue"));
		network(ConnectivityManager.TYPE_MOBILE);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(service.mStarted);
		service.onDestroy();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(service, Service.sInstance);
		assertTrue(service.mStarted);
	}

	@Test
	public void broadcastsReachTheObserverRegisteredUnderTheirName() {
		start();
		List<String> got = new ArrayList<>();
		for (String name : new String[] { "ACTION_AUTO_START_DOWN", "ACTION_UPDATE", Intent.ACTION_PACKAGE_REMOVED, "timerDisplayNotice" }) {
			service.getOpenRequest().registerEventObserver(name, (n, source, data) -> {
				if (data != null) got.add(n + ":" + (source == service ? "service" : source) + ":" + ((Intent) data).getAction());
			});
		}
		broadcast(AndroidUtils.newActionIntent("ACTION_AUTO_START_DOWN"));
		broadcast(service.newLocalIntent("ACTION_UPDATE", "ACTION_START_DOWN"));
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a.b")));
		broadcast(AndroidUtils.newActionIntent("timerDisplayNotice"));
		assertEquals("[ACTION_AUTO_START_DOWN:service:ACTION_AUTO_START_DOWN, ACTION_UPDATE:ACTION_START_DOWN:ACTION_UPDATE, "
				+ "android.intent.action.PACKAGE_REMOVED:service:android.intent.action.PACKAGE_REMOVED, "
				+ "timerDisplayNotice:service:timerDisplayNotice]", got.toString());
	}

	@Test
	public void stoppingClearsStateReceiversAndAlarms() {
		start();
		Service.unBind(app);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		Service.stopService(app);
		assertNotNull(shadowOf(app).getNextStoppedService());
		controller.destroy();
		assertNull(service.getAppConfig());
		assertNull(Service.sInstance);
		assertTrue(alarms().isEmpty());
		assertNull(service.getOpenRequest().getEventObserver("ACTION_DOWN_STATUS"));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof Service.AppOpenReceiver));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void contentHeightIsTheDisplayLessTheBars() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(712, AdvUtils.getContentHeiht(activity));
		assertEquals(762, AdvUtils.getContentHeihtWithoutBottom(activity));
	}
}
