/*
 * Sends a sign-app request. signedApp stores the callback and the app and device values in fields,
 * then calls startTask. getRequestUri builds the request path from those fields, and
 * getRequestCallback returns the stored callback.
 */
package com.tortemex.app.wls;

public class MLSignedRequestService extends BaseRequestService{
	private static final String TAG = "AppSignedRequestService";
	public void signedApp(RequestCallback requestCallback,Long appId,String deviceId,
			String phoneNum,String market,String appVersion,Integer appCode){
		this.requestCallback = requestCallback;
		this.appId = appId;
		this.deviceId = deviceId;
		this.phoneNum = phoneNum;
		this.market = market;
		this.appVersion =appVersion;
		this.appCode = appCode;
		startTask();
	}
	@Override
	public String getRequestUri() {
		// Each stored field becomes a signedRequest.* query parameter on the relative path.
		RequestUri uri = new RequestUri("AndAppUsageV2/a_signApp.html");
		uri.addParameter("signedRequest.appId", appId);
		uri.addParameter("signedRequest.deviceId", deviceId);
		uri.addParameter("signedRequest.phoneNum", phoneNum);
		uri.addParameter("signedRequest.market", market);
		uri.addParameter("signedRequest.appVersion", appVersion);
		uri.addParameter("signedRequest.appCode", appCode);
		return uri.getString();
	}

	@Override
	public RequestCallback getRequestCallback() {
		return requestCallback;
	}
	private RequestCallback requestCallback;
	private Long appId;
	private String deviceId;
	private String phoneNum;
	private String market;
	private String appVersion;
	private Integer appCode;
}
