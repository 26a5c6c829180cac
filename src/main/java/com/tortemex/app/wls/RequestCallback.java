package com.tortemex.app.wls;

import org.json.JSONObject;

public interface RequestCallback {
	/** The server's answer, whose status is 1. */
	void onSuccess(JSONObject result);

	/** No answer, or one that refuses the request. */
	void onFailure(String error);
}
