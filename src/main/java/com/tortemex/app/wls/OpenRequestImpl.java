package com.tortemex.app.wls;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenRequestImpl implements OpenRequest {
	private static final String TAG = "OpenRequestImpl";
	private static final OpenRequestImpl sInstance = new OpenRequestImpl();
	private MLContext context;
	private final Map<String, EventObserver> events = new ConcurrentHashMap<String, EventObserver>();
	private final Map<String, RequestObserver> requests = new ConcurrentHashMap<String, RequestObserver>();

	public static OpenRequestImpl getInstance() {
		return sInstance;
	}

	@Override
	public void setOpenContext(MLContext context) {
		this.context = context;
	}

	@Override
	public void registerEventObserver(String name, EventObserver observer) {
		events.put(name, observer);
	}

	@Override
	public EventObserver getEventObserver(String name) {
		return events.get(name);
	}

	@Override
	public void fire(final String name, final Object source, final Object data, boolean async) {
		final EventObserver observer = events.get(name);
		if (observer == null) {
			MLLog.d(TAG, "no event observer for " + name);
			return;
		}
		run(new Runnable() {
			@Override
			public void run() {
				observer.onReceive(name, source, data);
			}
		}, async);
	}

	@Override
	public void registerRequestObserver(String name, RequestObserver observer) {
		requests.put(name, observer);
	}

	@Override
	public void fireRequestObserver(String name, boolean async) {
		fireRequestObserver(name, null, async);
	}

	@Override
	public void fireRequestObserver(String name, final Object data, boolean async) {
		final RequestObserver observer = requests.get(name);
		final MLContext ctx = context;
		if (observer == null || ctx == null) {
			MLLog.d(TAG, "no request observer for " + name);
			return;
		}
		run(new Runnable() {
			@Override
			public void run() {
				observer.onRequest(ctx, data);
			}
		}, async);
	}

	@Override
	public void fireRequestObserverDelay(String name, boolean async, long delay) {
		fireRequestObserverDelay(name, async, delay, false);
	}

	@Override
	public void fireRequestObserverDelay(final String name, final boolean async, long delay, boolean wakeup) {
		MLBaseOnceOpenAlarmEventObserver alarm = new MLBaseOnceOpenAlarmEventObserver(context, name, delay, new AppCallBack() {
			@Override
			public void onceTimerTask(MLContext ctx, Object value) {
				if (ctx.getAlarmContainer().removeTimer(name)) fireRequestObserver(name, async);
			}
		});
		registerEventObserver(name, alarm);
		context.getAlarmContainer().setAlarm(alarm, wakeup);
	}

	@Override
	public void clear() {
		events.clear();
		requests.clear();
	}

	private static void run(Runnable task, boolean async) {
		if (async) new Handler(Looper.getMainLooper()).post(task);
		else task.run();
	}
}
