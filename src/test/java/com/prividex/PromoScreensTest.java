package com.prividex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.prividex.activity.AppWallType;
import com.prividex.activity.BoxesType;
import com.prividex.activity.SplashType;
import com.prividex.activity.SplitType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.PromoHandler;

/** Jobs 2 to 6: each event opens its screen with the next app, and each screen does its part. */
public class PromoScreensTest extends PromoTestBase {

	Prividex loaded() throws Exception {
		Prividex p = load("com.prividex.example", 0);
		p.setAnalytics(true);
		started(host); // the splash of the start
		return p;
	}

	ActivityController<?> last;

	/** Starts a screen as the system would, once the one before it is gone. */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		if (last != null) {
			last.pause().stop().destroy();
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		last = c;
		return c.get();
	}

	String link(Activity a) {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	/** The width of the bitmap that the screen's image view shows. */
	int shownWidth(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void eventsPickTheScreenAndTheRotation() throws Exception {
		Prividex p = loaded();
		assertTrue(p.checkActionAdd());
		String[] screens = { SplashType.class.getName(), BoxesType.class.getName(), SplitType.class.getName(), AppWallType.class.getName() };
		String[] apps = { "Cave Runner", "Space Chess", "Zen Garden" };
		for (int event = 0; event < 4; event++) {
			p.actionAdd(event, "Top");
			Intent i = started(host);
			assertEquals(screens[event], i.getComponent().getClassName());
			if (event < 3) {
				assertEquals(apps[event], i.getStringExtra("appName"));
			} else {
				assertEquals("Top", i.getStringExtra("appWallScreenTitle"));
				assertEquals(4, i.getStringArrayListExtra("appWallLListOfAppTitles").size());
			}
		}
		// the wall leaves the rotation where it was: back at the first app
		assertEquals(0, Prividex.mPrefs.getInt("offsetAdvAdd", -1));
		p.actionAdd(9);
		p.actionAdd(0);
		assertEquals("Bubble Pop", started(host).getStringExtra("appName"));
	}

	@Test
	public void splashClosesOrOpensTheLink() throws Exception {
		Prividex p = loaded();
		p.actionAdd(0);
		Intent intent = started(host);
		int pixels = PromoHandler.pixels("caverunner");
		SplashType splash = open(SplashType.class, intent);
		ImageView image = splash.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null && PromoHandler.pixels("caverunner") == pixels + 1);
		assertEquals(270, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		play(1200);
		splash.findViewById(R.id.close).performClick();
		play(900);
		assertFalse(splash.isFinishing());
		play(200);
		assertTrue(splash.isFinishing());
		assertTrue(FlurryAgent.getLog().contains("event closeAdd {addType=SplashType, appName=Cave Runner}"));
		// a landscape banner fits the portrait screen too
		SplashType again = open(SplashType.class, intent.putExtra("sourceURL", "http://ads-config.example/androidms/img/splash_caverunner_l.png"));
		waitFor(() -> again.findViewById(R.id.loadingI).getVisibility() == View.GONE);
		assertEquals(270, shownWidth(again, R.id.imageView1));
		tap(again.findViewById(R.id.main));
		assertEquals("market://details?id=com.orbit.caverunner", link(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void boxesRevealTheIconThenYesOrNo() throws Exception {
		Prividex p = loaded();
		p.actionAdd(1);
		Intent intent = started(host);
		for (int yes = 1; yes >= 0; yes--) {
			BoxesType boxes = open(BoxesType.class, intent);
			waitFor(() -> boxes.findViewById(R.id.imgBg).getVisibility() == View.VISIBLE);
			play(2300);
			tap(boxes.findViewById(R.id.rlBoxLeft));
			play(1200);
			assertEquals(96, shownWidth(boxes, R.id.imgReward));
			tap(boxes.findViewById(yes == 1 ? R.id.btnYes : R.id.btnNo));
			Intent view = shadowOf(boxes).getNextStartedActivity();
			assertEquals(yes == 1 ? "market://details?id=com.orbit.caverunner" : null, view == null ? null : view.getDataString());
			play(1600);
			assertTrue(boxes.isFinishing());
		}
	}

	@Test
	public void splitMergesTheIconThenFreeOrNo() throws Exception {
		Prividex p = loaded();
		p.actionAdd(2);
		Intent intent = started(host);
		for (int type = 21; type <= 24; type++) {
			SplitType split = open(SplitType.class, intent.putExtra("animationType", type));
			waitFor(() -> split.findViewById(R.id.loadingI).getVisibility() == View.GONE);
			play(1000);
			assertEquals(View.VISIBLE, split.findViewById(R.id.txtFreeeApp).getVisibility());
			assertEquals(View.INVISIBLE, split.findViewById(R.id.rlGetFreeAppButtons).getVisibility());
			play(3500);
			assertEquals(View.VISIBLE, split.findViewById(R.id.rlGetFreeAppButtons).getVisibility());
			tap(split.findViewById(type == 21 ? R.id.btnFreeApp : R.id.btnNo));
			Intent view = shadowOf(split).getNextStartedActivity();
			assertEquals(type == 21 ? "market://details?id=com.orbit.caverunner" : null, view == null ? null : view.getDataString());
			play(1600);
			assertTrue(split.isFinishing());
		}
	}

	@Test
	@Config(qualifiers = "w196dp-h470dp-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a downloaded bitmap is immutable, as on a device
	public void splitTakesAnImageOfExactlyItsSquare() throws Exception {
		// on this screen the split's square is 96 px, the size of the icons
		SplitType split = open(SplitType.class, new Intent().putExtra("animationType", 23)
				.putExtra("sourceURL", "http://ads-config.example/androidms/img/icon_caverunner.png").putExtra("trackingPixel", ""));
		waitFor(() -> split.findViewById(R.id.loadingI).getVisibility() == View.GONE);
		assertEquals(96, shownWidth(split, R.id.partTop));
	}

	@Test
	public void appWallListsEveryApp() throws Exception {
		Prividex p = loaded();
		int pixels = PromoHandler.pixels("zengarden");
		p.actionAdd(3);
		Intent intent = started(host);
		assertEquals("Apps & games", intent.getStringExtra("appWallScreenTitle"));
		AppWallType wall = open(AppWallType.class, intent);
		GridView grid = wall.findViewById(R.id.image_grid_view);
		waitFor(() -> grid.getChildCount() == 4 && PromoHandler.pixels("zengarden") == pixels + 1
				&& ((ImageView) grid.getChildAt(3).findViewById(R.id.imgAppIcon)).getDrawable() instanceof BitmapDrawable);
		View row = grid.getChildAt(1);
		assertEquals("Cave Runner", ((TextView) row.findViewById(R.id.txtAppTitle)).getText().toString());
		assertEquals("Orbit Labs", ((TextView) row.findViewById(R.id.txtAppDeveloper)).getText().toString());
		assertEquals("2.99$", ((TextView) row.findViewById(R.id.txtPreviousPrice)).getText().toString());
		assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.txtPreviousPrice).getVisibility());
		play(100);
		assertEquals("Apps & games", ((TextView) wall.findViewById(R.id.txtTitleText)).getText().toString());
		grid.performItemClick(row, 1, 1);
		assertEquals("market://details?id=com.orbit.caverunner", link(wall));
	}

	@Test
	public void ratingsBecomeStars() {
		AppWallType wall = new AppWallType();
		int e = R.drawable.cms_more_app_starempty, f = R.drawable.cms_more_app_starfull, h = R.drawable.cms_more_app_starhalf;
		assertEquals(Arrays.asList(
				Arrays.asList(f, f, f, f, e), Arrays.asList(f, f, f, h, e), Arrays.asList(f, f, f, e, e),
				Arrays.asList(f, f, f, f, f), Arrays.asList(f, f, e, e, e), Arrays.asList(e, e, e, e, e)),
				wall.getRating(new java.util.ArrayList<>(Arrays.asList("3.7", "3.4", "3.0", "5.5", "27", "x.y"))).stream()
						.map(Arrays::asList).collect(java.util.stream.Collectors.toList()));
	}
}
