/*
 * Drives an Android cross-promotion and reward layer on top of a configuration fetched by
 * PrividexParser, with optional Flurry analytics and AdColony video. init starts WorkTask, which
 * loads the configuration in the background and, on success, sets successfullyLoad, may show a
 * rate prompt, counts app starts and configures AdColony. Later calls to actionAdd, rewardAdd and
 * onAppExit each start a small AsyncTask that checks connectivity, then builds an Intent for one
 * of the promo activities from op's data. The host activity gets results through
 * PrividexListener, and the offsetAdvAdd rotation and start count persist in SharedPreferences.
 */
package com.prividex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.prividex.activity.AppWallType;
import com.prividex.activity.BoxesType;
import com.prividex.activity.GetRewardActivity;
import com.prividex.activity.OnAppExitType;
import com.prividex.activity.SplashType;
import com.prividex.activity.SplitType;
import com.prividex.helper.InternetHelper;
import com.prividex.helper.PrividexListener;
import com.prividex.parser.PrividexParser;
import com.prividex.receiver.PackageHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Prividex  implements AdColonyAdListener, AdColonyAdAvailabilityListener {

	/**
	 * Static, so every instance shares the last preferences opened. Only the four-argument
	 * constructor assigns them, and init and the ad tasks need that constructor because only it
	 * also creates randomN and helperInternet.
	 */
	public static SharedPreferences mPrefs;
	public static SharedPreferences.Editor editor;
	
	/**
	 * Assigned only inside WorkTask. Until a load completes, every public entry point checks that
	 * it is non-null and that successfullyLoad is set.
	 */
	PrividexParser op;
	Activity mActivity;
	String packageName;
	public PackageHelper helperPackage;
	
	Random randomN;
	InternetHelper helperInternet;
	public PrividexListener mListener;
	/**
	 * Shared by all tasks. Each failure path writes it just before returning, so onError reports
	 * whichever task wrote it last.
	 */
	String errorMessage;
	
	/**
	 * Set once the exit flow has handled an exit (promo screen launched or mode 0). Any later
	 * AppExitWorkTask then returns 0 and does nothing.
	 */
	boolean appExitFinished=false;
	/**
	 * Index of the next advApps entry to promote. It wraps modulo the list size and is stored
	 * under "offsetAdvAdd" so it survives across activities.
	 */
	public int offsetAdvAdd=0;
	String appWallScreenTitle;
	String rewardScreenTitle;
	
	/**
	 * Becomes true only in WorkTask.onPostExecute on the success branch, and is never cleared.
	 */
	boolean successfullyLoad=false;
	
	/**
	 * Values for init: APPSTART resets the promo rotation to 0, while ACTIVITY resumes it from the
	 * stored offset.
	 */
	public static final int APPSTART = 0;
	public static final int ACTIVITY = 1;
	
	/**
	 * Compared against orientation to choose between the portrait and landscape splash URLs. It is
	 * also forwarded to every promo activity.
	 */
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	
	int orientation=PORTRAIT;
	int refreshPeriod=0;

	/**
	 * Creates only mActivity and helperPackage. That is enough for onClickReward, resetReward and
	 * getNumberOfReward, but not for init.
	 */
	public Prividex( Activity activity){
		this.mActivity=activity;
		helperPackage = new PackageHelper(mActivity);
	}
	
	public Prividex( Activity activity,int orientation, String packageCMSname, int refreshPeriod ){
		this.mActivity=activity;
		randomN = new Random();
		helperInternet = new InternetHelper(mActivity);
		this.orientation=orientation;
		this.packageName=packageCMSname;
		this.refreshPeriod=refreshPeriod;
		mPrefs = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = mPrefs.edit();
		helperPackage = new PackageHelper(mActivity);
	}
	
	/**
	 * The cast throws ClassCastException if the activity does not implement PrividexListener.
	 * Leaving the listener unset just makes every callback a no-op.
	 */
	public void setPrividexListener(Activity activity ){
		mListener = (PrividexListener) activity;
	}
	
	/**
	 * The offset must be read or reset before WorkTask runs, because a successful load may
	 * immediately call actionAdd(0), which consumes offsetAdvAdd.
	 */
	public void init( int startOrActivity ){
		if( startOrActivity == APPSTART ){ 
			editor.putInt("offsetAdvAdd", 0).commit();
			offsetAdvAdd=0;
		}else{
			offsetAdvAdd = mPrefs.getInt("offsetAdvAdd", 0);
		}
		new WorkTask().execute();
	}
	
	
	///////////////////////  Ad Colony ///////////////////////
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
	    // Ad playback has started.
	}

	/**
	 * Callback from the AdColony video shown by exit mode 2. When there is no fill or the ad is
	 * not shown, appExit is forced to "1" and the exit flow is retried. Otherwise the host is told
	 * the exit is finished.
	 */
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
	    if( ad.noFill() || ad.notShown() ){
	    	// Ad could not start or was cancelled, fall back to the own exit screen.
	    	op.marketing.appExit="1";
	    	if( op != null && successfullyLoad ){
	    		new AppExitWorkTask().execute();
	    	}
	    }else{
	    	if( mListener != null ){
	    		mListener.onAppExitFinished();
	    	}
	    }
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
	}
	
	/**
	 * Gates every Flurry call and whether "flurryApiKey" is added to launched intents. It must be
	 * set before onStart runs to affect the session start.
	 */
	boolean analytics=false;
	
	public void setAnalytics(boolean on ){
		analytics=on;
	}
	
	/**
	 * Returns 1 on success or -1 on failure. The result is consumed on the UI thread in
	 * onPostExecute.
	 */
	class WorkTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int outcome=1;
			
			if( helperInternet.isOnline() ){
				op = new PrividexParser(mActivity,packageName,refreshPeriod);
				try {
					op.loadXml(mActivity);
				}catch(Exception e){
					// The exception's own message wins. The type-based names are used only when
					// getMessage() is null.
					if( e.getMessage() != null ){
						errorMessage=e.getMessage();
					}else if( e instanceof NullPointerException ){
						errorMessage="NullPointerException";
					}else if( e instanceof IOException ){
						errorMessage="IOException";
					}else if( e instanceof MalformedURLException ){
						errorMessage="MalformedURLException";
					}else{
						errorMessage="Exception";
					}
					outcome=-1;
				}
			}else{
				outcome=-1;
				errorMessage="No internet connection!";
			}
			return outcome;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A failed load leaves successfullyLoad false, so all later ad calls stay inert.
			if( result == -1 ){
				if( mListener != null  ){
					mListener.onError( errorMessage);
				}
			}else{
				successfullyLoad=true;
				if( mListener != null  ){
					mListener.onSuccessfullyLoad();
				}
				
				// A rateCount of -1 disables both the rate prompt and the automatic actionAdd(0)
				// at load.
				if( Integer.valueOf(op.marketing.rateCount) != -1 ){
					int n = mPrefs.getInt("startNumber", 1);
					
					// The stored startNumber defaults to 1. With rateCount 3, starts 3, 6, 9 …
					// show the prompt and all other starts call actionAdd(0) straight away.
					if( n%Integer.valueOf(op.marketing.rateCount) == 0 ){
						// Either button closes the dialog and then fires action event 0, so the
						// promo shown at start only follows the prompt.
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					            	Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
									mActivity.startActivity(goToMarket);
									dialog.dismiss();
									actionAdd(0);
					                break;

					            case DialogInterface.BUTTON_NEGATIVE:
					                dialog.dismiss();
					                actionAdd(0);
					                break;
					            }
					        }
					    };

					    // If any of the three prompt texts is missing, no dialog is shown and no
					    // actionAdd(0) follows on this start.
					    if( op.marketing.rateMessage != null && op.marketing.rateYes != null && op.marketing.rateNo != null ){
						    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						    builder.setMessage( op.marketing.rateMessage).setPositiveButton( op.marketing.rateYes, dialogClickListener)
						        .setNegativeButton( op.marketing.rateNo, dialogClickListener).show();
					    }
					}else{
						actionAdd(0);
					}
				}
				// Incremented after the modulo test, so the first start is tested as 1.
				int appstartNumber = mPrefs.getInt("startNumber", 1);
				editor.putInt("startNumber", appstartNumber+1).commit();
				
				// AdColony is configured only with a non-empty app id. The zone id is passed only
				// when non-empty, and this instance is registered for availability changes.
				if( op.AdColonyAppId != null && op.AdColonyZoneId != null && op.AdColonyAppId.length()>0  ){
					if( op.AdColonyZoneId.length()>0 ){
						AdColony.configure( mActivity, "",   op.AdColonyAppId, op.AdColonyZoneId); //configure using context, version, appID and zone IDs
					}else{
						AdColony.configure( mActivity, "",   op.AdColonyAppId);
					}
					AdColony.addAdAvailabilityListener(Prividex.this);
				}
				// The key is stored even when analytics is off.
				editor.putString("flurryApiKey", op.flurryApiKey ).commit();
				onStart();
			}
		}
	}
	
	/**
	 * Returns 0 when the exit was already handled, -1 when offline, and otherwise 1. For 1, the
	 * appExit mode in op.marketing picks the exit behaviour.
	 */
	class AppExitWorkTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer retValue=1;
			if( appExitFinished ){
				retValue=0;
			}else if( helperInternet.isOnline() ){
				
			}else{
				retValue=-1;
				errorMessage="No internet connection!";
			}
			return retValue;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A repeat exit call after completion is silently ignored, with no listener callback.
			if( result == 0 ){
				return;
			}else if( result == -1 ){
				if( mListener != null  ){
					mListener.onError( errorMessage);
				}
				// Offline still reports onAppExitFinished after the error, so the host can finish
				// exiting.
				if( mListener != null  ){
					mListener.onAppExitFinished();
				}
			}else{
				Intent intentTemp = null;
				
				// Mode 1 promotes the first advApps entry in OnAppExitType and reports completion
				// before the activity starts.
				if( Integer.valueOf(op.marketing.appExit) == 1 && op.advApps.size()>0 ){
					intentTemp = new Intent( mActivity, OnAppExitType.class );
					intentTemp.putExtra("appName", op.advApps.get(0).name);
					intentTemp.putExtra("deviceOrientation", orientation );
					if( orientation == PORTRAIT ){
						intentTemp.putExtra("sourceURL", op.advApps.get(0).splashLandscape);
					}else{
						intentTemp.putExtra("sourceURL", op.advApps.get(0).splashPortrait);
					}
					intentTemp.putExtra("targetLink", op.advApps.get(0).link);
					intentTemp.putExtra("trackingPixel", op.advApps.get(0).pixel);

					if( analytics ){
						intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
					}		
					appExitFinished=true;

					if( mListener != null  ){
						mListener.onAppExitFinished();
					}
				}else if( Integer.valueOf(op.marketing.appExit) == 2 && op.AdColonyAppId != null && op.AdColonyZoneId != null ){
					AdColonyVideoAd ad = new AdColonyVideoAd( op.AdColonyZoneId ).withListener(Prividex.this);
					ad.show();
				}else if( Integer.valueOf(op.marketing.appExit) == 0 ){
					appExitFinished=true;
					if( mListener != null  ){
						mListener.onAppExitFinished();
					}
				}
				 
				if( intentTemp != null ){
					mActivity.startActivity( intentTemp );
				}
			}
		}
	}	
	
	/**
	 * Starts a Flurry session and a timed "viewScrean" event named after the host activity. It is
	 * skipped when analytics is off or the key is empty, and it needs op to be loaded.
	 */
	public void onStart(){
		if( analytics ){
			if( op.flurryApiKey != null && op.flurryApiKey.length()>0 ){
				FlurryAgent.onStartSession(mActivity, op.flurryApiKey);
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("screanName", mActivity.getClass().getSimpleName());
				FlurryAgent.logEvent("viewScrean", flurryParams, true);
			}
		}
	}
	
	/**
	 * Ends the timed event and session that onStart opened.
	 */
	public void onStop(){
		if( analytics ){
			FlurryAgent.endTimedEvent("viewScrean");
			FlurryAgent.onEndSession(mActivity);
		}
	}
	
	public void logEvent(String event){
		if( analytics ){
			FlurryAgent.logEvent(event);
		}
	}
	
	public void logEvent(String eventName, boolean timed){
		if( analytics ){
			FlurryAgent.logEvent(eventName, timed);
		}
	}
	
	public void logEvent(String eventName, Map<String, String> parameters){
		if( analytics ){
			FlurryAgent.logEvent(eventName, parameters);
		}
	}
	
	public void logEvent(String eventName, Map<String, String> parameters, boolean timed){
		if( analytics ){
			FlurryAgent.logEvent(eventName, parameters, timed);
		}
	}
	
	public void onAppExit(){
		if( op != null && successfullyLoad ){
			new AppExitWorkTask().execute();
		}
	}
	
	/**
	 * True when a loaded configuration has any appExit mode other than "0", which lets the host
	 * decide whether to route its exit through onAppExit.
	 */
	public boolean checkAppExit(){
		if( op != null && successfullyLoad && !op.marketing.appExit.equalsIgnoreCase("0") ){
			return true;
		}
		return false;
	}
	
	public void actionAdd( int activityEvent ){
		if( op != null && successfullyLoad ){
			new ActionAddWorkTask().execute(activityEvent);
		}
	}
	
	/**
	 * The title is kept for later app-wall launches, including those from the one-argument
	 * actionAdd.
	 */
	public void actionAdd( int activityEvent, String screenAppTitle ){
		if( op != null && successfullyLoad ){
			appWallScreenTitle=screenAppTitle;
			new ActionAddWorkTask().execute(activityEvent);
		}
	}
	
	/**
	 * Reports whether any promo apps exist. actionAdd itself also rechecks per branch that
	 * offsetAdvAdd is within the list.
	 */
	public boolean checkActionAdd(  ){
		if( op != null && successfullyLoad && op.advApps.size()>0  ){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the event code when online, or -1 when offline, so events should not use -1.
	 * onPostExecute then tries splash, boxes, split and app wall in that order and launches the
	 * first match.
	 */
	class ActionAddWorkTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer activityEvent=1;
			
			if( helperInternet.isOnline() ){
				activityEvent=params[0];
			}else{
				activityEvent=-1;
				errorMessage="No internet connection!";
			}
			
			return activityEvent;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if( result == -1 ){
				if( mListener != null  ){
					mListener.onError( errorMessage);
				}
			}else{
				Intent intentTemp = null;
				boolean findAdd=false;
				String splitString=",";
			
				// Each action string is a comma-separated list of event codes. For example, with
				// splashAction "0,2", events 0 and 2 show a splash. Integer.valueOf throws on a
				// token that is not an integer.
				if( op.marketing.splashAction != null && op.marketing.splashAction.length()>0){
					String[] splashActions = op.marketing.splashAction.split(splitString);
					for(int i = 0; i < splashActions.length; i++) {
					  
						if( Integer.valueOf( splashActions[i] ) == result && offsetAdvAdd < op.advApps.size() ){
							intentTemp = new Intent( mActivity, SplashType.class );
							intentTemp.putExtra("appName", op.advApps.get(offsetAdvAdd).name);
							// Picks splash animation 11 to 14 at random. Boxes always use 31 and
							// split uses 21 to 24.
							intentTemp.putExtra("animationType", randomN.nextInt(4)+11 );
							intentTemp.putExtra("deviceOrientation", orientation );
							if( orientation == PORTRAIT ){
								intentTemp.putExtra("sourceURL", op.advApps.get(offsetAdvAdd).splashPortrait);
							}else{
								intentTemp.putExtra("sourceURL", op.advApps.get(offsetAdvAdd).splashLandscape);
							}
							intentTemp.putExtra("targetLink", op.advApps.get(offsetAdvAdd).link);
							intentTemp.putExtra("trackingPixel", op.advApps.get(offsetAdvAdd).pixel);
							if( analytics ){
								intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
							}

							findAdd=true;
							// Advances the rotation and persists it. With 3 apps and offset 2, the
							// next offset is (2+1)%3 = 0.
							offsetAdvAdd = (offsetAdvAdd+1)%op.advApps.size();
							editor.putInt("offsetAdvAdd", offsetAdvAdd).commit();
							break;
						}
					}
				}
				
				// Checked only when splash found nothing. It uses the icon URL instead of a splash
				// image.
				if( op.marketing.boxesAction != null && !findAdd && op.marketing.boxesAction.length()>0){
					String[] boxesActions = op.marketing.boxesAction.split(splitString);
					for(int i = 0; i < boxesActions.length; i++) {
						if( Integer.valueOf( boxesActions[i] ) == result && offsetAdvAdd < op.advApps.size() ){
							intentTemp = new Intent( mActivity, BoxesType.class );
							intentTemp.putExtra("appName", op.advApps.get(offsetAdvAdd).name);
							intentTemp.putExtra("animationType", 31 );
							intentTemp.putExtra("deviceOrientation", orientation );
							intentTemp.putExtra("sourceURL", op.advApps.get(offsetAdvAdd).icon);
							intentTemp.putExtra("targetLink", op.advApps.get(offsetAdvAdd).link);
							intentTemp.putExtra("trackingPixel", op.advApps.get(offsetAdvAdd).pixel);
							if( analytics ){
								intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
							}
							
							findAdd=true;
							offsetAdvAdd = (offsetAdvAdd+1)%op.advApps.size();
							editor.putInt("offsetAdvAdd", offsetAdvAdd).commit();
							break;
						}
					}
				}
				
				// Checked only when neither splash nor boxes matched.
				if( op.marketing.splitAction != null && !findAdd && op.marketing.splitAction.length()>0){
					String[] splitActions = op.marketing.splitAction.split(splitString);
					for(int i = 0; i < splitActions.length; i++) {
						if( Integer.valueOf( splitActions[i] ) == result && offsetAdvAdd < op.advApps.size() ){
							intentTemp = new Intent( mActivity, SplitType.class );
							intentTemp.putExtra("appName", op.advApps.get(offsetAdvAdd).name);
							intentTemp.putExtra("animationType", randomN.nextInt(4)+21 );
							intentTemp.putExtra("deviceOrientation", orientation );
							intentTemp.putExtra("sourceURL", op.advApps.get(offsetAdvAdd).icon);
							intentTemp.putExtra("targetLink", op.advApps.get(offsetAdvAdd).link);
							intentTemp.putExtra("trackingPixel", op.advApps.get(offsetAdvAdd).pixel);
							if( analytics ){
								intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
							}
							
							findAdd=true;
							offsetAdvAdd = (offsetAdvAdd+1)%op.advApps.size();
							editor.putInt("offsetAdvAdd", offsetAdvAdd).commit();
							break;
						}
					}
				}
				

				// Checked last. It passes the whole advApps list as parallel ArrayLists indexed
				// alike, and it leaves offsetAdvAdd unchanged.
				if( op.marketing.appWallAction != null && !findAdd && op.marketing.appWallAction.length()>0){
					String[] appWallActions = op.marketing.appWallAction.split(splitString);
					for(int i = 0; i < appWallActions.length; i++) {
						if( Integer.valueOf( appWallActions[i] ) == result && offsetAdvAdd < op.advApps.size() ){
							intentTemp = new Intent( mActivity, AppWallType.class );
							intentTemp.putExtra("customActivityOrientation", orientation );
							
							// Falls back to "Apps & games" when no title was given through
							// actionAdd.
							if( appWallScreenTitle != null ){
								intentTemp.putExtra("appWallScreenTitle", appWallScreenTitle );
							}else{
								intentTemp.putExtra("appWallScreenTitle", "Apps & games" );
							}
							
							ArrayList<String> appWallListOfIconURLs = new ArrayList<String>();
							ArrayList<String> appWallLListOfTargetLinks = new ArrayList<String>();
							ArrayList<String> appWallLListOfAppTitles = new ArrayList<String>();
							ArrayList<String> appWallLListOfAppDeveloper = new ArrayList<String>();
							ArrayList<String> appWallLListOfPrevoiusPrice = new ArrayList<String>();
							ArrayList<String> appWallLListOfCurrentPrice = new ArrayList<String>();
							ArrayList<String> appWallLListOfRatings = new ArrayList<String>();
							ArrayList<String> appWallLListOfPixels = new ArrayList<String>();
							ArrayList<String> appWallLListOfAppsName = new ArrayList<String>();
							
							for( int j=0; j<op.advApps.size(); j++ ){
								appWallListOfIconURLs.add(op.advApps.get(j).icon);
								appWallLListOfTargetLinks.add(op.advApps.get(j).link);
								appWallLListOfAppTitles.add(op.advApps.get(j).name);
								appWallLListOfAppDeveloper.add(op.advApps.get(j).developer);
								appWallLListOfPrevoiusPrice.add(op.advApps.get(j).textOne);
								appWallLListOfCurrentPrice.add(op.advApps.get(j).textTwo);
								appWallLListOfRatings.add(op.advApps.get(j).rating);
								appWallLListOfPixels.add(op.advApps.get(j).pixel);
								appWallLListOfAppsName.add(op.advApps.get(j).name);
							}
							intentTemp.putStringArrayListExtra("appWallListOfIconURLs", appWallListOfIconURLs);
							intentTemp.putStringArrayListExtra("appWallLListOfTargetLinks", appWallLListOfTargetLinks);
							intentTemp.putStringArrayListExtra("appWallLListOfAppTitles", appWallLListOfAppTitles);
							intentTemp.putStringArrayListExtra("appWallLListOfAppDeveloper", appWallLListOfAppDeveloper);
							intentTemp.putStringArrayListExtra("appWallLListOfPrevoiusPrice", appWallLListOfPrevoiusPrice);
							intentTemp.putStringArrayListExtra("appWallLListOfCurrentPrice", appWallLListOfCurrentPrice);
							intentTemp.putStringArrayListExtra("appWallLListOfRatings", appWallLListOfRatings);
							intentTemp.putStringArrayListExtra("appWallLListOfPixels", appWallLListOfPixels);
							intentTemp.putStringArrayListExtra("appWallLListOfAppsName", appWallLListOfAppsName);
							
							
							if( analytics ){
								intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
							}
							break;
						}
					}
				}
				
				// Null when no action list contains the event, so unmatched events launch nothing.
				if( intentTemp != null ){
					mActivity.startActivity( intentTemp );
				}
			}
		}
	}
	
	
	//// Reward activity
	
	public void rewardAdd( int activityEvent, String rewardAndroidTitle){
		// The title is stored before the task runs because inentForRewardScrean reads it when
		// building the intent.
		if( op != null && successfullyLoad ){
			rewardScreenTitle=rewardAndroidTitle;
			new RewordAddWorkTask().execute(activityEvent);
		}
	}
	
	/**
	 * Counts every reward app, installed or not, whereas the reward screen later omits installed
	 * ones.
	 */
	public boolean checkRewardAdd(  ){
		if( op != null && successfullyLoad && op.rewApps.size()>0  ){
			return true;
		}
		return false;
	}
	/**
	 * Builds the GetRewardActivity intent from the rewApps entries whose package is not installed,
	 * as seven parallel lists that share one index. The list of installed packages is refreshed on
	 * each call, so apps installed since the last call drop out.
	 */
	public Intent inentForRewardScrean(){
		Intent intentTemp = new Intent( mActivity, GetRewardActivity.class );
		intentTemp.putExtra("customActivityOrientation", orientation );
		intentTemp.putExtra("rewardScreenTitle", rewardScreenTitle );
		
		ArrayList<String> listOfIconURLs = new ArrayList<String>();
		ArrayList<String> listOfTargetLinksGetReward = new ArrayList<String>();
		ArrayList<String> listOfAppTitles = new ArrayList<String>();
		ArrayList<String> listOfAppDesc = new ArrayList<String>();
		ArrayList<String> listOfAppPackages = new ArrayList<String>();
		ArrayList<String> listOfAppPixels = new ArrayList<String>();
		ArrayList<String> listOfAppName = new ArrayList<String>();
		
		helperPackage.loadInstallPackages();
		for( int j=0; j<op.rewApps.size(); j++ ){

			if( !helperPackage.instalPackages.contains( op.rewApps.get(j).packageName) ){
				listOfIconURLs.add(op.rewApps.get(j).icon);
				listOfTargetLinksGetReward.add(op.rewApps.get(j).link);
				listOfAppTitles.add(op.rewApps.get(j).name);
				listOfAppDesc.add(op.rewApps.get(j).rewardText);
				listOfAppPackages.add(op.rewApps.get(j).packageName);
				listOfAppPixels.add(op.rewApps.get(j).pixel);
				listOfAppName.add(op.rewApps.get(j).name);
			}
		}
		intentTemp.putStringArrayListExtra("listOfIconURLs", listOfIconURLs);
		intentTemp.putStringArrayListExtra("listOfAppTitles", listOfAppTitles);
		intentTemp.putStringArrayListExtra("listOfAppDesc", listOfAppDesc);
		intentTemp.putStringArrayListExtra("listOfTargetLinks", listOfTargetLinksGetReward);
		intentTemp.putStringArrayListExtra("listOfAppPackages", listOfAppPackages);
		intentTemp.putStringArrayListExtra("listOfAppPixels", listOfAppPixels);
		intentTemp.putStringArrayListExtra("listOfAppName", listOfAppName);
		
		if( analytics ){
			intentTemp.putExtra("flurryApiKey", op.flurryApiKey );
		}
		return intentTemp;
	}
	
	
	/**
	 * Offline is signalled with -2 rather than -1, so that event -1 stays free to always open the
	 * reward screen.
	 */
	class RewordAddWorkTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer activityEvent=1;
			
			if( helperInternet.isOnline() ){
				activityEvent=params[0];
			}else{
				activityEvent=-2;
				errorMessage="No internet connection!";
			}
			
			return activityEvent;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if( result == -2 ){
				if( mListener != null  ){
					mListener.onError( errorMessage);
				}
			}else{
				Intent intentTemp = null;
				String splitString=",";
				
				if( op.marketing.rewardsAction != null && op.marketing.rewardsAction.length()>0){
					
					String[] rewardsActions = op.marketing.rewardsAction.split(splitString);
					for(int i = 0; i < rewardsActions.length; i++) {
					  
						// The first token equal to the event opens the reward screen, with
						// rewardsAction holding the same comma-separated codes as the ad actions.
						if( Integer.valueOf( rewardsActions[i] ) == result ){
							intentTemp=inentForRewardScrean();
							break;
						}
					}
				}
				// Event -1 opens the reward screen even when rewardsAction is empty or lacks it.
				if( result == -1 ){
					intentTemp=inentForRewardScrean();
				}
				
				if( intentTemp != null ){
					mActivity.startActivity( intentTemp );
				}
			}
		}
	}
	
	/**
	 * Passes the clicked package to helperPackage. Those calls, together with resetReward and
	 * getNumberOfReward, depend only on helperPackage and work with either constructor.
	 */
	public void onClickReward(String packageN ){
		helperPackage.clickPackage(packageN);
	}
	
	public void  resetReward(){
		helperPackage.resetReward();
	}
	
	public int getNumberOfReward(){
		return helperPackage.getNumberOfReward();
	}
}
