/*
 * Shows a full-screen grid of promoted apps built from parallel lists passed in the launching
 * Intent's extras, and opens the tapped entry's link. onCreate reads the extras, turns rating
 * strings into star drawable arrays with getRating, creates a TrackingPixelHelper for each pixel
 * URL, estimates the screen size in inches, fixes orientation and column count, and then hands the
 * lists to AppWallGridAdapter. The grid position indexes the titles, links and app names alike, so
 * those lists must line up. When a Flurry key is supplied, onStart and onStop open and close a
 * session around a timed view event, and clicks and back presses log further events.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prividex.R;
import com.prividex.helper.AppWallGridAdapter;
import com.prividex.helper.AutoResizeTextView;
import com.prividex.helper.CustomImageGridAdapter;
import com.prividex.helper.TrackingPixelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppWallType extends Activity {

	/**
	 * Values expected in the "customActivityOrientation" extra; anything other than 0 takes the
	 * landscape branch in onCreate.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public DisplayMetrics metrics;
	public String flurryApiKey;

	public String[] iconsUrls;
	public ArrayList<String> tempRatingsList; 
	public ArrayList<Integer[]> ratingsList;

	public ArrayList<String> appWallLListOfPixels;
	/**
	 * Static, so the value set by the most recent onCreate is shared by every instance of this
	 * activity.
	 */
	public static int numOfColumns;

	public Boolean oAllow = false;
	/**
	 * Stays portrait unless the extras carry another value.
	 */
	int customActivityOrientation = ORIENTATION_PORTRAIT;

	ArrayList<String> appWallListOfIconURLs = new ArrayList<String>();
	ArrayList<String> appWallLListOfTargetLinks = new ArrayList<String>();
	ArrayList<String> appWallLListOfAppTitles = new ArrayList<String>();
	ArrayList<String> appWallLListOfAppDeveloper = new ArrayList<String>();
	ArrayList<String> appWallLListOfPrevoiusPrice = new ArrayList<String>();
	ArrayList<String> appWallLListOfCurrentPrice = new ArrayList<String>();
	ArrayList<String> appWallLListOfRatings = new ArrayList<String>();
	ArrayList<String> appWallLListOfAppsName = new ArrayList<String>();

	String appWallScreenTitle = "";

	AutoResizeTextView appWallTitleText;

	Typeface myTypeface;

	ScreenSize screenSize;

	public ArrayList<String> textsOneList;
	public ArrayList<String> textsTwoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Every list below is replaced with whatever the extras hold under its key, so a
			// missing key leaves that field null rather than an empty list.
			customActivityOrientation = extras.getInt("customActivityOrientation", ORIENTATION_PORTRAIT);
			appWallScreenTitle = extras.getString("appWallScreenTitle");
			appWallListOfIconURLs = extras
			.getStringArrayList("appWallListOfIconURLs");
			appWallLListOfTargetLinks = extras
			.getStringArrayList("appWallLListOfTargetLinks");
			appWallLListOfAppTitles = extras
			.getStringArrayList("appWallLListOfAppTitles");
			appWallLListOfAppDeveloper = extras
			.getStringArrayList("appWallLListOfAppDeveloper");
			appWallLListOfPrevoiusPrice = extras
			.getStringArrayList("appWallLListOfPrevoiusPrice");
			appWallLListOfCurrentPrice = extras
			.getStringArrayList("appWallLListOfCurrentPrice");
			appWallLListOfRatings = extras
			.getStringArrayList("appWallLListOfRatings");
			appWallLListOfPixels = extras
			.getStringArrayList("appWallLListOfPixels");
			appWallLListOfAppsName = extras.getStringArrayList("appWallLListOfAppsName");

			if (extras.containsKey("flurryApiKey")) {
				flurryApiKey = extras.getString("flurryApiKey");
			}
		}

		// Yields one five-element star array per rating string, in the same order, so the adapter
		// can index it by grid position.
		ratingsList = getRating(appWallLListOfRatings);


		// A helper is constructed once per pixel entry and the object is not kept.
		for (int i = 0; i < appWallLListOfPixels.size(); i++) {
			new TrackingPixelHelper(this,
					appWallLListOfPixels.get(i));
		}

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The diagonal in pixels divided by dots per inch gives inches, e.g. 1080x1920 at 480 dpi:
		// sqrt(1166400+3686400) ≈ 2203 px, / 480 ≈ 4.59 in, so ALLREST; 1600x2560 at 320 dpi gives
		// ≈ 9.43 in, so XLARGE.
		double x = Math.pow(metrics.widthPixels,2);
		double y=Math.pow(metrics.heightPixels,2);
		double diagonal=Math.sqrt(x+y);
		double density = metrics.densityDpi;
	    double screenInches = diagonal/density;

	    if (screenInches >= 5d && screenInches < 8d) {
	        screenSize = ScreenSize.LARGE;
	    }
	    else if (screenInches >= 8d) {
	        screenSize=ScreenSize.XLARGE;
	    }
	    else {
	    screenSize=ScreenSize.ALLREST;   
	    }

			// Portrait shows one app per row and landscape shows two; the orientation is locked
			// before the layout is inflated.
			if (customActivityOrientation == ORIENTATION_PORTRAIT) {
				numOfColumns = 1;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				numOfColumns = 2;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		setContentView(R.layout.cms_activity_app_wall);

		appWallTitleText = (AutoResizeTextView) findViewById(R.id.txtTitleText);

		// Only screens of 8 inches or more get the larger 70sp title; other sizes keep the
		// layout's size.
		if (screenSize == ScreenSize.XLARGE)
			appWallTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP , 70);

		myTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_reg.ttf");

		appWallTitleText.setTypeface(myTypeface);
		typeText(appWallTitleText, appWallScreenTitle);

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		// ImageLoader is a process-wide singleton, so it is initialised here before the adapter
		// receives it.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// The loading drawable stands in while an icon downloads and when its URI is empty.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.cms_more_app_loading)
		.showImageForEmptyUri(R.drawable.cms_more_app_loading)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// On smaller screens in landscape, the content and title areas get zero height with
		// weights 7 and 3, so a vertical LinearLayout parent splits its height 70/30 between them.
		if (customActivityOrientation == ORIENTATION_LANDSCAPE && 
				(screenSize == ScreenSize.ALLREST)) {
			RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
			LayoutParams contentParams = new LayoutParams(
					metrics.widthPixels
					- (int) CustomImageGridAdapter.convertDpToPixel(
							0, getApplicationContext()),
					0, 7f);
			contentLayout.setLayoutParams(contentParams);

			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
			LayoutParams titleParams = new LayoutParams(
					metrics.widthPixels
					- (int) CustomImageGridAdapter.convertDpToPixel(
							0, getApplicationContext()),
					0, 3f);
			titleLayout.setLayoutParams(titleParams);
		}

		GridView gridView = (GridView) findViewById(R.id.image_grid_view);
		gridView.setNumColumns(numOfColumns);

		gridView.setAdapter(new AppWallGridAdapter(
				getApplicationContext(),
				myTypeface,
				options, 
				metrics,
				screenSize,
				customActivityOrientation,
				imageLoader, appWallListOfIconURLs,
				appWallLListOfAppTitles,
				appWallLListOfAppDeveloper, 
				appWallLListOfPrevoiusPrice,
				appWallLListOfCurrentPrice,
				ratingsList));
		
		// The clicked position picks the app name for the Flurry event and the link for the view
		// intent, so both lists must be at least as long as the grid.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (flurryApiKey != null) {
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("addType", "AppWallType");
					articleParams.put("appName", appWallLListOfAppsName.get(position));
					FlurryAgent.logEvent("clickOnAdd", articleParams);
				}

				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(appWallLListOfTargetLinks.get(position)));
				startActivity(browserIntent);
			}

		}); 
	}

	/**
	 * Size buckets from the diagonal in onCreate: under 5 inches, 5 up to 8, and 8 or more;
	 * getScreenSize returns 0, 1 or 2 for them.
	 */
	public enum ScreenSize {
	    XLARGE(0), LARGE(1), ALLREST(2);
	    private int type;

	    ScreenSize(int value) {
	        this.type = value;
	    }

	    public int getScreenSize() {
	        return type;
	    }
	}

	/**
	 * Maps each rating string to five star drawables, filled from the left. A three-character
	 * string such as "4.5" uses its first and third characters: 4 full stars, then index 4 half,
	 * since 5 is not above 5; "3.7" gives 4 full stars, because a digit above 5 fills the next
	 * star. A whole part of 5 or more fills all five.
	 */
	public ArrayList<Integer[]> getRating(ArrayList<String> ratingsList) {

		ArrayList<Integer[]> listOfRatingsResourcesArrays = new ArrayList<Integer[]>();

		for (int i = 0; i < ratingsList.size(); i++) {

			Integer[] arrayOfResources = new Integer[] { 
					R.drawable.cms_more_app_starempty, 
					R.drawable.cms_more_app_starempty,
					R.drawable.cms_more_app_starempty,
					R.drawable.cms_more_app_starempty,
					R.drawable.cms_more_app_starempty };

			int firstNumber, secondNumber;
			String temp = ratingsList.get(i);
			// If either digit fails to parse, the exception is swallowed and the entry stays all
			// empty.
			if (temp.length() == 3) {					
				try {
					firstNumber = Integer.parseInt(temp.substring(0, 1));
					secondNumber = Integer.parseInt(temp.substring(2));

					if (firstNumber < 5) {
						for (int j = 0; j < firstNumber; j++) {
							arrayOfResources[j] = R.drawable.cms_more_app_starfull;
						}
						if (secondNumber > 0) {
							// Only reached when firstNumber is under 5, so the index stays inside
							// the five-element array.
							if (secondNumber > 5)
								arrayOfResources[firstNumber] = R.drawable.cms_more_app_starfull;
							else
								arrayOfResources[firstNumber] = R.drawable.cms_more_app_starhalf;
						}
					} else {
						for (int j = 0; j < 5; j++) {
							arrayOfResources[j] = R.drawable.cms_more_app_starfull;
						}
					}
				}
				catch(NumberFormatException e){

				}
			} else if (temp.length() == 1 || temp.length() == 2) {
				// A one- or two-character string uses only its first character, so "4" and "4x"
				// both give four full stars.
				firstNumber = Integer.parseInt(temp.substring(0, 1));

				if (firstNumber < 5) {
					for (int j = 0; j < firstNumber; j++) {
						arrayOfResources[j] = R.drawable.cms_more_app_starfull;
					}
				} else {
					for (int j = 0; j < 5; j++) {
						arrayOfResources[j] = R.drawable.cms_more_app_starfull;
					}
				}
			}

			listOfRatingsResourcesArrays.add(arrayOfResources);
		}

		return listOfRatingsResourcesArrays;
	}

	/**
	 * Sets the shared Roboto typeface, then passes the text to animateText with a character delay
	 * of 1.
	 */
	public void typeText(AutoResizeTextView artvObj,
			String textToType) {
		artvObj.setTypeface(myTypeface);
		artvObj.setCharacterDelay(1);
		artvObj.animateText(textToType);
	}

	/**
	 * Returns the display's rotation value, unless that is ROTATION_0; then it returns the
	 * configuration orientation, and a portrait configuration is re-checked against the display's
	 * width and height.
	 */
	public int getscrOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = display.getOrientation();
		// When the display reports rotation 0, fall back to the configuration
		// and, for portrait, compare the screen sides to determine the orientation
		if (orientation == Surface.ROTATION_0) {
			Configuration config = getResources().getConfiguration();
			orientation = config.orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// if height and width of screen are equal then
				// it is square orientation
				if (display.getWidth() == display.getHeight()) {
					orientation = Configuration.ORIENTATION_SQUARE;
				} else { // if width is less than height then it is portrait
					if (display.getWidth() < display.getHeight()) {
						orientation = Configuration.ORIENTATION_PORTRAIT;
					} else { // otherwise it is landscape
						orientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
		}
		return orientation;
	}


	@Override
	protected void onStart() {
		// Starts the Flurry session and a timed "viewAdd" event; onStop ends both, so the two
		// methods must stay paired under the same null check.
		if (flurryApiKey != null) {
			FlurryAgent.onStartSession(this, flurryApiKey);
			FlurryAgent.onPageView();

			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("addType", "AppWallType");
			FlurryAgent.logEvent("viewAdd", articleParams, true);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (flurryApiKey != null) {
			FlurryAgent.endTimedEvent("viewAdd");
			FlurryAgent.onEndSession(this);
		}
		super.onStop();
	}
	@Override
    public void onBackPressed() {
		// Logs the close before calling super, which finishes the activity.
		if (flurryApiKey != null) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("addType", "AppWallType");
			FlurryAgent.logEvent("closeAdd", articleParams);
		}
        super.onBackPressed();
    }

}
