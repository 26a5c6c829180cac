package com.prividex;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Job 10: with analytics on, the host's calls reach Flurry; off, nothing does. */
public class AnalyticsTest extends PromoTestBase {

	@Test
	public void hostCallsReachFlurryOnlyWhenOn() throws Exception {
		Prividex p = load("com.prividex.example", 0);
		int logged = FlurryAgent.getLog().size();
		p.onStart();
		p.logEvent("a");
		p.onStop();
		assertEquals(logged, FlurryAgent.getLog().size());
		p.setAnalytics(true);
		p.onStart();
		p.logEvent("a");
		p.logEvent("b", true);
		p.logEvent("c", Collections.singletonMap("k", "v"));
		p.logEvent("d", Collections.singletonMap("k", "v"), true);
		p.onStop();
		assertEquals(Arrays.asList("startSession FLURRY-EXAMPLE-KEY", "timedEvent viewScrean {screanName=Host}", "event a",
				"timedEvent b", "event c {k=v}", "timedEvent d {k=v}", "endTimedEvent viewScrean", "endSession"),
				FlurryAgent.getLog().subList(logged, logged + 8));
	}
}
