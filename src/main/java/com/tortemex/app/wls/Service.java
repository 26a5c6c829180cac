/*
 * Runs a long-lived Android service that performs one-time setup (app config, a database, request
 * and event observers, broadcast receivers), schedules delayed "signed" requests, checks notice
 * messages and continue tasks, and handles version-update requests. The static fields sAppContext,
 * sInstance and sServiceConn let the static entry points (startBind, onBroadcast, outStartService,
 * unBind, stopService) reach the live instance, whether it came from binding (onServiceConnected)
 * or from starting (onStartCommand). Entry paths point the shared OpenRequestImpl singleton at the
 * instance before calling start or checkUpdateVersion. start runs onInstanceReady, whose steps
 * must finish in order before signing is scheduled. On destroy, no-network status is fired to five
 * action groups, state is torn down and the static references are cleared.
 */
package com.tortemex.app.wls;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Serves as the MLContext handed to OpenRequestImpl through setOpenContext, giving it config,
 * notice and alarm containers and intent builders.
 */
public class Service extends android.app.Service implements MLContext {
	protected static final String TAG = "Service";
	/**
	 * Application context shared by the static entry points. setApplicationContext sets it once,
	 * readAppInfo overwrites it with this service's application context, and onDestroy clears it.
	 */
	protected static Context sAppContext = null;
	/**
	 * The live service. onStartCommand sets it only when it is null, onServiceConnected sets it,
	 * and onDestroy clears it. The static helpers act on it only when it is non-null.
	 */
	protected static Service sInstance = null;
	/**
	 * One connection is reused across startBind calls and is dropped only after unbindService
	 * succeeds.
	 */
	protected static OpenServiceConnection sServiceConn = null;
	protected static boolean sOutterServiceRunning = false;
	protected OpenServiceBinder binder = new OpenServiceBinder();
	protected MLConfig config = null;
	/**
	 * One receiver is registered for both filters. resetService unregisters it and nulls it, so
	 * the next onInstanceReady registers a fresh one.
	 */
	protected BroadcastReceiver mReceiver = null;
	protected NoticeContext noticeContext = null;
	protected MLUpdateVersionRequestObserver updateVersion = null;
	protected AppNoticeContainer appNoticeContainer = null;
	protected OpenAlarmContainer alarmContainer = null;
	public final static String UPDATE_VERSION = "updateVersion";
	protected Object mEvtLock= new Object();
	/**
	 * Guards start, so setup and signing scheduling run once until disconect or resetService
	 * clears the flag.
	 */
	protected boolean mStarted = false;
	/**
	 * Set only after every setup step succeeds. If a step throws, the flag stays false and the
	 * next call retries the whole chain.
	 */
	protected boolean onInstanceReady =false;
	/**
	 * Built lazily in checkTask and registered once under "AppTaskRequestObserver". resetService
	 * nulls it so it is registered again later.
	 */
	protected AppTaskRequestObserver taskRequestObserver;
	@Override
	public IBinder onBind(Intent intent) {
		MLLog.i(TAG, "onBind>>");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate(); 
		MLLog.i(TAG, "OnCreate>>");
	}
  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLLog.i(TAG, "onStartCommand");
		int result = 0;
		// The system can pass a null intent when it restarts the service. Both extras then read as
		// null and the plain start branch runs.
		String bindAction = intent == null ? null : intent.getStringExtra("open.bindAction");  
		// The first instance to be started becomes the static one. Later start commands on the
		// same service leave it unchanged.
		if(sInstance==null){
			sInstance = this;    
			OpenRequestImpl.getInstance().setOpenContext(sInstance);
		}
		AppUpdateCallback updateCallback = intent == null ? null : (AppUpdateCallback)intent.getSerializableExtra("open.bindCallBack");   
		// The update action runs the update check, which runs setup itself, in place of start.
		// Exceptions are only printed, so the default start mode is still returned.
		if (StringUtils.equals(bindAction, UPDATE_VERSION)){
			try {
				sInstance.checkUpdateVersion(updateCallback);
			} catch (Exception e) { 
				e.printStackTrace();
			} 
			result = super.onStartCommand(intent, flags, startId);
		}else{
			try {
				sInstance.start(); 
			} catch (Exception e) { 
				e.printStackTrace();
			}
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId); 
		MLLog.i(TAG, "onStart>>"); 
	}
  
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before sInstance is cleared, because teardown uses getOpenRequest and this
		// instance's fields.
		destoried();
		sInstance=null;
		sAppContext=null;
		MLLog.d(TAG,"Service was Destroy");
	}

	@Override
	public Service getServiceContext() {
		return this;
	}

	public static void startBind(Context appCtx) {
		startBind(appCtx,null);
	}
 
	protected static void initServiceConnection() {
		if (sServiceConn == null) {
			sServiceConn = new OpenServiceConnection();
		}
	}
 
	/**
	 * Records the app context once, builds the service intent and stores it on the shared
	 * connection. The update check runs directly on the live instance only when an action is
	 * given, the service name reports running and sInstance is non-null. Otherwise the service is
	 * bound with BIND_AUTO_CREATE.
	 */
	public static void startBind(Context appCtx, final String bindAction,final AppUpdateCallback updateCallback) {
		initServiceConnection();
		if(sAppContext!=null){
			// Once sAppContext is set it replaces the passed context, so later calls bind through
			// the first context recorded.
			appCtx = sAppContext;
		}else{
			setApplicationContext(appCtx);
		}
		final Intent intent = new Intent(sAppContext, Service.class);
		if (bindAction != null) {
			intent.putExtra("open.bindAction", bindAction);
		}
		// The connection keeps this same Intent object, so the callback extra added below is still
		// seen in onServiceConnected.
		sServiceConn.setIntent(intent);
		if(bindAction!=null&&AndroidUtils.isServiceRunning(sAppContext, SERVICE_NAME)&&sInstance!=null){
			OpenRequestImpl.getInstance().setOpenContext(sInstance);		
			try {
				MLLog.d(TAG,"Service is running ,Direct update no need bind service. ");
				sInstance.checkUpdateVersion(updateCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}    
		}else{
			try {    
				MLLog.d(TAG,"Start bind service. ");
				if(updateCallback!=null){
					intent.putExtra("open.bindCallBack", updateCallback);
				}
				appCtx.bindService(intent, sServiceConn, BIND_AUTO_CREATE);
			} catch (ReceiverCallNotAllowedException e) {
				MLLog.d(TAG,"startService. ");
				appCtx.startService(intent);
			} 
		} 
	}
	public static void startBind(Context appCtx, final String bindAction) {
		startBind(appCtx,bindAction, null);
	}
	/**
	 * Does nothing while the service name reports running. Otherwise it unbinds and drops the
	 * connection so the next startBind creates a new one. If unbinding throws, the old connection
	 * is kept.
	 */
	public static void unBind(Context appCtx){  
		if(sServiceConn!=null){
			MLLog.d(TAG,"unBind");
			if(sAppContext!=null){
				appCtx = sAppContext;
			}else{
				setApplicationContext(appCtx);
			}
			if(AndroidUtils.isServiceRunning(sAppContext, SERVICE_NAME)){
				MLLog.d(TAG,"Service is running now , can't unbind it");
			}else{
				try {
					appCtx.unbindService(sServiceConn);
					sServiceConn=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}
	/**
	 * Stops the service through the recorded application context. Failures are only printed.
	 */
	public static void stopService(Context appCtx){  
		if(sAppContext!=null){
			appCtx = sAppContext;
		}else{
			setApplicationContext(appCtx);
		}
		final Intent intent = new Intent(sAppContext, Service.class);
		try {
			appCtx.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	/**
	 * Called on network loss. It checks messages, fires no-network status to five action groups,
	 * clears the notice container and drops the alarm container, which getAlarmContainer rebuilds
	 * on next use. Clearing mStarted lets the next start, once the network returns, schedule
	 * signing again. onInstanceReady stays true, so setup is not repeated.
	 */
	private void disconect() {
		MLLog.d(TAG,"disconect");
		checkMessageAlive();
		getOpenRequest().fire("ACTION_AUTO_DOWN", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_UPDATE", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_NOTICE_DOWN", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("APP_TASK", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_GAME", "ACTION_NO_NETWORK_STATUS",null,false);
		if (appNoticeContainer!=null)appNoticeContainer.clear();
		alarmContainer=null;
		mStarted=false;
	}
	/**
	 * When setup had finished and the OS major version is 4 or higher, the L messages are
	 * displayed first. The same five status events as in disconect are then fired before the full
	 * reset.
	 */
	private void destoried(){    
		MLLog.d(TAG,"disconect");
		if(onInstanceReady&&isFourVersion()){
			foreMessageDisplay();
		}
		getOpenRequest().fire("ACTION_AUTO_DOWN", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_UPDATE", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_NOTICE_DOWN", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("APP_TASK", "ACTION_NO_NETWORK_STATUS",null,false);
		getOpenRequest().fire("ACTION_GAME", "ACTION_NO_NETWORK_STATUS",null,false); 
		resetService();
	}

	/**
	 * Clears the signing key and time before dropping config, so readAppInfo rebuilds it.
	 * getAlarmContainer creates a container if none exists, so the alarm and timer teardown never
	 * meets a null. Clearing both flags makes the next start run the full setup.
	 * onServiceConnected also calls this, so each bind rebuilds from scratch.
	 */
	private void resetService() {
		if (config!=null){
			config.setSignedKey(null);
			config.setSignedTime(null);
			config = null;    
		} 
		if (appNoticeContainer!=null)appNoticeContainer.clear(); 
		appNoticeContainer = null;
		if (mReceiver!=null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		getOpenRequest().clear();   
		updateVersion = null;
		taskRequestObserver = null;
		getAlarmContainer().destroyAlarms();
		getAlarmContainer().destroyTimers();
		alarmContainer = null;
		mStarted=false;
		onInstanceReady =false;
	}

	// true when the major number of the OS release is 4 or higher
	private boolean isFourVersion() {
		final String sysRelease = Build.VERSION.RELEASE;
		boolean isFour = false;
		if(sysRelease==null) return isFour;
		try {
			// "4.4.2" gives "4", then 4, which is true. "13" gives 13, which is true. A
			// non-numeric major part throws, and the caught exception leaves the result false.
			final String single = sysRelease.trim().split("\\.")[0];
			int num = Integer.parseInt(single);
			isFour = num>=4;
		} catch (Exception e) { }
		return isFour;
	}
	 
	@Override
	public MLConfig getAppConfig() {
		return config;
	}
	@Override
	public Intent newLocalIntent(final String name, final int actionId) {
		final Intent intent = AndroidUtils.newActionIntent(name);
		intent.putExtra("open.actionId", actionId);
		return intent;
	}

	@Override
	public Intent newLocalIntent(final String groupActionname, final String actionName) {
		final Intent intent = AndroidUtils.newActionIntent(groupActionname);
		intent.putExtra("open.action", actionName);
		return intent;
	}

	@Override
	public OpenAlarmContainer getAlarmContainer() {
		if (alarmContainer == null){ 
			alarmContainer = new OpenAlarmContainer(this); 
		}
		return alarmContainer;
	}
	/**
	 * The first call wins. If that call passes null, a later call can still set the context.
	 */
	public static void setApplicationContext(Context context){
		if(sAppContext==null){
			sAppContext = context;
			AndroidUtils.setApplicationContext(sAppContext);
		}
	}
	@Override
	public NoticeContext getNoticeContext() {
		if (noticeContext == null) {
			noticeContext = new NoticeContextImpl(this);
		}
		return noticeContext;
	}
	/**
	 * Static entry for broadcasts. USER_PRESENT triggers a message check and a task check on the
	 * live instance. Any other action is handled as a connectivity change: with no network the
	 * instance disconnects; with a network the live instance is started, or the service is bound
	 * when there is no instance.
	 */
	public static void onBroadcast(Context appCtx,String action) {
		Service.setApplicationContext(appCtx);
		if(sAppContext!=null){
			if(StringUtils.equals(action, Intent.ACTION_USER_PRESENT)){
				MLLog.d(TAG,"Action->android.intent.action.USER_PRESENT");
				if(sInstance!=null){
					OpenRequestImpl.getInstance().setOpenContext(sInstance);
					sInstance.checkMessageAlive();
					sInstance.checkTask();  
				}
			}else{
				if(!AndroidUtils.isNetworkAvailable()){
					MLLog.d(TAG,"Network was closed, Disconect!"); 
					if(sInstance!=null){
						sInstance.disconect();  
					}
				}else{   
					if(sInstance!=null){
						OpenRequestImpl.getInstance().setOpenContext(sInstance);
						MLLog.d(TAG,"Instance is not null ,start service. ");
						try {
							sInstance.start();   
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}else{
						boolean outerServiceRunning = AndroidUtils.isServiceRunning(sAppContext, SERVICE_NAME);
						if(outerServiceRunning){
							MLLog.d(TAG,"Install more than one app ,Service");
							startBind(sAppContext);
						}else{
							MLLog.d(TAG,"Instance is null ,Start bind service");
							startBind(sAppContext);
						}
					}  
				} 
			} 
		}
	}
	
	/**
	 * If the service name reports running or an instance exists, nothing is started, and only the
	 * update action reaches the live instance. Otherwise startService carries the action, so
	 * onStartCommand picks update or start.
	 */
	protected static void outStartService(Context appCtx,String bindAction) {
		  boolean outerServiceRunning = AndroidUtils.isServiceRunning(appCtx, SERVICE_NAME);
		  if(outerServiceRunning||sInstance!=null){
			  MLLog.d(TAG,"ANDBOOT was boot, No need to Boot .");
			  if(sInstance!=null&&StringUtils.equals(bindAction, UPDATE_VERSION)){   
				  try {
					  sInstance.checkUpdateVersion();
				  } catch (Exception e) { 
					  e.printStackTrace();
				  }
			  }
		  }else{
			  final Intent intent = new Intent(appCtx,Service.class);
			  if (bindAction != null) intent.putExtra("open.bindAction", bindAction);
		      appCtx.startService(intent);
		  }
	}
	protected MLUpdateVersionRequestObserver getUpdateVersion() {
		return updateVersion;
	}
	protected void setUpdateVersion(MLUpdateVersionRequestObserver updateService) {
		this.updateVersion = updateService;
	}
	/**
	 * Returns at once when config is already built. Values are gathered into a local config and
	 * stored only after the app id and device id are both present. Any failure therefore leaves
	 * config null, and the next setup attempt retries.
	 */
	protected void readAppInfo() throws Exception{
		if (config!=null){return;}
		// setDB uses sAppContext, so it must be set here before the database is created.
		sAppContext = getApplicationContext();
		final MLConfig config = new MLConfig();
		try {
			final String packageName = getPackageName();
			final PackageManager pm = getPackageManager();
			final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			final ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			final Bundle metaData = appInfo.metaData;
			if(metaData!=null){
				Object app_id = metaData.get("app_id");  
				if(!StringUtils.isEmpty(app_id)){
					// The meta-data value must be numeric: "12345" becomes 12345L, while a
					// non-numeric value throws NumberFormatException out of setup.
					config.setAppId(Long.parseLong(app_id.toString()));
				} 
				Object market = metaData.get("app_market");
				if(!StringUtils.isEmpty(market)){
					config.setMarket(market.toString());
				} 
			}
			config.setPackageName(packageName);
			int verCode = packageInfo.versionCode;
			String verName = packageInfo.versionName;
			String appName = pm.getApplicationLabel(appInfo).toString();
			config.setAppName(appName);
			config.setAppCode(verCode); 
			config.setAppVersion(verName); 
			DeviceUuidFactory uuid = new DeviceUuidFactory(this);
			final String deviceId = uuid.getDeviceId(); 
			config.setDeviceId(deviceId); 
			config.setPhoneNo(AndroidUtils.getPhoneSerialNumber());
			MLLog.d(TAG,config.toString());
		}catch(PackageManager.NameNotFoundException e) {
			throw e;
		}catch (Exception e) {
			throw e;
		}
		if(config.getAppId()==null)throw new RuntimeException("can't get app id "); 
		if(config.getDeviceId()==null)throw new RuntimeException("can't get device id "); 
		this.config = config;
	}
	 
	/**
	 * Order matters. readAppInfo sets sAppContext, which setDB needs. Observers are registered
	 * before the receivers, so any broadcast arriving once the receivers are live finds its
	 * observers in place.
	 */
	protected void onInstanceReady() throws Exception{
		if(onInstanceReady){
			MLLog.d(TAG,"onInstanceReady Already,No need ..");
			return;
		}
		MLLog.d(TAG,"Start Read App Config...");
		readAppInfo();
		MLLog.d(TAG,"End Read App Config...");
		MLLog.d(TAG,"Start Set DB...");
		setDB();
		MLLog.d(TAG,"End Set DB...");
		MLLog.d(TAG,"Start Register RequestObserver...");
		registerRequestObservers();
		MLLog.d(TAG,"End Register RequestObserver...");
		MLLog.d(TAG,"Start Register EventObserver...");
		registerEventObservers();
		MLLog.d(TAG,"End Register EventObserver...");
		MLLog.d(TAG,"Start Register Inner BroadCast...");
		registerAppBroadcastReceiver();
		MLLog.d(TAG,"End Register Inner BroadCast...");
		onInstanceReady=true;
	}
	 
	/**
	 * Synchronized on the instance, so calls from onStartCommand, onServiceConnected and
	 * onBroadcast do not run setup twice. If a step throws, mStarted stays false and a later call
	 * retries.
	 */
	protected synchronized void start() throws Exception{
		if(mStarted){
			MLLog.d(TAG,"It was started , No need start it again....");
			return;
		}
		onInstanceReady();
		startSigned();  
		mStarted=true;
	} 
	/**
	 * Signing is allowed only when the DAO reports the daily show limit not reached and reports
	 * signing as due.
	 */
	protected boolean needStartedSigned() {
		final boolean todayShowMuch = DBUtils.getAppDAOImpl().todayShowMuch(this);
		if(todayShowMuch){
			MLLog.d(TAG,"Today show much ...");
			return false;
		}
		final boolean need = DBUtils.getAppDAOImpl().needSigned(this);
		if(!need){
			MLLog.d(TAG,"not need signed");
			return false;
		}
		return true;
	}
	protected void startSigned(){    
		if(needStartedSigned())
		{
			long delayMinute = MLConfig.first_signed_delay; //延迟2分钟签到
			// A pending update or task value in the notice container pushes signing back, giving a
			// delay of first_signed_delay plus 20 minutes.
			final Object update = getAppNoticeContainer().get("open.update"); 
			final Object taskValue = getAppNoticeContainer().get("open.taskValue");
			if(update!=null||taskValue!=null){
				MLLog.d(TAG," Delay 20 Min Signed,Because Of Having update Event or task Event...");
				delayMinute = delayMinute+20;
			}
			checkMessageAlive();
			MLLog.d(TAG,"After "+delayMinute+" Minutes , It will be signed. "); 
			// Fires the "signed" observer registered in registerRequestObservers after the chosen
			// delay.
			getOpenRequest().fireRequestObserverDelay("signed", false, delayMinute, true);
		}
	}
	/**
	 * Displays the messageAlive messages only when the DAO reports a check due. It then records
	 * the check time, so calls within the DAO's interval skip.
	 */
	protected void checkMessageAlive() {
		if(DBUtils.getAppDAOImpl().needChecked(this)){
			MLLog.d(TAG,"Check the Ms is still alive ...");
			getNoticeContext().displayMessages(MLConfig.messageAlive);
			DBUtils.getAppDAOImpl().setLastCheckedTime(this);
		}else{
			MLLog.d(TAG,"No need Check Message ...");
		}
	}
	protected void foreMessageDisplay() {
		getNoticeContext().displayLMessages();
	}
	/**
	 * Fires a stored continue task only when Wi-Fi is available and the notice container holds
	 * neither an app value nor a task value. Either value makes it return without firing.
	 */
	protected void checkTask() {
		MLLog.d(TAG,"Checking Task ");
		Object[] task = DBUtils.getAppDAOImpl().getContinueTask(this);
		if(task==null){
			MLLog.d(TAG,"No Task In Pre.");
			return;
		}
		if(!AndroidUtils.isWifiAvailable()){
			MLLog.d(TAG,"Wifi is not Available.");
			return;
		}
		Object appValue = this.getAppNoticeContainer().get("open.appValue");  
  		if(appValue != null)
  		{
  				MLLog.d(TAG, "open.appValue" + "->" + appValue + ",Xiz Zaiaa ing...");
  				return;
  		}
  		// Registered lazily once and reused by later checks until resetService clears it.
  		if (taskRequestObserver == null){
  			 taskRequestObserver = new AppTaskRequestObserver();
  				this.getOpenRequest().registerRequestObserver("AppTaskRequestObserver", taskRequestObserver);
  		}
  		Object taskValue = this.getAppNoticeContainer().get("open.taskValue");  
			if(taskValue==null){
  		   this.getOpenRequest().fireRequestObserver("AppTaskRequestObserver", task,false);
			}else{
				MLLog.d(TAG,"Open task is still running ");	
			}
	}
	
	/**
	 * Runs setup first. The stored update observer is reused unless none exists or a new callback
	 * is given; in those cases a new observer replaces it under UPDATE_VERSION. After firing it,
	 * direct signing is scheduled.
	 */
	protected void checkUpdateVersion(AppUpdateCallback updateCallback) throws Exception{
		onInstanceReady();
		MLUpdateVersionRequestObserver updateVersion = getUpdateVersion();
		if (updateVersion == null || updateCallback != null) {
			updateVersion = new MLUpdateVersionRequestObserver(updateCallback);
			setUpdateVersion(updateVersion); 
			getOpenRequest().registerRequestObserver(UPDATE_VERSION,updateVersion);
		}
 		getOpenRequest().fireRequestObserver(UPDATE_VERSION,false);
			MLLog.d(TAG,"Fininsh updateVersion"); 
		directSignedDelay();
	}
	@Override
	public void directSignedDelay(){
		final boolean todayShowMuch = DBUtils.getAppDAOImpl().todayShowMuch(this);
		if(todayShowMuch){
			MLLog.d(TAG,"Today show much ...");
			return;
		} 
		long delayMinute = MLConfig.first_signed_delay; //延迟2分钟签到
		MLLog.d(TAG,"After "+delayMinute+" Minutes , It will be DirectSigned. ");
		getOpenRequest().fireRequestObserverDelay("signed", false, delayMinute,true);
	}
	protected void checkUpdateVersion() throws Exception{
		checkUpdateVersion(null);
	}
	/**
	 * Each call builds a new helper for "OpenDB", schema version 3, on sAppContext and hands it to
	 * DBUtils.
	 */
	protected void setDB(){
		MyDBSQLiteOpenHelper dbHelper = new MyDBSQLiteOpenHelper(sAppContext,
				"OpenDB", null, 3); 
		DBUtils.setDb(dbHelper);
	}
	protected void registerRequestObservers() {
		RequestObserver observer = new AppSignedRequestObserver();
		getOpenRequest().registerRequestObserver("signed", observer);
		observer = new AppNTProduceRequestObserver();
		getOpenRequest().registerRequestObserver("getNotice", observer); 
		observer = new AppSendUsageRequestObserver();
		getOpenRequest().registerRequestObserver("sendUsage", observer);    
	}

	/**
	 * One notice-download observer serves both the start-down and the notice-down event names.
	 */
	protected void registerEventObservers(){
		final EventObserver autoSmartDLEventObserver = new MLAutoSmartDLEventObserver();
		getOpenRequest().registerEventObserver("ACTION_AUTO_START_DOWN", autoSmartDLEventObserver);
		final EventObserver noticeDLEventObserver = new MLNoticeDLEventObserver(this);
		getOpenRequest().registerEventObserver("ACTION_NOTICE_START_DOWN",noticeDLEventObserver);
		getOpenRequest().registerEventObserver("ACTION_NOTICE_DOWN", noticeDLEventObserver);
		final EventObserver appStatusEventObserver = new AppStatusEventObserver();
		getOpenRequest().registerEventObserver("ACTION_DOWN_STATUS", appStatusEventObserver);
		final EventObserver appHadInstallEventObserver = new AppInstEventObserver();
		getOpenRequest().registerEventObserver(Intent.ACTION_PACKAGE_ADDED, appHadInstallEventObserver);
		final EventObserver appHadUninstEventObserver = new AppRemovedEventObserver();
		getOpenRequest().registerEventObserver(Intent.ACTION_PACKAGE_REMOVED, appHadUninstEventObserver);
	}
	/**
	 * Runs only while mReceiver is null. The same receiver is registered with two filters, so both
	 * sets of actions reach one onReceive.
	 */
	private void registerAppBroadcastReceiver() {
		if (mReceiver == null) {
			mReceiver = new AppOpenReceiver(this);
			final IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_AUTO_START_DOWN");
			filter.addAction("ACTION_NOTICE_START_DOWN");
			filter.addAction("AppSignedOpenAlarm");// 定时器广播
			filter.addAction("AppGetConfigOpenAlarm");
			filter.addAction("AppNoticeProduceOpenAlarm");
			filter.addAction("ACTION_UPDATE");
			filter.addAction("signed");
			filter.addAction("getNotice");
			filter.addAction("timerDisplayNotice");
			// from Android 13 on, only this app's own broadcasts and alarms reach it
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
			else registerReceiver(mReceiver, filter);

			// Package add and remove broadcasts carry a package: data URI, which this filter must
			// match to receive them.
			final IntentFilter packageFilter = new IntentFilter();
			// 必须包含，设置Intent接受的目标
			packageFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// 必须包含，设置接受安装包的Intent
			packageFilter.addDataScheme("package");
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED); 
			registerReceiver(mReceiver, packageFilter);
		}
	}

	/**
	 * Maps each received action to a fire call on OpenRequest. It uses the outer getOpenRequest,
	 * so the singleton is pointed at this service on every broadcast.
	 */
	protected class AppOpenReceiver extends BroadcastReceiver {
		protected static final String TAG = "AppOpenReceiver";
		protected Service context;

		public AppOpenReceiver(Service context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context _context, Intent intent) {
			final String action = intent.getAction();
			MLLog.d(TAG, "action->" + action);
			if (StringUtils.equals(action, "ACTION_AUTO_START_DOWN"))
			{
				getOpenRequest().fire("ACTION_AUTO_START_DOWN",context,intent, false);
			} else if (StringUtils.equals(action,"ACTION_NOTICE_START_DOWN")) {
				final String openAction = intent.getStringExtra("open.action");
				final AppMessage msg = (AppMessage) intent.getSerializableExtra("open.msg");
				final EventObserver evt = getOpenRequest().getEventObserver("ACTION_NOTICE_START_DOWN");
				// After resetService clears OpenRequest the observer may be missing. It is rebuilt
				// from the message in the intent; with no message, the broadcast is dropped.
				if (evt == null) {
					if (msg == null) {
						return;
					} else {
						final MLNoticeDLEventObserver noticeDLEventObserver = new MLNoticeDLEventObserver(context);
						noticeDLEventObserver.setAppMessageData(msg);
						getOpenRequest().registerEventObserver("ACTION_NOTICE_START_DOWN", noticeDLEventObserver);
					}
				} 
				getOpenRequest().fire("ACTION_NOTICE_START_DOWN", openAction, intent,false);
				MLLog.d(TAG, "START DOWN2");
			} else if (StringUtils.equals(action,"ACTION_DOWN_STATUS")) {
				getOpenRequest().fire("ACTION_DOWN_STATUS",context, intent,false);
			} else if (StringUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
				getOpenRequest().fire(Intent.ACTION_PACKAGE_ADDED, context,intent, false);
			} else if (StringUtils.equals(action,Intent.ACTION_PACKAGE_REMOVED)) {
				getOpenRequest().fire(Intent.ACTION_PACKAGE_REMOVED,context, intent, false);
			} else if (StringUtils.equals(action, "ACTION_UPDATE")) {
				final String openAction = intent.getStringExtra("open.action");
				getOpenRequest().fire("ACTION_UPDATE", openAction, intent,false);
			} else {
				// Alarm and other actions are fired by action name with the service as payload.
				// The observer lookup only feeds the log line.
				final EventObserver evt = getOpenRequest().getEventObserver(action);
				MLLog.d(TAG, "action->" + action + "," + (evt == null));
				getOpenRequest().fire(action, context, intent,false);
			}
		}
	}
 
	/**
	 * Gives onServiceConnected direct access to the service object when bound in the same process.
	 */
	public class OpenServiceBinder extends Binder {
		public Service getService() {
			return Service.this;
		}
	}
	/**
	 * Stores the intent that was bound, so onServiceConnected can read the bind action and
	 * callback extras from it.
	 */
	public static class OpenServiceConnection implements ServiceConnection {
		protected Intent intent;
		public void setIntent(Intent intent){
			this.intent = intent;
		}
		@Override 
		public void onServiceDisconnected(ComponentName name) {
			if(sInstance!=null){
				MLLog.d(TAG,"onServiceDisconnected");
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder from a service in another process arrives as a proxy, not an
			// OpenServiceBinder, and is ignored.
			if (service instanceof OpenServiceBinder) { 
				sInstance = ((OpenServiceBinder) service).getService();  
				OpenRequestImpl.getInstance().setOpenContext(sInstance);
				// Resets before starting, so setup runs fresh even when this instance was set up
				// earlier.
				sInstance.resetService();
				if(intent!=null&&StringUtils.equals(intent.getStringExtra("open.bindAction"), UPDATE_VERSION)){
					AppUpdateCallback updateCallback = (AppUpdateCallback)intent.getSerializableExtra("open.bindCallBack"); 
					try {
						sInstance.checkUpdateVersion(updateCallback);
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}else{
					try {
						sInstance.start(); 
					} catch (Exception e) { 
						e.printStackTrace();
					}
				} 
			}
		}
	}
	@Override
	public AppNoticeContainer getAppNoticeContainer(){
		if(appNoticeContainer==null)appNoticeContainer = new AppNoticeContainer(this);
		return appNoticeContainer;
	}
	@Override
	public OpenRequest getOpenRequest() {
		final OpenRequest request = OpenRequestImpl.getInstance();
		request.setOpenContext(this);
		return request;
	}
}
