/*
 * Shows a full-screen grid of promoted apps, all passed in as parallel string lists in the
 * launching intent's extras. On creation it fires one tracking pixel per entry and sizes the
 * screen by its diagonal in inches. It then fixes the orientation and column count, animates the
 * title and hands the icon, title and description lists to CustomImageGridAdapter. A tap uses the
 * cell position to index the package, link and name lists, so every list must share the same
 * order. When a Flurry key is supplied, onStart and onStop bracket a session and a timed "viewAdd"
 * event, and taps and back presses log their own events.
 */
package com.prividex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prividex.Prividex;
import com.prividex.R;
import com.prividex.helper.AutoResizeTextView;
import com.prividex.helper.CustomImageGridAdapter;
import com.prividex.helper.TrackingPixelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetRewardActivity extends Activity{
	final public static int ORIENTATION_PORTRAIT = 0;
	final public static int ORIENTATION_LANDSCAPE = 1;
	public final String GET_EXTRAS_ERROR = "ERROR";
	/**
	 * onConfigurationChanged forces a fixed orientation on 90° and 180° rotations only while this
	 * is false.
	 */
	public Boolean oAllow = false;
	/**
	 * Overwritten from the "customActivityOrientation" extra; 0 means portrait, and any other
	 * value is handled as landscape.
	 */
	int customActivityOrientation = ORIENTATION_PORTRAIT;
	Prividex prividex;
	ScreenSize screenSize;
	AutoResizeTextView rewardTitleText;
	String rewardScreenTitle = "";
	Typeface myTypeface;
	String flurryApiKey;
	
	
	ArrayList<String> listOfIconURLs = new ArrayList<String>();
	ArrayList<String> listOfAppTitles = new ArrayList<String>();
	ArrayList<String> listOfAppDesc = new ArrayList<String>();
	ArrayList<String> listOfTargetLinks = new ArrayList<String>();
	ArrayList<String> listOfAppPackages = new ArrayList<String>();
	ArrayList<String> listOfAppName = new ArrayList<String>();
	ArrayList<String> listOfAppPixels = new ArrayList<String>();
	/**
	 * Static, so the value is shared by every instance; onCreate sets it to 1 in portrait and to 2
	 * in landscape before the grid reads it.
	 */
	public static int numOfColumns;
	public String[] iconsUrls;
	public DisplayImageOptions options;
    public ImageLoader imageLoader;
    
    /**
     * Screen class derived from the diagonal in onCreate; getScreenSize exposes the numeric code
     * 0, 1 or 2.
     */
    public enum ScreenSize{
		XLARGE(0), LARGE(1), ALLREST(2);
		private int type;
		
		ScreenSize(int value) {
			this.type = value;
		}
		
		public int getScreenSize() {
			return this.type;
		}
	}
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Receive extras
        Bundle extras = getIntent().getExtras();
        // Without extras, the lists keep their initial empty values and prividex is not created.
        if(extras!=null) {
        	customActivityOrientation = extras.getInt("customActivityOrientation", ORIENTATION_PORTRAIT);
        	
        	prividex = new Prividex(this);
        	
        	listOfIconURLs = extras.getStringArrayList("listOfIconURLs");
        	listOfAppTitles = extras.getStringArrayList("listOfAppTitles");
        	listOfAppDesc = extras.getStringArrayList("listOfAppDesc");
        	listOfTargetLinks = extras.getStringArrayList("listOfTargetLinks");
        	listOfAppPackages = extras.getStringArrayList("listOfAppPackages");
        	rewardScreenTitle = extras.getString("rewardScreenTitle");
        	listOfAppPixels = extras.getStringArrayList("listOfAppPixels");
        	listOfAppName = extras.getStringArrayList("listOfAppName");
        	if(extras.containsKey("flurryApiKey")){
        		flurryApiKey = extras.getString("flurryApiKey");
        	}
        }
        // Each TrackingPixelHelper is built only for its side effect and is not kept.
        for(int i =0; i<listOfAppPixels.size();i++) {
        	new TrackingPixelHelper(GetRewardActivity.this, listOfAppPixels.get(i));
        }
        
        // Fetch screen metrics and classify the screen by its diagonal in inches
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: 1080x1920 px at 480 dpi gives sqrt(4,852,800) ≈ 2202.9 px, which is about 4.59
        // inches, so ALLREST; 1280x800 at 160 dpi gives about 9.43 inches, so XLARGE. densityDpi
        // is the density bucket, so the inches are approximate.
        double diagonal = Math.sqrt(metrics.widthPixels*metrics.widthPixels + metrics.heightPixels*metrics.heightPixels);
		double screenInches = diagonal/metrics.densityDpi;
		if(screenInches >= 5.0 && screenInches < 8.0) {
			screenSize = ScreenSize.LARGE;
		}
		else if(screenInches >= 8.0){
			screenSize = ScreenSize.XLARGE;
		}
		else {
			screenSize = ScreenSize.ALLREST;
		}
		
	
        
		// Check orientation of activity
		if(customActivityOrientation==ORIENTATION_PORTRAIT) {
			// Portrait shows one app per row and landscape shows two, matching the values the
			// adapter receives through customActivityOrientation.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			numOfColumns = 1;
		}
		else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			numOfColumns = 2;
		}
		
		setContentView(R.layout.cms_activity_get_reward);
		
		rewardTitleText = (AutoResizeTextView) findViewById(R.id.txtTitleText);
		if(screenSize==ScreenSize.XLARGE) {
			// Only extra-large screens override the title size from the layout, setting it to 70
			// sp.
			rewardTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
		}
		myTypeface = Typeface.createFromAsset(getAssets(), "GROBOLD_3.ttf");
		rewardTitleText.setTypeface(myTypeface);
		// typeText sets the same typeface again and reveals the title one character at a time.
		typeText(rewardTitleText, rewardScreenTitle); 
		
		
		 // UIL
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
            // The loader is a process-wide singleton, initialised here with the default
            // configuration before the adapter uses it.
            ImageLoader.getInstance().init(config);
            imageLoader = ImageLoader.getInstance();
            // END - UIL

            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.cms_more_app_loading)
                    .showImageForEmptyUri(R.drawable.cms_more_app_loading)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
		
		// Only landscape on smaller screens redistributes height: with zero height and weights of
		// 7 and 3, the content gets 70% of the parent and the title gets 30%, both at full screen
		// width.
		if(customActivityOrientation==ORIENTATION_LANDSCAPE && screenSize==ScreenSize.ALLREST) {
			RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(metrics.widthPixels - (int)CustomImageGridAdapter.convertDpToPixel(0, getApplicationContext()), 0, 7f);
		    contentLayout.setLayoutParams(contentParams);
		    
		    RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
		    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(metrics.widthPixels - (int)CustomImageGridAdapter.convertDpToPixel(0, getApplicationContext()), 0, 3f);
		    titleLayout.setLayoutParams(titleParams);
		}
		
		
		
		GridView gridView = (GridView) findViewById(R.id.image_grid_view);
		gridView.setNumColumns(numOfColumns);
		// The adapter receives only the icon, title and description lists; the metrics, size class
		// and orientation let it size cells.
		gridView.setAdapter(new CustomImageGridAdapter(getApplicationContext(), options, metrics, 
				screenSize, customActivityOrientation, imageLoader, listOfIconURLs, listOfAppTitles, listOfAppDesc));

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {	
				if(flurryApiKey!=null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("addType", "GetRewardType");
					map.put("appName", listOfAppName.get(position));
					FlurryAgent.logEvent("clickOnAdd", map);
				}
				prividex.onClickReward(listOfAppPackages.get(position));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listOfTargetLinks.get(position)));
				startActivity(browserIntent);
			}
		});
	}

	/**
	 * Reapplies myTypeface, so it must be set before this is called, and starts the character
	 * animation with a delay of 1.
	 */
	public void typeText(AutoResizeTextView artvObj, String textToType)
	{
		artvObj.setTypeface(myTypeface);
		artvObj.setCharacterDelay(1);
		artvObj.animateText(textToType);
	}
	
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	
	WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
	Display display = windowManager.getDefaultDisplay();
	int orientation = display.getOrientation();
	switch (orientation) { 
	case Surface.ROTATION_0:
		break; 
	case Surface.ROTATION_90: 
		if(oAllow==false)
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		break; 
	case Surface.ROTATION_180: 
		if(oAllow==false)
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		break; 
	case Surface.ROTATION_270: 
		break;
	}
	   
}

/**
 * At 90°, 180° or 270° the raw Surface rotation constant is returned. Only at rotation 0 is the
 * result a Configuration orientation constant.
 */
public int getscrOrientation()
{

Display display = getWindowManager().getDefaultDisplay();
int orientation = display.getOrientation();
// Without rotation, fall back to the configuration and the display size
if (orientation == Surface.ROTATION_0)
{
Configuration config = getResources().getConfiguration();
orientation = config.orientation;
// A portrait configuration is checked again against the raw display size: equal sides give SQUARE,
// and otherwise the smaller side decides. A non-portrait configuration is returned unchanged.
if (orientation == Configuration.ORIENTATION_PORTRAIT)
{
if (display.getWidth() == display.getHeight())

{
orientation = Configuration.ORIENTATION_SQUARE;

}
else
{
if (display.getWidth() < display.getHeight())
orientation = Configuration.ORIENTATION_PORTRAIT;
else
{
orientation = Configuration.ORIENTATION_LANDSCAPE;
}
}
}
}

return orientation;
}

	@Override
	protected void onStart() {
		// The session and timed "viewAdd" event start before super.onStart; onStop ends the same
		// timed event by name.
		if(flurryApiKey!=null){
			FlurryAgent.onStartSession(GetRewardActivity.this, flurryApiKey);
			FlurryAgent.onPageView();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("addType", "GetRewardType");
			FlurryAgent.logEvent("viewAdd", map, true);
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if(flurryApiKey!=null){
			FlurryAgent.endTimedEvent("viewAdd");
			FlurryAgent.onEndSession(this);
		}
		
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The close event is logged before super.onBackPressed finishes the activity.
		if(flurryApiKey!=null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("addType", "GetRewardType");
			FlurryAgent.logEvent("closeAdd", map);
		}
		super.onBackPressed();
	}

}
