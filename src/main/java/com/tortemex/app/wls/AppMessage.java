package com.tortemex.app.wls;

import java.io.Serializable;

/** A message from the push server: a notification that offers an app's download. */
public class AppMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Long msgId;
	private final String msgKey;
	private final String msgUrl;
	private final String title;
	private final String des;
	private final String appPackage;
	private final String appName;
	private final boolean bAutoVoice;
	private final boolean bAutoClear;

	public AppMessage(Long msgId, String msgKey, String msgUrl, String title, String des,
			String appPackage, String appName, boolean bAutoVoice, boolean bAutoClear) {
		this.msgId = msgId;
		this.msgKey = msgKey;
		this.msgUrl = msgUrl;
		this.title = title;
		this.des = des;
		this.appPackage = appPackage;
		this.appName = appName;
		this.bAutoVoice = bAutoVoice;
		this.bAutoClear = bAutoClear;
	}

	public Long getMsgId() {
		return msgId;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public String getAppName() {
		return appName;
	}

	public boolean getBAutoVoice() {
		return bAutoVoice;
	}

	public boolean getBAutoClear() {
		return bAutoClear;
	}
}
