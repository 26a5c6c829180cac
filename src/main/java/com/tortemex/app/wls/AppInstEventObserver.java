package com.tortemex.app.wls;

import android.content.Intent;

/** PACKAGE_ADDED: the install of an app that a message offered is recorded and reported (state 6). */
public class AppInstEventObserver implements EventObserver {
	private static final String TAG = "AppInstEventObserver";
	private final String status;
	private final int state;

	public AppInstEventObserver() {
		this("installed", 6);
	}

	protected AppInstEventObserver(String status, int state) {
		this.status = status;
		this.state = state;
	}

	@Override
	public void onReceive(String name, Object source, Object data) {
		final MLContext context = (MLContext) source;
		final Intent intent = (Intent) data;
		final String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		final AppMessage msg = pkg == null ? null : DBUtils.getAppDAOImpl().getAppMessageByPackage(pkg);
		if (msg == null) {
			MLLog.d(TAG, "not offered, ignored: " + pkg);
			return;
		}
		MLLog.d(TAG, pkg + "->" + status);
		DBUtils.getAppDAOImpl().createAppMessage(msg.getMsgId(), status, pkg, msg.getMsgKey());
		context.getOpenRequest().fireRequestObserver("sendUsage", new Object[] { msg, state }, false);
	}
}
