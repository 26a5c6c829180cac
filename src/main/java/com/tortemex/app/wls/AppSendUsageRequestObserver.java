package com.tortemex.app.wls;

import org.json.JSONObject;

/** "sendUsage": reports a message's state ({ AppMessage, Integer state }) to the server. */
public class AppSendUsageRequestObserver implements RequestObserver {
	private static final String TAG = "AppSendUsageRequestObserver";

	@Override
	public void onRequest(MLContext context, Object data) {
		final MLConfig config = context.getAppConfig();
		final Object[] usage = (Object[]) data;
		final AppMessage msg = (AppMessage) usage[0];
		if (config == null) return;
		new BaseRequestService() {
			@Override
			public String getRequestUri() {
				RequestUri uri = new RequestUri("AndAppUsageV2/a_sendUsage.html");
				uri.addParameter("usageRequest.appId", config.getAppId());
				uri.addParameter("usageRequest.deviceId", config.getDeviceId());
				uri.addParameter("usageRequest.signedKey", config.getSignedKey());
				uri.addParameter("usageRequest.msgId", msg.getMsgId());
				uri.addParameter("usageRequest.msgKey", msg.getMsgKey());
				uri.addParameter("usageRequest.appPackage", msg.getAppPackage());
				uri.addParameter("usageRequest.state", usage[1]);
				return uri.getString();
			}

			@Override
			public RequestCallback getRequestCallback() {
				return new RequestCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						MLLog.d(TAG, "usage sent " + msg.getMsgId() + "->" + usage[1]);
					}

					@Override
					public void onFailure(String error) {
						MLLog.d(TAG, "usage failed->" + error);
					}
				};
			}
		}.startTask();
	}
}
