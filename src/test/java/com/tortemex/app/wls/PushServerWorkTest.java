package com.tortemex.app.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class PushServerWorkTest extends WlsTestBase {
	static final List<String> checks = new ArrayList<>();

	private void deliverSignInAlarm() throws Exception {
		alarms().get(0).operation.send();
		idle();
	}

	@Test
	public void signInThenMessagesOfThisAppWithinTheDailyLimit() throws Exception {
		start();
		deliverSignInAlarm();
		waitFor(() -> notices().size() == 2);
		MLConfig config = service.getAppConfig();
		assertTrue(config.isSigned());
		assertEquals(32, config.getSignedKey().length());
		assertFalse(DBUtils.getAppDAOImpl().needSigned(app));
		Thread.sleep(200);
		idle();
		assertEquals(2, notices().size());
		assertEquals("Block Puzzle|A relaxing block puzzle", text(101));
		Notification racer = notices().getNotification(102);
		assertEquals(Notification.DEFAULT_SOUND, notices().getNotification(101).defaults & Notification.DEFAULT_SOUND);
		assertEquals(0, racer.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.FLAG_NO_CLEAR, racer.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));
		assertEquals("ACTION_NOTICE_START_DOWN", shadowOf(racer.contentIntent).getSavedIntent().getAction());
		assertTrue(DBUtils.getAppDAOImpl().todayShowMuch(app));
		assertNull(DBUtils.getAppDAOImpl().getAppMessage(103));
	}

	@Test
	public void refusedSignInLeavesTheConfigUnsigned() throws Exception {
		setAppId("9999");
		start();
		int hits = StandInServer.hits("push.example");
		deliverSignInAlarm();
		waitFor(() -> StandInServer.hits("push.example") > hits);
		Thread.sleep(300);
		idle();
		assertFalse(service.getAppConfig().isSigned());
		assertNull(service.getAppConfig().getSignedKey());
		assertTrue(DBUtils.getAppDAOImpl().needSigned(app));
		assertEquals(0, notices().size());
	}

	@Test
	public void installNoticeOpensTheApkInstall() {
		start();
		File apk = new File(app.getFilesDir(), "x.apk");
		service.getNoticeContext().createInsNotice(5, "Ready", "Tap", apk, true, false);
		Notification n = notices().getNotification(5);
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("Ready|Tap", text(5));
		assertEquals(Notification.FLAG_NO_CLEAR, n.flags & Notification.FLAG_NO_CLEAR);
	}

	@Test
	public void downloadStatesAndOfferedAppsAreRecordedAndReported() throws Exception {
		start();
		AppDaoImpl dao = DBUtils.getAppDAOImpl();
		AppMessage m = message(7, "chess.apk");
		dao.saveAppMessage(m);
		for (int state = 1; state <= 5; state++) {
			Intent status = service.newLocalIntent("ACTION_DOWN_STATUS", 3);
			status.putExtra("open.downloadtaskstate", state);
			status.putExtra("open.message", m);
			service.getOpenRequest().fire("ACTION_DOWN_STATUS", service, status, false);
		}
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:pkg.m7")));
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:not.offered")));
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:pkg.m7")));
		waitFor(() -> usage().split(" ").length == 6);
		assertEquals("7:1 7:2 7:4 7:5 7:6 7:7", usage());
		assertTrue(dao.getAliveMessages(10).isEmpty());
	}

	@Test
	public void updateCheckOffersANewerVersionThenSchedulesTheSignIn() throws Exception {
		checks.clear();
		Service.startBind(app, Service.UPDATE_VERSION, (AppUpdateCallback) (newer, name) -> checks.add(newer + " " + name));
		waitFor(() -> checks.size() == 1);
		assertEquals("true 2.0", checks.get(0));
		assertEquals("Prividex 2.0|Faster start and new scenes", text(20));
		assertEquals("ACTION_UPDATE", shadowOf(notices().getNotification(20).contentIntent).getSavedIntent().getAction());
		assertEquals("signed", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;
		Service.startBind(app, Service.UPDATE_VERSION, (AppUpdateCallback) (newer, name) -> checks.add(newer + " " + name));
		waitFor(() -> checks.size() == 2);
		assertEquals("false null", checks.get(1));
		// with the service running, the check goes to it directly and tells the new caller
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, Service.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		Service.startBind(app, Service.UPDATE_VERSION, (AppUpdateCallback) (newer, name) -> checks.add("running " + newer));
		waitFor(() -> checks.size() == 3);
		assertEquals("running false", checks.get(2));
	}
}
