package com.tortemex.app.wls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** The alarms set for delayed requests (by intent action) and the once-timers waiting for them. */
public class OpenAlarmContainer {
	private final MLContext context;
	private final Map<String, PendingIntent> alarms = new HashMap<String, PendingIntent>();
	private final Map<String, BaseOnceOpenAlarm> timers = new HashMap<String, BaseOnceOpenAlarm>();

	public OpenAlarmContainer(MLContext context) {
		this.context = context;
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getServiceContext().getSystemService(Context.ALARM_SERVICE);
	}

	public synchronized void setAlarm(BaseOnceOpenAlarm alarm, boolean wakeup) {
		final Intent intent = alarm.getIntent();
		final PendingIntent pi = PendingIntent.getBroadcast(context.getServiceContext(),
				intent.getAction().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		getAlarmManager().set(wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
				System.currentTimeMillis() + alarm.getDelay(), pi);
		alarms.put(intent.getAction(), pi);
		timers.put(intent.getAction(), alarm);
	}

	/** Takes the once-timer of an alarm that went off: false when it already ran or was destroyed. */
	public synchronized boolean removeTimer(String action) {
		return timers.remove(action) != null;
	}

	public synchronized void destroyAlarms() {
		for (PendingIntent pi : alarms.values()) {
			getAlarmManager().cancel(pi);
		}
		alarms.clear();
	}

	public synchronized void destroyTimers() {
		timers.clear();
	}
}
