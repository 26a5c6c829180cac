/*
 * Wraps a one-shot alarm whose intent name and delay come from the constructor. The alarm's
 * delivered value goes to the callback's onceTimerTask together with the context.
 */
package com.tortemex.app.wls;

import android.content.Intent;

public class MLBaseOnceOpenAlarmEventObserver extends BaseOnceOpenAlarm implements EventObserver
{
	
	protected static final String TAG = "AppBaseOnceOpenAlarmEventObserver";
	
	private MLContext context;
	private String name;
	private Long seconds;
	private long delayMinute;
	private boolean clear;
	private AppCallBack callBack;
	
	
	/**
	 *    params:
	 *    	1. context 
	 *      2. intentName
	 *      3. delay in minutes, -2 for half a minute
	 *      4. CallBack: void onceTimerTask(MLContext, Object)
	 */
	public MLBaseOnceOpenAlarmEventObserver(MLContext context, String name,long delay, AppCallBack callBack){
		this.context = context;
		this.name = name;
		this.delayMinute = delay;
		this.callBack = callBack;
	}
	
	@Override
	public Intent getIntent() {		
		// The request code is the name's hash, so two alarms built with the same name produce the
		// same code.
		return this.getContext().newLocalIntent(this.name, name.hashCode());
	}

	@Override
	public MLContext getContext() {		
		return context;
	}

	@Override
	public void onReceive(String name,Object value,Object data) {		
		callBack.onceTimerTask(this.getContext(),value);		
	}

	@Override
	public long getDelay() {
		// -2 is the only special value and gives half a minute. Any other value is scaled, so 5
		// gives 5 * OneMinute and 0 gives no delay.
		if(delayMinute == -2){
			return DateUtils.OneMinute/2;
		}else{
			return delayMinute * DateUtils.OneMinute;
		}
	}
}
