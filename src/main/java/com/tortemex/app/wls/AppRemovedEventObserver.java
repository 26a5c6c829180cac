package com.tortemex.app.wls;

/** PACKAGE_REMOVED: the removal of an app that a message offered is recorded and reported (state 7). */
public class AppRemovedEventObserver extends AppInstEventObserver {
	public AppRemovedEventObserver() {
		super("removed", 7);
	}
}
