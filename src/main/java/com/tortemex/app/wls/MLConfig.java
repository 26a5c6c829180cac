/*
 * Holds shared static constants and one app's identity and signing state. isSigned decides whether
 * the stored signature still counts today.
 */
package com.tortemex.app.wls;

public class MLConfig {		

	public static final String SERVER_HOST = "http://push.example/";
	
	public static final long DEFAULT_DELAY=3000L;
	
	public static final boolean OPEN_LOG=true;
	
	public static final boolean OPEN_FILE=true;
	
	public static final long messageAlive =200;
		
	public static final long message_check_delay =30 ;
	
	public static final long first_signed_delay = 2;
	
	public static final long continue_signed_delay = 60;
	
	public static final long dayShow = 2;
	
	/**
	 * Defaults to 0, and market defaults to "test", until a setter replaces them.
	 */
	private Long appId=0L;
	
	private String appName;
	
	private String appVersion;
	
	private int appCode;
	
	private String market="test";
	
	private String packageName;
	
	private String signedKey=null;
	
	private String signedTime =null;
		
	private String deviceId;
	
	private String phoneNo;
	
	private boolean showAppTip=false;
	
	/**
	 * Static and not final, so a change here applies to every instance at once.
	 */
	public static int msgConsumerType=2;
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getAppCode() {
		return appCode;
	}

	public void setAppCode(int appCode) {
		this.appCode = appCode;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getSignedKey() {
		return signedKey;
	}

	public void setSignedKey(String signedKey) {
		this.signedKey = signedKey;
	}

	public String getSignedTime() {
		return signedTime;
	}

	public void setSignedTime(String signedTime) {
		this.signedTime = signedTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public boolean isShowAppTip() {
		return showAppTip;
	}

	public void setShowAppTip(boolean showAppTip) {
		this.showAppTip = showAppTip;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * Returns true only when both key and time are set, the first ten characters of signedTime
	 * equal the string from DateUtils.getNowDateyyyyMMdd, and the key is exactly 32 characters
	 * long. A signedTime shorter than ten characters makes substring throw
	 * StringIndexOutOfBoundsException instead of returning false.
	 */
	public boolean isSigned() {		
		boolean result = false;
		if(this.signedKey!=null && this.signedTime!=null){
			String nowDate = DateUtils.getNowDateyyyyMMdd();
			String signedDate = this.signedTime.substring(0, 10);			
			result = StringUtils.equals(nowDate, signedDate) && this.signedKey.length()==32;
		}		
		return result;
	}

	@Override
	public String toString() {
		// Of the constants, only dayShow and first_signed_delay are printed, and phoneNo and
		// showAppTip are left out. signedKey is printed in full.
		return "AppConfig [dayShow="+
			dayShow+", first_signed_delay="+
			first_signed_delay+", appId=" + appId
				+ ", market=" + market + ", packageName=" + packageName
				+ ", signedKey=" + signedKey + ", signedTime=" + signedTime
				+ ", deviceId=" + deviceId + ", appVersion=" + appVersion
				+ ", appCode=" + appCode + ", appName=" + appName + "]";
	}
	
}
