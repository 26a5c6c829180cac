package com.prividex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.prividex.activity.GetRewardActivity;
import com.prividex.activity.OnAppExitType;
import com.prividex.receiver.PrividexBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PromoHandler;

import java.util.Arrays;

/** Jobs 7 to 9: the reward screen, the reward on install, and the exit modes. */
public class RewardAndExitTest extends PromoTestBase {

	void installed(String pkg, String action) {
		new PrividexBroadcastReceiver().onReceive(host, new Intent(action, Uri.parse("package:" + pkg)));
	}

	@Test
	public void aClickedInstallEarnsAReward() throws Exception {
		Prividex p = load("com.prividex.example", 0);
		started(host); // the start's splash
		assertTrue(p.checkRewardAdd());
		p.rewardAdd(4, "Coins");
		Intent intent = started(host);
		assertEquals(GetRewardActivity.class.getName(), intent.getComponent().getClassName());
		GetRewardActivity rewards = Robolectric.buildActivity(GetRewardActivity.class, intent).setup().get();
		GridView list = rewards.findViewById(R.id.image_grid_view);
		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("market://details?id=com.acme.puzzlebox", shadowOf(rewards).getNextStartedActivity().getDataString());

		int logged = FlurryAgent.getLog().size();
		installed("com.other.app", Intent.ACTION_PACKAGE_ADDED);
		installed("com.acme.puzzlebox", Intent.ACTION_PACKAGE_REMOVED);
		assertEquals(0, p.getNumberOfReward());
		installed("com.acme.puzzlebox", Intent.ACTION_PACKAGE_ADDED);
		assertEquals(1, p.getNumberOfReward());
		assertEquals(Arrays.asList("startSession FLURRY-EXAMPLE-KEY", "event install {packageName=com.acme.puzzlebox}", "endSession"),
				FlurryAgent.getLog().subList(logged, logged + 3));
		// clicked again after its reward: no second reward
		new Prividex(host).onClickReward("com.acme.puzzlebox");
		installed("com.acme.puzzlebox", Intent.ACTION_PACKAGE_ADDED);
		assertEquals(1, p.getNumberOfReward());

		// the installed app leaves the list; -1 opens it even though rewardsAction lacks it
		p.rewardAdd(7, "Coins");
		p.rewardAdd(-1, "Coins");
		assertEquals(Arrays.asList("Farm Town", "Racer X"), started(host).getStringArrayListExtra("listOfAppTitles"));
		p.resetReward();
		assertEquals(0, p.getNumberOfReward());
	}

	@Test
	public void exitPlaysTheVideoOrFallsBackToTheOwnScreen() throws Exception {
		Prividex p = load("com.prividex.example", 0);
		started(host);
		assertTrue(p.checkAppExit());
		host.heard.clear();
		p.onAppExit();
		waitFor(() -> !host.heard.isEmpty());
		assertNull(shadowOf(host).getNextStartedActivity());
		// a zone that was not configured gets no fill: the own exit screen instead
		p.op.AdColonyZoneId = "vz0000";
		host.heard.clear();
		p.onAppExit();
		Intent intent = started(host);
		assertEquals(OnAppExitType.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("finished"), host.heard);
		assertEquals("1", p.op.marketing.appExit);
	}

	@Test
	public void ownExitScreenOpensTheLinkOrCloses() throws Exception {
		Prividex p = load("com.prividex.lite", 0);
		p.onAppExit();
		Intent intent = started(host);
		assertEquals("http://ads-config.example/androidms/img/splash_bubblepop_l.png", intent.getStringExtra("sourceURL"));
		assertEquals(Arrays.asList("loaded", "finished"), host.heard);
		p.onAppExit();
		p.actionAdd(0);
		started(host);
		assertEquals(2, host.heard.size());
		int pixels = PromoHandler.pixels("bubblepop");
		for (int link = 1; link >= 0; link--) {
			OnAppExitType exit = Robolectric.buildActivity(OnAppExitType.class, intent).setup().get();
			int sent = pixels + 2 - link; // each exit screen sends its pixel once
			waitFor(() -> exit.findViewById(R.id.containerL).getVisibility() == View.VISIBLE && PromoHandler.pixels("bubblepop") == sent);
			exit.findViewById(link == 1 ? R.id.containerL : R.id.noI).performClick();
			Intent view = shadowOf(exit).getNextStartedActivity();
			assertEquals(link == 1 ? "market://details?id=com.acme.bubblepop" : null, view == null ? null : view.getDataString());
			assertTrue(exit.isFinishing());
		}
	}

	@Test
	public void exitModeZeroAndOffline() throws Exception {
		Prividex p = load("com.prividex.lite", 0);
		p.op.marketing.appExit = "0";
		assertFalse(p.checkAppExit());
		p.onAppExit();
		waitFor(() -> host.heard.size() == 2);
		p.actionAdd(0);
		assertEquals("Bubble Pop", started(host).getStringExtra("appName"));
		assertEquals(Arrays.asList("loaded", "finished"), host.heard);
		p = load("com.prividex.lite", 0);
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.heard.clear();
		p.onAppExit();
		waitFor(() -> host.heard.size() == 2);
		assertEquals(Arrays.asList("error No internet connection!", "finished"), host.heard);
	}
}
