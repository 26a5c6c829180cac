package com.prividex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prividex.helper.PrividexListener;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** A host Activity, the stand-in server and waiting on the main looper, for the promo tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class PromoTestBase {

	public static class Host extends Activity implements PrividexListener {
		final List<String> heard = new ArrayList<>();
		public void onAppExitFinished() { heard.add("finished"); }
		public void onSuccessfullyLoad() { heard.add("loaded"); }
		public void onError(String errorMessage) { heard.add("error " + errorMessage); }
	}

	Host host = Robolectric.buildActivity(Host.class).setup().get();

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@After
	public void dropAnimations() {
		// the looper's queue is new for each test; animators left running would wait on it forever
		ValueAnimator.clearAllAnimations();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	/** A Prividex for the package, initialised; waits for the listener's first word. */
	Prividex load(String pkg, int refreshDays) throws Exception {
		Prividex p = new Prividex(host, Prividex.PORTRAIT, pkg, refreshDays);
		p.setPrividexListener(host);
		host.heard.clear();
		p.init(Prividex.APPSTART);
		waitFor(() -> !host.heard.isEmpty());
		return p;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			play(20);
		}
	}

	/**
	 * Lets the screens run for the given time: the main looper's tasks, one at a time (Robolectric's
	 * idleFor keeps spinning while a shown view animates).
	 */
	static void play(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (looper.getNextScheduledTaskTime().toMillis() != 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
			looper.runOneTask();
		}
		if (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
	}

	/** The next activity the given one started, waiting for it. */
	static Intent started(Activity a) throws Exception {
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
