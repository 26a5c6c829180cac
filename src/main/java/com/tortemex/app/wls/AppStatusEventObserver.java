package com.tortemex.app.wls;

import android.content.Intent;

/** ACTION_DOWN_STATUS: records a download's state (1 downloading, 2 failed, 4 done, 5 already there) and reports it. */
public class AppStatusEventObserver implements EventObserver {
	private static final String TAG = "AppStatusEventObserver";

	@Override
	public void onReceive(String name, Object source, Object data) {
		final MLContext context = (MLContext) source;
		final Intent intent = (Intent) data;
		final int state = intent.getIntExtra("open.downloadtaskstate", 0);
		final AppMessage msg = (AppMessage) intent.getSerializableExtra("open.message");
		final String status;
		switch (state) {
		case 1:
			status = "downing";
			break;
		case 2:
			status = "failed";
			break;
		case 4:
		case 5:
			status = "downed";
			break;
		default:
			return;
		}
		if (msg == null) return;
		MLLog.d(TAG, msg.getMsgId() + "->" + status);
		DBUtils.getAppDAOImpl().createAppMessage(msg.getMsgId(), status, msg.getAppPackage(), msg.getMsgKey());
		if (state != 1 && msg.getMsgId().equals(context.getAppNoticeContainer().get("open.taskValue"))) {
			context.getAppNoticeContainer().remove("open.taskValue");
		}
		context.getOpenRequest().fireRequestObserver("sendUsage", new Object[] { msg, state }, false);
	}
}
