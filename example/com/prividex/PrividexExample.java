package com.prividex;

import static org.junit.Assert.assertTrue;
import static com.prividex.PromoTestBase.play;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.prividex.helper.PrividexListener;
import com.prividex.receiver.PrividexBroadcastReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PromoHandler;
import standin.StandInServer;

/**
 * The host app's part: its Activity drives Prividex against the stand-in server, and this example
 * plays the system's part (starting the screens Prividex asks for, touches, the install
 * broadcast). Run: mvn -q test -Dtest='*Example'
 */
@RunWith(RobolectricTestRunner.class)
public class PrividexExample {

	/** The example app's Activity. */
	public static class HostActivity extends Activity implements PrividexListener {
		Prividex prividex;
		final List<String> heard = new ArrayList<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			prividex = new Prividex(this, Prividex.PORTRAIT, "com.prividex.example", 1);
			prividex.setAnalytics(true);
			prividex.setPrividexListener(this);
			prividex.init(Prividex.APPSTART);
		}

		@Override
		public void onSuccessfullyLoad() { heard.add("onSuccessfullyLoad"); }
		@Override
		public void onError(String errorMessage) { heard.add("onError " + errorMessage); }
		@Override
		public void onAppExitFinished() { heard.add("onAppExitFinished"); }
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			play(20);
		}
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static Intent nextStarted(Activity a) throws InterruptedException {
		Intent[] got = new Intent[1];
		waitFor("a started activity", () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	static final List<ActivityController<?>> screens = new ArrayList<>();

	/** Starts a screen as the system would, once the screens before it are gone. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		screens.clear();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	static String viewed(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? "nothing" : i.getAction() + " " + i.getData();
	}

	@Test
	public void run() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		Prividex p = host.prividex;
		waitFor("the load", () -> !host.heard.isEmpty());
		System.out.println("1. load: " + host.heard + ", server asked for " + PromoHandler.ASKED);
		System.out.print("   promo apps:");
		p.op.advApps.forEach(a -> System.out.print(" " + a.name + "(" + a.value + ")"));
		System.out.print("\n   reward apps:");
		p.op.rewApps.forEach(a -> System.out.print(" " + a.name + "(" + a.value + ")"));
		System.out.println("\n   start count now " + Prividex.mPrefs.getInt("startNumber", 0) + ", AdColony app "
				+ AdColony.getAppId() + " zones " + AdColony.getZones() + ", stored Flurry key "
				+ Prividex.mPrefs.getString("flurryApiKey", null));

		// After the load, actionAdd(0) shows the first app of the rotation as a splash.
		Intent splashIntent = nextStarted(host);
		System.out.println("2. actionAdd(0) opened " + splashIntent.getComponent().getShortClassName() + " for "
				+ splashIntent.getStringExtra("appName") + ", next offset " + Prividex.mPrefs.getInt("offsetAdvAdd", -1));
		Activity splash = open(com.prividex.activity.SplashType.class, splashIntent);
		ImageView shown = splash.findViewById(R.id.imageView1);
		waitFor("the splash image", () -> shown.getDrawable() != null);
		System.out.println("3. splash: animation " + splashIntent.getIntExtra("animationType", 0) + ", image "
				+ ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() + "x"
				+ ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() + " on screen");
		play(1200);
		tap(splash.findViewById(R.id.main));
		System.out.println("   tap opened " + viewed(splash) + ", finishing " + splash.isFinishing()
				+ ", pixel bubblepop sent " + PromoHandler.pixels("bubblepop"));
	
		// 4. Boxes: event 1.
		p.actionAdd(1);
		Intent boxesIntent = nextStarted(host);
		com.prividex.activity.BoxesType boxes = open(com.prividex.activity.BoxesType.class, boxesIntent);
		waitFor("the boxes intro", () -> boxes.findViewById(R.id.imgBg).getVisibility() == View.VISIBLE);
		play(2300);
		System.out.println("4. actionAdd(1) opened BoxesType for " + boxesIntent.getStringExtra("appName")
				+ "; boxes shown " + (boxes.findViewById(R.id.main1).getVisibility() == View.VISIBLE));
		tap(boxes.findViewById(R.id.rlBoxCenter));
		play(1200);
		ImageView reward = boxes.findViewById(R.id.imgReward);
		System.out.println("   box tapped: reveal shown " + (boxes.findViewById(R.id.main2).getVisibility() == View.VISIBLE)
				+ ", icon " + ((BitmapDrawable) reward.getDrawable()).getBitmap().getWidth() + "px, pixel caverunner sent "
				+ PromoHandler.pixels("caverunner"));
		tap(boxes.findViewById(R.id.btnYes));
		System.out.print("   YES opened " + viewed(boxes));
		play(1700);
		System.out.println(", then finishing " + boxes.isFinishing());

		// 5. Split: event 2.
		p.actionAdd(2);
		Intent splitIntent = nextStarted(host);
		com.prividex.activity.SplitType split = open(com.prividex.activity.SplitType.class, splitIntent);
		waitFor("the split icon", () -> split.findViewById(R.id.loadingI).getVisibility() == View.GONE);
		play(800);
		System.out.println("5. actionAdd(2) opened SplitType for " + splitIntent.getStringExtra("appName") + " (animation "
				+ splitIntent.getIntExtra("animationType", 0) + "): \"" + ((TextView) split.findViewById(R.id.txtYou)).getText()
				+ " " + ((TextView) split.findViewById(R.id.txtGot)).getText() + " "
				+ ((TextView) split.findViewById(R.id.txtFreeeApp)).getText() + "\"");
		play(3500);
		System.out.println("   pieces merged, buttons shown " + (split.findViewById(R.id.rlGetFreeAppButtons).getVisibility() == View.VISIBLE));
		tap(split.findViewById(R.id.btnFreeApp));
		System.out.println("   FREE opened " + viewed(split) + ", finishing " + split.isFinishing());

		// 6. App wall: event 3 with a title.
		p.actionAdd(3, "More games");
		Intent wallIntent = nextStarted(host);
		Activity wall = open(com.prividex.activity.AppWallType.class, wallIntent);
		GridView grid = wall.findViewById(R.id.image_grid_view);
		waitFor("the wall's icons", () -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(3).findViewById(R.id.imgAppIcon)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) grid.getChildAt(3).findViewById(R.id.imgAppIcon)).getDrawable()).getBitmap().getWidth() == 96);
		play(100);
		System.out.println("6. actionAdd(3, \"More games\") opened AppWallType titled \""
				+ ((TextView) wall.findViewById(R.id.txtTitleText)).getText() + "\":");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			StringBuilder stars = new StringBuilder();
			for (int id : new int[] { R.id.imgStarOne, R.id.imgStarTwo, R.id.imgStarThree, R.id.imgStarFour, R.id.imgStarFive }) {
				int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
				stars.append(res == R.drawable.cms_more_app_starfull ? '*' : res == R.drawable.cms_more_app_starhalf ? '+' : '.');
			}
			System.out.println("   " + ((TextView) row.findViewById(R.id.txtAppTitle)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.txtAppDeveloper)).getText() + " / was "
					+ (row.findViewById(R.id.txtPreviousPrice).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.txtPreviousPrice)).getText() : "-")
					+ " now " + ((TextView) row.findViewById(R.id.txtCurrentPrice)).getText() + " / " + stars + " / icon loaded "
					+ ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable()).getBitmap().getWidth() + "px");
		}
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		System.out.println("   tap on row 3 opened " + viewed(wall) + "; pixels sent: bubblepop " + PromoHandler.pixels("bubblepop")
				+ ", caverunner " + PromoHandler.pixels("caverunner") + ", spacechess " + PromoHandler.pixels("spacechess")
				+ ", zengarden " + PromoHandler.pixels("zengarden"));

		// 7. Rewards: event 4 with a title.
		System.out.println("7. checkRewardAdd " + p.checkRewardAdd());
		p.rewardAdd(4, "Free coins");
		Intent rewardIntent = nextStarted(host);
		Activity rewards = open(com.prividex.activity.GetRewardActivity.class, rewardIntent);
		GridView list = rewards.findViewById(R.id.image_grid_view);
		waitFor("the reward list", () -> list.getChildCount() == 3);
		play(100);
		System.out.print("   rewardAdd(4, \"Free coins\") opened GetRewardActivity titled \""
				+ ((TextView) rewards.findViewById(R.id.txtTitleText)).getText() + "\":");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.print(" [" + ((TextView) list.getChildAt(i).findViewById(R.id.txtAppTitle)).getText() + ": "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.txtAppDesc)).getText() + "]");
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		System.out.println("\n   tap on Farm Town opened " + viewed(rewards) + ", clicked packages "
				+ Prividex.mPrefs.getString("packageClick", ""));

		// 8. The system reports the install of the clicked app, then of another one.
		new PrividexBroadcastReceiver().onReceive(host, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.acme.farmtown")));
		new PrividexBroadcastReceiver().onReceive(host, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		System.out.println("8. installs reported: rewards " + p.getNumberOfReward() + ", installed list "
				+ Prividex.mPrefs.getString("packageInstall", ""));
		p.rewardAdd(-1, "Free coins");
		System.out.println("   rewardAdd(-1) now lists " + nextStarted(host).getStringArrayListExtra("listOfAppTitles"));
		p.resetReward();
		System.out.println("   after resetReward: " + p.getNumberOfReward());

		// 9. App exit: mode 2, an AdColony video for the configured zone.
		System.out.println("9. checkAppExit " + p.checkAppExit() + " (appExit " + p.op.marketing.appExit + ")");
		host.heard.clear();
		p.onAppExit();
		waitFor("the exit", () -> !host.heard.isEmpty());
		System.out.println("   onAppExit: video shown, listener heard " + host.heard);

		// The same app with the lite configuration: its own exit screen (mode 1).
		Prividex lite = new Prividex(host, Prividex.PORTRAIT, "com.prividex.lite", 0);
		lite.setPrividexListener(host);
		host.heard.clear();
		lite.init(Prividex.ACTIVITY);
		waitFor("the lite load", () -> !host.heard.isEmpty());
		System.out.println("   lite configuration: " + host.heard + ", checkAppExit " + lite.checkAppExit() + " (appExit "
				+ lite.op.marketing.appExit + ")");
		host.heard.clear();
		lite.onAppExit();
		Intent exitIntent = nextStarted(host);
		int exitPixels = PromoHandler.pixels("bubblepop");
		Activity exit = open(com.prividex.activity.OnAppExitType.class, exitIntent);
		waitFor("the exit screen", () -> exit.findViewById(R.id.containerL).getVisibility() == View.VISIBLE
				&& PromoHandler.pixels("bubblepop") > exitPixels);
		ImageView exitImage = exit.findViewById(R.id.imageI);
		System.out.println("   onAppExit opened OnAppExitType for " + exitIntent.getStringExtra("appName") + ", image "
				+ ((BitmapDrawable) exitImage.getDrawable()).getBitmap().getWidth() + "x"
				+ ((BitmapDrawable) exitImage.getDrawable()).getBitmap().getHeight() + ", listener heard " + host.heard
				+ ", pixel bubblepop sent " + (PromoHandler.pixels("bubblepop") - exitPixels));
		exit.findViewById(R.id.noI).performClick();
		System.out.println("   the no image closes it: finishing " + exit.isFinishing());
		lite.onAppExit();
		play(500);
		System.out.println("   a second onAppExit does nothing more: " + host.heard);

		// 10. Analytics.
		p.logEvent("levelDone");
		p.onStop();
		System.out.println("10. Flurry stand-in log:");
		FlurryAgent.getLog().forEach(line -> System.out.println("   " + line));
	}
}
