package com.tortemex.app.wls;

public interface AppCallBack {
	void onceTimerTask(MLContext context, Object value);
}
