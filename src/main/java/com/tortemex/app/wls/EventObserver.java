package com.tortemex.app.wls;

public interface EventObserver {
	void onReceive(String name, Object source, Object data);
}
