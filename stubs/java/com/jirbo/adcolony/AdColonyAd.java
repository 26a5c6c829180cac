/*
 * Stand-in for AdColony's ad (com.jirbo.adcolony.AdColonyAd): the outcome of one show attempt.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

	boolean shown;
	boolean noFill;

	public boolean noFill() {
		return noFill;
	}

	public boolean notShown() {
		return !shown;
	}
}
