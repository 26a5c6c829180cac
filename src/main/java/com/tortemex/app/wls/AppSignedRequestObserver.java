package com.tortemex.app.wls;

import org.json.JSONObject;

/** "signed": signs in with the config's values; a valid answer signs the config in for today, then asks for messages. */
public class AppSignedRequestObserver implements RequestObserver {
	private static final String TAG = "AppSignedRequestObserver";

	@Override
	public void onRequest(final MLContext context, Object data) {
		final MLConfig config = context.getAppConfig();
		if (config == null) return;
		new MLSignedRequestService().signedApp(new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				config.setSignedKey(result.optString("signedKey", null));
				config.setSignedTime(result.optString("signedTime", null));
				MLLog.d(TAG, "signed->" + config.isSigned());
				if (config.isSigned()) {
					DBUtils.getAppDAOImpl().setLastSignedTime(context.getServiceContext());
					context.getOpenRequest().fireRequestObserver("getNotice", false);
				}
			}

			@Override
			public void onFailure(String error) {
				MLLog.d(TAG, "signed failed->" + error);
			}
		}, config.getAppId(), config.getDeviceId(), config.getPhoneNo(), config.getMarket(),
				config.getAppVersion(), config.getAppCode());
	}
}
