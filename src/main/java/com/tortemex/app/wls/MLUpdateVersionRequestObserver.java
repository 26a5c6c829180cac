package com.tortemex.app.wls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * "updateVersion": asks the server for a newer version of the host app, tells the callback, and offers
 * a newer one as a notification whose tap (ACTION_UPDATE) downloads it like a message's file.
 */
public class MLUpdateVersionRequestObserver implements RequestObserver, EventObserver {
	private static final String TAG = "MLUpdateVersionRequestObserver";
	private final AppUpdateCallback updateCallback;
	private MLContext mContext;
	private AppMessage update;
	private MLNoticeDLEventObserver downloader;

	public MLUpdateVersionRequestObserver(AppUpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}

	@Override
	public void onRequest(final MLContext context, Object data) {
		final MLConfig config = context.getAppConfig();
		mContext = context;
		new BaseRequestService() {
			@Override
			public String getRequestUri() {
				RequestUri uri = new RequestUri("AndAppUsageV2/a_updateVersion.html");
				uri.addParameter("versionRequest.appId", config.getAppId());
				uri.addParameter("versionRequest.packageName", config.getPackageName());
				uri.addParameter("versionRequest.appVersion", config.getAppVersion());
				uri.addParameter("versionRequest.appCode", config.getAppCode());
				return uri.getString();
			}

			@Override
			public RequestCallback getRequestCallback() {
				return new RequestCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						final boolean newer = result.optBoolean("update");
						MLLog.d(TAG, "update->" + newer);
						if (newer) offer(config, result);
						if (updateCallback != null) updateCallback.onUpdateChecked(newer, result.optString("versionName", null));
					}

					@Override
					public void onFailure(String error) {
						MLLog.d(TAG, "update check failed->" + error);
						if (updateCallback != null) updateCallback.onUpdateChecked(false, null);
					}
				};
			}
		}.startTask();
	}

	private void offer(MLConfig config, JSONObject result) {
		final int code = result.optInt("versionCode");
		final String title = config.getAppName() + " " + result.optString("versionName");
		update = new AppMessage((long) code, config.getPackageName() + "-" + code, result.optString("url"), title,
				result.optString("des"), config.getPackageName(), config.getAppName(), true, true);
		DBUtils.getAppDAOImpl().saveAppMessage(update);
		downloader = null;
		mContext.getAppNoticeContainer().push("open.update", update);
		mContext.getOpenRequest().registerEventObserver("ACTION_UPDATE", this);
		final Context ctx = mContext.getServiceContext();
		final Intent intent = mContext.newLocalIntent("ACTION_UPDATE", MLNoticeDLEventObserver.ACTION_START_DOWN);
		final PendingIntent pi = PendingIntent.getBroadcast(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notice = new Notification(android.R.drawable.stat_sys_download, title, System.currentTimeMillis());
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.setLatestEventInfo(ctx, title, result.optString("des"), pi);
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(code, notice);
	}

	@Override
	public void onReceive(String name, Object source, Object data) {
		if (update == null) return;
		if (downloader == null) {
			downloader = new MLNoticeDLEventObserver(mContext);
			downloader.setAppMessageData(update);
		}
		downloader.onReceive(name, source, data);
	}
}
