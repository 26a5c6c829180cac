/*
 * Shows a full-screen banner for one app, downloaded from the "sourceURL" extra, with a clickable
 * container that opens "targetLink" and a close image. onCreate reads the extras, locks
 * orientation, starts WorkTask and fires the tracking pixel. WorkTask decodes the image into the
 * shared field bm off the UI thread. Its onPostExecute then scales the image with calculate and
 * swaps the loading spinner for the message and container. While a Flurry key is set, start, stop,
 * tap, close and back events are logged with the app name. The bitmap is recycled when the
 * activity stops while finishing.
 */
package com.prividex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.prividex.Prividex;
import com.prividex.R;
import com.prividex.helper.TrackingPixelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OnAppExitType extends Activity{

	int deviceOrientation;
	ImageView noI, imageI, loadingI, messageI;
	DisplayMetrics metrics;
	String sourceURL, targetLink, appName, flurryApiKey;
	LinearLayout containerL;
	  
	/**
	 * Written by WorkTask's background step and read, replaced and finally recycled on the UI
	 * thread.
	 */
	Bitmap bm;
	Animation loadingAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cms_activity_on_app_exit_type);
		
		// Orientation values are compared with Prividex.LANDSCAPE and Prividex.PORTRAIT; any other
		// value leaves the requested orientation unchanged.
		deviceOrientation = getIntent().getExtras().getInt("deviceOrientation");

		imageI = (ImageView) findViewById(R.id.imageI);
		
		
		// Get appName
		appName = getIntent().getExtras().getString("appName");
		// Get imageUrl
		sourceURL = getIntent().getExtras().getString("sourceURL");
		
		// Get targetLink
	    targetLink = getIntent().getExtras().getString("targetLink");

	    if(getIntent().getExtras().containsKey("flurryApiKey")){
	    	flurryApiKey = getIntent().getExtras().getString("flurryApiKey");
	    }
	    
		
		if(deviceOrientation==Prividex.LANDSCAPE) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else if(deviceOrientation==Prividex.PORTRAIT) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		
		
		loadingAnim = AnimationUtils.loadAnimation(OnAppExitType.this, 
				R.anim.loading_animation);
		loadingI = (ImageView) findViewById(R.id.loadingI);
		containerL = (LinearLayout) findViewById(R.id.containerL);
		messageI = (ImageView) findViewById(R.id.messageI);
		new WorkTask().execute();
		// The pixel fires once per creation, independent of whether the banner image loads.
		new TrackingPixelHelper(this, getIntent().getExtras().getString("trackingPixel"));
		
		containerL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flurryApiKey!=null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("addType", "AppExitType");
					map.put("appName", appName);
					FlurryAgent.logEvent("clickOnAdd", map);
				}
				// The activity finishes right after launching the link, so returning does not show
				// the banner again.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));
				startActivity(browserIntent);
				finish();
			}
		});	
		
		noI = (ImageView) findViewById(R.id.noI);
		noI.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flurryApiKey!=null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("addType", "AppExitType");
					map.put("appName", appName);
					FlurryAgent.logEvent("closeAdd", map);
				}
				finish();
			}
		});
	}
	
	/**
	 * The result is always 1; onPostExecute acts only on bm, which stays null if the download or
	 * decode fails.
	 */
	class WorkTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				URL aURL = new URL(sourceURL);
				// For an image URL, getContent yields an input stream that BitmapFactory decodes.
				// Errors are only printed, so the spinner is still replaced, just without an
				// image.
				InputStream in = (InputStream)aURL.getContent();
				bm = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// A ratio of 1 keeps the scale factor at 1 when no bitmap was decoded.
			float ratio = 1;
			if(bm!=null) {
				if(deviceOrientation==Prividex.PORTRAIT) {
					ratio = calculate(bm.getWidth(), bm.getHeight(), 
							imageI.getWidth(), imageI.getHeight());
				}
				else {
					// In landscape, the target width is 31.8% of the screen width (for example
					// 1920 px gives 610), while the height comes from the laid-out ImageView.
					ratio = calculate(bm.getWidth(), bm.getHeight(), 
							(int)(metrics.widthPixels*31.8/100), imageI.getHeight());
				}
				
			}
			
			// Example: a 600x400 bitmap against 300x300 gives a ratio of 400/300 ≈ 1.33, a scale
			// of 0.75 and a result of 450x300.
			float scaleFactor = 1/ratio;
			Matrix m = new Matrix();
			m.postScale(scaleFactor, scaleFactor);
			if(bm!=null) {
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
				imageI.setImageBitmap(bm);
			}
			
			loadingI.clearAnimation();
			loadingI.setVisibility(ImageView.GONE);
			
			messageI.setVisibility(ImageView.VISIBLE);
			containerL.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * Returns the bitmap-to-target ratio along the bitmap's shorter side: height when it is wider
	 * than tall, otherwise width. Either block applies whenever any dimension differs in either
	 * direction, so the result is 1 only when both sides already match.
	 */
	public static float calculate(int bmwidth, int bmheight, int reqWidth, int reqHeight) {
		float res = 1;
		if(bmheight>reqHeight || bmwidth>reqWidth) {
			if(bmwidth>bmheight) {
				res = (float)bmheight/(float)reqHeight;
			}
			else {
				res = (float)bmwidth/(float)reqWidth;
			}
		}
		
		if(bmheight<reqHeight || bmwidth<reqWidth) {
			if(bmwidth>bmheight) {
				res = (float)bmheight/(float)reqHeight;
			}
			else {
				res = (float)bmwidth/(float)reqWidth;
			}
		}
		return res;
	}
	
	@Override
	protected void onStop() {
		// The session ends on every stop. Only a finishing activity recycles and clears bm so the
		// pixel memory is released.
		super.onStop();
		if(flurryApiKey!=null){
			FlurryAgent.endTimedEvent("viewAdd");
			FlurryAgent.onEndSession(this);
		}
		
		if(isFinishing()) {
			if(bm!=null) {
				bm.recycle();
				bm=null;
			}
			System.gc();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			// The spinner animates only while it is still visible. Once onPostExecute has hidden
			// it, regaining focus does not restart the animation.
			if(loadingI.getVisibility()==ImageView.VISIBLE) {
				loadingI.startAnimation(loadingAnim);
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		if(flurryApiKey!=null){
			FlurryAgent.onStartSession(OnAppExitType.this, flurryApiKey);
			FlurryAgent.onPageView();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("addType", "AppExitType");
			map.put("appName", appName);
			// The app name is included in the view event.
			FlurryAgent.logEvent("viewAdd", map, true);
		}
		
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		if(flurryApiKey!=null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("addType", "AppExitType");
			map.put("appName", appName);
			FlurryAgent.logEvent("closeAdd", map);
		}
		super.onBackPressed();
	}
}
