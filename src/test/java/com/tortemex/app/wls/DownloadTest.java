package com.tortemex.app.wls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.PushHandler;

public class DownloadTest extends WlsTestBase {
	private final File dir = new File(OpenFileUtils.getAppDownloadDir());

	private static byte[] served(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/push/files", name));
	}

	/** Shows the message's notification, as the "getNotice" observer does. */
	private void show(AppMessage m) {
		DBUtils.getAppDAOImpl().saveAppMessage(m);
		service.getOpenRequest().fire("ACTION_NOTICE_DOWN", MLNoticeDLEventObserver.ACTION_CREATE_DOWN, m, false);
	}

	private void showAndTap(AppMessage m) throws Exception {
		show(m);
		tap(m.getMsgId().intValue());
	}

	private void tap(int id) throws Exception {
		notices().getNotification(id).contentIntent.send();
		idle();
	}

	@Test
	public void tappingAMessageDownloadsItsFileAndOffersTheInstall() throws Exception {
		start();
		show(message(7, "chess.apk"));
		show(message(12, "racer.apk"));
		tap(7);
		waitFor(() -> text(7).startsWith("T7 下载完成"));
		assertArrayEquals(served("chess.apk"), Files.readAllBytes(new File(dir, "7.apk").toPath()));
		assertEquals("7.apk", DBUtils.getAppDAOImpl().getLocalMessages().get(0)[1]);
		assertEquals(Intent.ACTION_VIEW, shadowOf(notices().getNotification(7).contentIntent).getSavedIntent().getAction());
		waitFor(() -> usage().equals("7:1 7:4"));
		assertNull(DBUtils.getAppDAOImpl().getContinueTask(app));
		// the next message shown after a finished download gets its own file
		showAndTap(message(13, "racer.apk"));
		waitFor(() -> text(13).startsWith("T13 下载完成"));
		assertArrayEquals(served("racer.apk"), Files.readAllBytes(new File(dir, "13.apk").toPath()));
		// when the service ends, the downloaded files are offered for install again
		app.getSystemService(NotificationManager.class).cancelAll();
		controller.destroy();
		assertEquals("T7|D7", text(7));
	}

	@Test
	public void progressOfAFileOverTwentyMegabytesIsAPercentage() throws Exception {
		start();
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			showAndTap(new AppMessage(30L, "m30", "http://localhost:" + slow.getLocalPort() + "/big.apk", "T30", "D30", "pkg.m30", "App30", false, true));
			try (Socket asked = slow.accept()) { // the download waits here for the file's size
				MLNoticeDLEventObserver observer = (MLNoticeDLEventObserver) service.getOpenRequest().getEventObserver("ACTION_NOTICE_START_DOWN");
				observer.new DownloadProgressListener(30_000_000).onDownloadingSize(25_000_000);
				idle();
				assertEquals("T30正在下载...|总28.61MB,下载进度..83.00%", text(30));
			}
		}
	}

	@Test
	public void completeFileIsOfferedAtOnceAFailureCancelsAndNoNetworkStartsNothing() throws Exception {
		start();
		dir.mkdirs();
		Files.write(new File(dir, "8.apk").toPath(), served("chess.apk"));
		show(message(8, "chess.apk"));
		assertEquals("T8|点击安装 D8", text(8));
		showAndTap(message(9, "missing.apk"));
		waitFor(() -> notices().getNotification(9) == null);
		waitFor(() -> usage().equals("8:5 9:1 9:2"));
		network(-1);
		showAndTap(message(10, "racer.apk"));
		Thread.sleep(200);
		idle();
		assertEquals("T10|D10", text(10));
		assertFalse(usage().contains("10:"));
	}

	@Test
	public void anInterruptedDownloadResumesWithRangeOnUnlockWithWifi() throws Exception {
		start();
		long kept = interrupted(11);
		assertTrue(kept > 0 && kept < served("puzzle.apk").length);
		assertNotNull(DBUtils.getAppDAOImpl().getContinueTask(app));
		network(ConnectivityManager.TYPE_MOBILE);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(1, PushHandler.RANGES.size());
		network(ConnectivityManager.TYPE_WIFI);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(() -> DBUtils.getAppDAOImpl().getContinueTask(app) == null);
		assertEquals("bytes=" + kept + "-", PushHandler.RANGES.get(1));
		assertArrayEquals(served("puzzle.apk"), Files.readAllBytes(new File(dir, "11.apk").toPath()));
		assertEquals("T11|D11", text(11));
		assertEquals(Intent.ACTION_VIEW, shadowOf(notices().getNotification(11).contentIntent).getSavedIntent().getAction());
		// after the host binds again, the same unlock still resumes the next one
		start();
		kept = interrupted(13);
		network(ConnectivityManager.TYPE_WIFI);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(() -> DBUtils.getAppDAOImpl().getContinueTask(app) == null);
		assertEquals("bytes=" + kept + "-", PushHandler.RANGES.get(3));
	}

	/** Taps the message and takes the network away mid-download; gives the partial file's length. */
	private long interrupted(int id) throws Exception {
		File partial = new File(dir, id + ".tmp");
		showAndTap(message(id, "puzzle.apk"));
		waitFor(() -> partial.length() > 0);
		network(-1);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Thread.sleep(200);
		return partial.length();
	}

	@Test
	public void theUpdateOffersTapDownloadsTheNewVersion() throws Exception {
		Service.startBind(app, Service.UPDATE_VERSION);
		waitFor(() -> notices().getNotification(20) != null);
		notices().getNotification(20).contentIntent.send();
		waitFor(() -> text(20).contains("下载完成"));
		assertArrayEquals(served("host-2.0.apk"), Files.readAllBytes(new File(dir, "20.apk").toPath()));
		controller.destroy();
		assertEquals("Prividex 2.0|Faster start and new scenes", text(20));
	}
}
