package com.tortemex.app.wls;

import android.content.Intent;

/** A one-time alarm: the intent broadcast after the delay (ms). */
public abstract class BaseOnceOpenAlarm {
	public abstract Intent getIntent();

	public abstract MLContext getContext();

	public abstract long getDelay();
}
