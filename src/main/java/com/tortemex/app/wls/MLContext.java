/*
 * Gives observers one handle on the running Service and its event bus, alarm and notice
 * containers, notice builder and config. newLocalIntent takes either a String or an int value.
 */
package com.tortemex.app.wls;

import android.content.Intent;

public interface MLContext 
{	
	public final static String SERVICE_NAME="Service";
	
	public OpenRequest getOpenRequest();	
	
	public android.app.Service getServiceContext();	
	
	public Intent newLocalIntent(String name,String value);	
	
	public AppNoticeContainer getAppNoticeContainer();

	public OpenAlarmContainer getAlarmContainer();	
	
	public Intent newLocalIntent(String name,int value);
	
	public void directSignedDelay();
	
	public NoticeContext getNoticeContext();
	
	public MLConfig getAppConfig();
	
}
