package com.tortemex.app.wls;

import org.json.JSONArray;
import org.json.JSONObject;

/** "getNotice": fetches the messages for this app and device, stores the new ones and shows them, within the daily limit. */
public class AppNTProduceRequestObserver implements RequestObserver {
	private static final String TAG = "AppNTProduceRequestObserver";

	@Override
	public void onRequest(final MLContext context, Object data) {
		final MLConfig config = context.getAppConfig();
		if (config == null) return;
		if (!config.isSigned()) {
			context.getOpenRequest().fireRequestObserver("signed", false);
			return;
		}
		new BaseRequestService() {
			@Override
			public String getRequestUri() {
				RequestUri uri = new RequestUri("AndAppUsageV2/a_getNotice.html");
				uri.addParameter("noticeRequest.appId", config.getAppId());
				uri.addParameter("noticeRequest.deviceId", config.getDeviceId());
				uri.addParameter("noticeRequest.signedKey", config.getSignedKey());
				uri.addParameter("noticeRequest.packageName", config.getPackageName());
				return uri.getString();
			}

			@Override
			public RequestCallback getRequestCallback() {
				return new RequestCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						show(context, result.optJSONArray("messages"));
					}

					@Override
					public void onFailure(String error) {
						MLLog.d(TAG, "getNotice failed->" + error);
					}
				};
			}
		}.startTask();
	}

	private void show(MLContext context, JSONArray messages) {
		final AppDaoImpl dao = DBUtils.getAppDAOImpl();
		for (int i = 0; messages != null && i < messages.length(); i++) {
			if (dao.todayShowMuch(context.getServiceContext())) {
				MLLog.d(TAG, "Today show much ...");
				return;
			}
			JSONObject m = messages.optJSONObject(i);
			AppMessage msg = new AppMessage(m.optLong("msgId"), m.optString("msgKey"), m.optString("msgUrl"),
					m.optString("title"), m.optString("des"), m.optString("appPackage"), m.optString("appName"),
					m.optBoolean("autoVoice"), m.optBoolean("autoClear"));
			if (!dao.saveAppMessage(msg)) continue;
			context.getOpenRequest().fire("ACTION_NOTICE_DOWN", MLNoticeDLEventObserver.ACTION_CREATE_DOWN, msg, false);
			// with consumer type 1 the notice observer counts its own shows
			if (MLConfig.msgConsumerType != 1) dao.addEveryDayShow(context.getServiceContext());
		}
	}
}
