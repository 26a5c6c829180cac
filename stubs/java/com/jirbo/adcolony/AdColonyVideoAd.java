/*
 * Stand-in for AdColony's video ad (com.jirbo.adcolony.AdColonyVideoAd). No video is played:
 * show() finishes the attempt at once, as shown for a zone given to AdColony.configure and as no
 * fill for any other zone.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

	String zoneId;
	AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		shown = AdColony.appId != null && AdColony.zones.contains(zoneId);
		noFill = !shown;
		if (listener != null) {
			if (shown) {
				listener.onAdColonyAdStarted(this);
			}
			listener.onAdColonyAdAttemptFinished(this);
		}
	}
}
