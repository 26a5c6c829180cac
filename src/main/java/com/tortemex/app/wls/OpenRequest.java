package com.tortemex.app.wls;

public interface OpenRequest {
	void setOpenContext(MLContext context);

	void registerEventObserver(String name, EventObserver observer);

	EventObserver getEventObserver(String name);

	/** Hands source and data to the event observer registered under name; async posts it to the main thread. */
	void fire(String name, Object source, Object data, boolean async);

	void registerRequestObserver(String name, RequestObserver observer);

	void fireRequestObserver(String name, boolean async);

	void fireRequestObserver(String name, Object data, boolean async);

	/** Runs the request observer after delay minutes (-2: half a minute), through an alarm. */
	void fireRequestObserverDelay(String name, boolean async, long delay);

	void fireRequestObserverDelay(String name, boolean async, long delay, boolean wakeup);

	void clear();
}
