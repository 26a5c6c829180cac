package com.tortemex.app.wls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keyed values of the running service, e.g. open.appValue, open.taskValue, open.update. */
public class AppNoticeContainer {
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public AppNoticeContainer(MLContext context) {
	}

	public void push(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public void clear() {
		values.clear();
	}
}
