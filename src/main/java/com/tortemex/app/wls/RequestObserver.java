package com.tortemex.app.wls;

public interface RequestObserver {
	void onRequest(MLContext context, Object data);
}
