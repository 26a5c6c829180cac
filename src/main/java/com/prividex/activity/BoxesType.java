/*
 * Shows a full-screen ad in which the user picks one of three boxes to reveal a reward image, then
 * either follows a link or closes. onCreate reads the launch extras and starts WorkTask, which
 * downloads and downsamples the image; its onPostExecute fades in the background and runs
 * animateFirstScreen, whose end enables touch on the boxes. Releasing a box calls
 * animateScreensChangeAndIconOfGame to flip to the second screen, where the opened box and the
 * yes/no buttons get touch, and onTouch handles every one of these taps. playExitAnimation and the
 * isLockedDuringAnim flag handle closing, and when a Flurry key was passed, onStart, onStop and
 * the exit paths log events.
 */
package com.prividex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.prividex.Prividex;
import com.prividex.R;
import com.prividex.helper.TrackingPixelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BoxesType extends Activity implements OnTouchListener
{
	/**
	 * Reward image written by WorkTask on a background thread and read on the main thread when the
	 * second screen appears; it stays null if the download or decode fails, and onStop recycles it
	 * when the activity is finishing.
	 */
	Bitmap bitmapFinal;
	
	ImageView imgbg,boxLeftGlow,boxRightGlow,rewardGlow,boxCenterGlow,boxRight,boxLeft, btnYes,btnNo,boxCenter,title,imgReward,loadingI;
	RelativeLayout rlBoxRight, rlBoxLeft,rlBoxCenter,rlOpenedBox,main1,main2,close;
	/**
	 * Reused handles: each new animator overwrites the field, so they point only at the most
	 * recently created one while earlier infinite loops keep running.
	 */
	ObjectAnimator objAnimator1,objAnimator2;
	/**
	 * Set while the intro (2.6 s timer) or the exit animation runs; onBackPressed does nothing
	 * while it is true, so back cannot start an exit mid-animation.
	 */
	boolean isLockedDuringAnim = false;
	Bundle receiveBundle;
	AnimatorSet firstScreenTitleSet = new AnimatorSet();
	String sourceImage;
	Animation loadingAnim, animation;
	RelativeLayout adHolder;
	int deviceOrientation;
	/**
	 * Null unless the launch intent carries a flurryApiKey extra; every Flurry call in this class
	 * is guarded by a null check on it.
	 */
	public String flurryApiKey;
	Context mContext;
	Intent browserIntent;
	DisplayMetrics metrics;
	/**
	 * link is the ACTION_VIEW target for both the yes button and the opened box; appName goes into
	 * every Flurry event map.
	 */
	String link, appName;
	int animType;
	

	 /**
	  * Binds all views, reads the launch extras and starts the image download; WorkTask is started
	  * last because its onPostExecute animates views that must already be bound.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
	 		super.onCreate(savedInstanceState);	
	 		mContext = this;
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        setContentView(R.layout.cms_boxes_type);
	        rlOpenedBox = (RelativeLayout)findViewById(R.id.rlOpenedBox);
	        rlBoxCenter = (RelativeLayout)findViewById(R.id.rlBoxCenter);
	        rlBoxRight = (RelativeLayout)findViewById(R.id.rlBoxRight);
	        rlBoxLeft = (RelativeLayout)findViewById(R.id.rlBoxLeft);
	        boxCenterGlow = (ImageView)findViewById(R.id.imBoxCenterGlow);
	        boxLeftGlow = (ImageView)findViewById(R.id.imBoxLeftGlow);
	        boxRightGlow = (ImageView)findViewById(R.id.imBoxRightGlow);
	        imgReward = (ImageView)findViewById(R.id.imgReward);
	        rewardGlow = (ImageView)findViewById(R.id.rewardGlow);
	        title = (ImageView)findViewById(R.id.title);
	        boxCenter = (ImageView)findViewById(R.id.boxCenter);
	        boxLeft = (ImageView)findViewById(R.id.boxLeft);
	        boxRight = (ImageView)findViewById(R.id.boxRight);
	        imgbg = (ImageView)findViewById(R.id.imgBg);
	        btnNo = (ImageView)findViewById(R.id.btnNo);
	        btnYes = (ImageView)findViewById(R.id.btnYes);
	        main1= (RelativeLayout)findViewById(R.id.main1);
	        main2= (RelativeLayout)findViewById(R.id.main2);
	        close= (RelativeLayout)findViewById(R.id.close);
	        // getExtras is dereferenced directly, so the launching intent must carry extras; int
	        // keys that are absent read as 0.
	        Bundle extras = getIntent().getExtras();	        
	        deviceOrientation = extras.getInt("deviceOrientation");
	        animType = extras.getInt("animationType");
	        link = extras.getString("targetLink");
	        sourceImage = extras.getString("sourceURL");
	        appName = extras.getString("appName");
	        if(extras.containsKey("flurryApiKey"))
	        {flurryApiKey=extras.getString("flurryApiKey");}
	        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		    loadingI=(ImageView)findViewById(R.id.loadingI);
		    
		    // Any orientation value other than these two Prividex constants leaves the requested
		    // orientation unchanged.
		    if (deviceOrientation == Prividex.LANDSCAPE)
			{
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if (deviceOrientation == Prividex.PORTRAIT)
			{
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}	
		    new WorkTask().execute(sourceImage);
	    
	 }
	 
	 /**
	  * Loads the reward image off the main thread. doInBackground always returns 1 and onPostExecute
	  * starts the intro, whether or not the image loaded, so a failed download only leaves bitmapFinal null.
	  */
	 class WorkTask extends AsyncTask<String, Integer, Integer> { 
		 	 
		
		 /**
		  * Each URL in args is fetched and decoded in turn, so with several URLs only the last
		  * decoded bitmap survives; the target size is 120x120 pixels. The two caught exception
		  * types are printed and swallowed, and the result is still 1.
		  */
		 protected Integer doInBackground(String... args) {
			 	
		 
			 try {
				 int inWidth = 120;
				 int inHeight = 120;

					for(String url : args)
					{
						InputStream in = (InputStream) new URL(url).getContent();
						bitmapFinal = createScaledBitmapFromStream(in, inWidth, inHeight);  
						in.close();
					    
					}
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		     
		     return 1;
	     }
		 
		 protected void onPostExecute(Integer result) {	
			 // Locks back presses for 2600 ms, which covers the 1000 ms background fade plus the
			 // 1000 ms first-screen intro with 600 ms to spare.
			 isLockedDuringAnim = true;
				CountDownTimer stopTimer = new CountDownTimer(2600, 100) {

					@Override
					public void onTick(long millisUntilFinished) {}

					@Override
					public void onFinish() 
					{
						isLockedDuringAnim = false;
					}
				}.start();	

	        	ViewHelper.setPivotX(imgbg, 0);
	    		ViewHelper.setPivotY(imgbg, 0); 
	    		imgbg.setVisibility(View.VISIBLE);
	    		objAnimator1 = ObjectAnimator.ofFloat(imgbg, "alpha", 0, 1).setDuration(1000);
	    		objAnimator1.start();
	    		// Attaching the listener after start() still works because onAnimationEnd only
	    		// fires a second later on the main thread.
	    		objAnimator1.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						animateFirstScreen();
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
	    		
	        	// Stops and hides the spinner that onWindowFocusChanged started while loading.
	        	loadingI.clearAnimation();
	      	   	loadingI.setVisibility(View.GONE);    
		 }
	 }
	 	     	 
		 /**
		  * Reads the whole stream into a byte array, decodes only the bounds to choose a sample
		  * size, then decodes the pixels. The array grows to twice the needed size whenever a read
		  * would overflow it: the first 1024-byte read into the empty array allocates 2048 bytes,
		  * and a third read that makes copied 3072 allocates 6144. Returns null when any exception
		  * occurs or the data cannot be decoded.
		  */
		 public Bitmap createScaledBitmapFromStream(InputStream is, int inWidth, int inHeight)
		 {
			Bitmap srcBitmap = null;
			int len = 0;
			byte[] buf = new byte[1024];
			byte[] binData = new byte[0];
			int copied = 0;
			try {
				while ((len = is.read(buf)) > -1) {
					// A zero-length read adds nothing, so it is skipped rather than triggering a
					// resize.
					if (len != 0) {
						if (copied + len > binData.length) {
							byte[] b = new byte[(copied + len) * 2];
							System.arraycopy(binData, 0, b, 0, copied);
							binData = b;
						}
						System.arraycopy(buf, 0, binData, copied, len);
						copied += len;
					}
				}
				Options options = new Options();
				// In bounds mode the decoder only fills outWidth and outHeight and returns null,
				// so srcBitmap stays null.
				options.inJustDecodeBounds = true;
				srcBitmap = BitmapFactory.decodeByteArray(binData, 0,
						copied, options);
				options.inSampleSize = calculateInSampleSize(options, inWidth,
						inHeight);
				options.inPurgeable = true;
				options.inInputShareable = true;
				// Bounds mode must be switched off before the second decode, or it would again
				// return no pixels.
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return BitmapFactory.decodeByteArray(binData, 0, copied, options);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return srcBitmap;
		}
		 
		 /**
		  * Picks the larger of the rounded width and height ratios, so the decoded image is at
		  * most about the requested size on both sides. Example: 480x360 against 120x120 gives
		  * ratios 4 and 3, so 4. A 50x50 image gives round(0.42) = 0, which BitmapFactory treats
		  * like 1; other values are rounded down to a power of two by the decoder, so 3 decodes at
		  * 1/2.
		  */
		 public int calculateInSampleSize(BitmapFactory.Options options,
					int reqWidth, int reqHeight) {

				final int height = options.outHeight;
				final int width = options.outWidth;
				int inSampleSize = 1;

				int strech_width = Math.round((float) width / (float) reqWidth);

				int strech_height = Math.round((float) height
						/ (float) reqHeight);
				if (strech_width > strech_height) {
					inSampleSize = strech_width;
				} else {
					inSampleSize = strech_height;
				}
				return inSampleSize;
			}
		 
		 
		  /**
		   * Returns the ratio of source (mWidth, mHeight) to target (Width, Height) along the
		   * shorter source side: height when the source is wider than tall, width otherwise. Both
		   * blocks compute that same formula, so it is the result whenever either side differs and
		   * 1 when both match. Example: 200x100 against 100x50 takes the height branch, 100 / 50 =
		   * 2.
		   */
		  public static float calculate(int mWidth, int mHeight, int Width,int Height)
		  {
			  float mInSampleSize = 1;
	          if (mHeight > Height || mWidth > Width) 
	          {
	              if (mWidth > mHeight)
	              {
	                  mInSampleSize = (float)mHeight / (float)Height;
	              } 
	              else
	              {
	                  mInSampleSize = (float)mWidth / (float)Width;
	              }
	          }
	          
	          if (mHeight < Height || mWidth < Width) 
	          {
	              if (mWidth > mHeight)
	              {
	                  mInSampleSize = (float)mHeight / (float)Height;
	              } 
	              else
	              {
	                  mInSampleSize = (float)mWidth / (float)Width;
	              }
	          }

	          
	          return mInSampleSize;  
		  }
		  
	 
	 /**
	  * Shows the first screen and, over one second, drops the title and centre box in from 400
	  * pixels above while both side boxes slide in from 400 pixels left and tilt by 15 degrees.
	  * Touch on the boxes is enabled only when the title set ends, so no box can be picked
	  * mid-intro.
	  */
	 void animateFirstScreen()
	 {
		 
		 main1.setVisibility(View.VISIBLE); 
		
		 // A fresh set on each call, so the listener added below belongs only to this run.
		 firstScreenTitleSet = new AnimatorSet();
		 firstScreenTitleSet.playTogether(
				 ObjectAnimator.ofFloat(title, "translationY", -400, 0),
				 ObjectAnimator.ofFloat(title, "rotationY", 0, 360));		 
		 firstScreenTitleSet.setDuration(1000).start();	 
		
		 ObjectAnimator.ofFloat(rlBoxLeft, "rotation", 0, 15).setDuration(500).start();
		 ObjectAnimator.ofFloat(rlBoxRight, "rotation", 0, -15).setDuration(500).start();
		 ObjectAnimator.ofFloat(rlBoxCenter, "translationY", -400, 0).setDuration(1000).start();
		 ObjectAnimator.ofFloat(rlBoxLeft, "translationX", -400, 0).setDuration(1000).start();	 
		 ObjectAnimator.ofFloat(rlBoxRight, "translationX", -400, 0).setDuration(1000).start();	 
		 
		  firstScreenTitleSet.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Starts endless idle loops: the title bobs 30 pixels and each glow pulses to
					// 110 percent, reversing every cycle.
					objAnimator1 = ObjectAnimator.ofFloat(title, "translationY", 0, 30);
		    	    objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    	    objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    	    objAnimator1.setDuration(1500);
		    		objAnimator1.start(); 
		    		    		
		    		objAnimator1 = ObjectAnimator.ofFloat(boxCenterGlow, "scaleX", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		objAnimator1 = ObjectAnimator.ofFloat(boxCenterGlow, "scaleY", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		
		    		objAnimator1 = ObjectAnimator.ofFloat(boxLeftGlow, "scaleX", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		objAnimator1 = ObjectAnimator.ofFloat(boxLeftGlow, "scaleY", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		
		    		objAnimator1 = ObjectAnimator.ofFloat(boxRightGlow, "scaleX", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		objAnimator1 = ObjectAnimator.ofFloat(boxRightGlow, "scaleY", 1, 1.1f);
		    		objAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		    		objAnimator1.setRepeatMode(ValueAnimator.REVERSE);
		    		objAnimator1.setDuration(1000);
		    		objAnimator1.start(); 
		    		
		    		// mContext is this activity, so all box taps reach onTouch.
		    		rlBoxCenter.setOnTouchListener((OnTouchListener)mContext);
		    		rlBoxLeft.setOnTouchListener((OnTouchListener)mContext);
		    		rlBoxRight.setOnTouchListener((OnTouchListener)mContext);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			}); 
	}
	 
	/**
	 * Runs when a box is released: constructs a TrackingPixelHelper with the trackingPixel extra,
	 * removes the box listeners so a second box cannot be picked, and swaps screens with a card
	 * flip. main1 fades out in 500 ms and rotates 0 to 180 degrees after a 500 ms delay; main2
	 * fades in and turns from 180 to 360 starting at 500 ms, so its flip ends at the 1000 ms mark.
	 */
	public void animateScreensChangeAndIconOfGame()
	{
		new TrackingPixelHelper(this, getIntent().getExtras().getString("trackingPixel"));
		
	 	rlBoxCenter.setOnTouchListener(null);
		rlBoxLeft.setOnTouchListener(null);
		rlBoxRight.setOnTouchListener(null);
		
		objAnimator1 = ObjectAnimator.ofFloat(main1, "rotationY", 0, 180).setDuration(1000);
		objAnimator1.setStartDelay(500);
		objAnimator1.start();		
		ObjectAnimator.ofFloat(main1, "alpha", 1, 0).setDuration(500).start();
		
		objAnimator2 = ObjectAnimator.ofFloat(main2, "alpha", 0, 1).setDuration(500);
		objAnimator2.setStartDelay(500);
		objAnimator2.start();
		
		objAnimator2 = ObjectAnimator.ofFloat(main2, "rotationY", 180, 360).setDuration(500);
		objAnimator2.setStartDelay(500);
		objAnimator2.start();
		// The listener goes on the rotation animator, the last one assigned to objAnimator2.
		objAnimator2.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) 
			{
				// main2 becomes visible only when its flip starts, which playExitAnimation later
				// checks to decide which screen to fade.
				main2.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The opened box and the buttons become tappable only after the flip ends. If the
				// download failed, imgReward keeps whatever image the layout gave it.
				rlOpenedBox.setOnTouchListener((OnTouchListener)mContext);
				btnNo.setOnTouchListener((OnTouchListener)mContext);
				btnYes.setOnTouchListener((OnTouchListener)mContext);
				if(bitmapFinal != null)
				imgReward.setImageBitmap(bitmapFinal); 
				
				ObjectAnimator.ofFloat(imgReward, "alpha", 0, 1).setDuration(500).start();				
				objAnimator2 = ObjectAnimator.ofFloat(imgReward, "scaleX", 1, 1.2f).setDuration(1000);
				objAnimator2.setRepeatCount(ValueAnimator.INFINITE);
				objAnimator2.setRepeatMode(ValueAnimator.REVERSE);
				objAnimator2.start();
				objAnimator2 = ObjectAnimator.ofFloat(imgReward, "scaleY", 1, 1.2f).setDuration(1000);
				objAnimator2.setRepeatCount(ValueAnimator.INFINITE);
				objAnimator2.setRepeatMode(ValueAnimator.REVERSE);
				objAnimator2.start();
				objAnimator2 = ObjectAnimator.ofFloat(rewardGlow, "scaleX", 1, 1.2f).setDuration(1000);
				objAnimator2.setRepeatCount(ValueAnimator.INFINITE);
				objAnimator2.setRepeatMode(ValueAnimator.REVERSE);
				objAnimator2.start();
				objAnimator2 = ObjectAnimator.ofFloat(rewardGlow, "scaleY", 1, 1.2f).setDuration(1000);
				objAnimator2.setRepeatCount(ValueAnimator.INFINITE);
				objAnimator2.setRepeatMode(ValueAnimator.REVERSE);
				objAnimator2.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	 /**
	  * Fades out the visible screen and the background over 500 ms, then logs closeAdd when Flurry
	  * is on and finishes. Reached from the No button, one second after Yes, and from back when
	  * not locked; the lock stays set until the fade ends.
	  */
	 public void playExitAnimation()
	 {
		    isLockedDuringAnim = true; 
		 	ViewHelper.setPivotX(imgbg, 0);
	    	ViewHelper.setPivotY(imgbg, 0); 
	    	if(main2.getVisibility() == View.VISIBLE)
	    	{
	    		ObjectAnimator.ofFloat(main2, "alpha", 1, 0).setDuration(500).start();
	    	}
	    	else
	    	{
	    		ObjectAnimator.ofFloat(main1, "alpha", 1, 0).setDuration(500).start();
	    	}
	    	objAnimator1 = ObjectAnimator.ofFloat(imgbg, "alpha", 1, 0).setDuration(500);
	    	objAnimator1.start();
	    	objAnimator1.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					isLockedDuringAnim = false;
					if(flurryApiKey != null)
					{
						Map<String, String> flurrylog = new HashMap<String, String>();
						flurrylog.put("addType", "BoxesType");
						flurrylog.put("appName", appName);
						FlurryAgent.logEvent("closeAdd", flurrylog);
					}
					finish();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});  
	 }


	 /**
	  * Gives press feedback by scaling the touched view to 120 percent on down and back to normal
	  * on up; the action itself runs on up. Returning true consumes the event, which keeps
	  * ACTION_UP coming to this listener after ACTION_DOWN.
	  */
	 @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{  
			int id = v.getId();
			if (id == R.id.rlBoxLeft)
			{
					ObjectAnimator.ofFloat(rlBoxLeft, "scaleX", 1, 1.2f).start();			
					ObjectAnimator.ofFloat(rlBoxLeft, "scaleY", 1, 1.2f).start();
			}
			else if (id == R.id.rlBoxRight)
			{
					ObjectAnimator.ofFloat(rlBoxRight, "scaleX", 1, 1.2f).start();			
					ObjectAnimator.ofFloat(rlBoxRight, "scaleY", 1, 1.2f).start();
			}
			else if (id == R.id.rlBoxCenter)
			{
					ObjectAnimator.ofFloat(rlBoxCenter, "scaleX", 1, 1.2f).start();			
					ObjectAnimator.ofFloat(rlBoxCenter, "scaleY", 1, 1.2f).start();
			}
			else if (id == R.id.btnNo)
			{
					ObjectAnimator.ofFloat(btnNo, "scaleX", 1, 1.2f).start();			
					ObjectAnimator.ofFloat(btnNo, "scaleY", 1, 1.2f).start();
			}
			else if (id == R.id.btnYes)
			{
					ObjectAnimator.ofFloat(btnYes, "scaleX", 1, 1.2f).start();			
					ObjectAnimator.ofFloat(btnYes, "scaleY", 1, 1.2f).start();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			int id = v.getId();
			if (id == R.id.rlBoxLeft)
			{
					ObjectAnimator.ofFloat(rlBoxLeft, "scaleX", 1.2f, 1).start();			
					ObjectAnimator.ofFloat(rlBoxLeft, "scaleY", 1.2f, 1).start();
					animateScreensChangeAndIconOfGame();
			}
			else if (id == R.id.rlBoxCenter)
			{
					ObjectAnimator.ofFloat(rlBoxCenter, "scaleX", 1.2f, 1).start();			
					ObjectAnimator.ofFloat(rlBoxCenter, "scaleY", 1.2f, 1).start();
					animateScreensChangeAndIconOfGame();
			}
			else if (id == R.id.rlBoxRight)
			{
					ObjectAnimator.ofFloat(rlBoxRight, "scaleX", 1.2f, 1).start();			
					ObjectAnimator.ofFloat(rlBoxRight, "scaleY", 1.2f, 1).start();
					animateScreensChangeAndIconOfGame();
			}
			else if (id == R.id.btnNo)
			{
					ObjectAnimator.ofFloat(btnNo, "scaleX", 1.2f, 1).start();			
					ObjectAnimator.ofFloat(btnNo, "scaleY", 1.2f, 1).start();
					playExitAnimation();
			}
			else if (id == R.id.btnYes)
			{
					ObjectAnimator.ofFloat(btnYes, "scaleX", 1.2f, 1).start();			
					ObjectAnimator.ofFloat(btnYes, "scaleY", 1.2f, 1).start(); 
					if(flurryApiKey != null)
					{
						Map<String, String> flurrylog = new HashMap<String, String>();
						flurrylog.put("addType", "BoxesType");
						flurrylog.put("appName", appName);
						FlurryAgent.logEvent("clickOnAdd", flurrylog);
					}
					// Opens link with whatever app handles ACTION_VIEW, then plays the exit
					// animation one second later.
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
					
					CountDownTimer yesTimer = new CountDownTimer(1000, 100) {

						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() 
						{
							playExitAnimation();							
						}
					}.start();	 
			}
			else if (id == R.id.rlOpenedBox)
			{
					// The opened box has no press scaling; it logs a click, opens the link and
					// after one second logs closeAdd and finishes without the exit fade.
					if(flurryApiKey != null)
					{
						Map<String, String> flurrylog = new HashMap<String, String>();
						flurrylog.put("addType", "BoxesType");
						flurrylog.put("appName", appName);
						FlurryAgent.logEvent("clickOnAdd", flurrylog);
					}
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
					CountDownTimer openTimer = new CountDownTimer(1000, 100) {

						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() 
						{
							if(flurryApiKey != null)
							{
								Map<String, String> flurrylog = new HashMap<String, String>();
								flurrylog.put("addType", "BoxesType");
								flurrylog.put("appName", appName);
								FlurryAgent.logEvent("closeAdd", flurrylog);
							}
							finish();
						}
					}.start();
			}
		}
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so back closes only through the exit animation and is ignored while
		// locked.
		if(!isLockedDuringAnim)
		{
			playExitAnimation();
		}
	}
	 
	 @Override
	    protected void onStop()
	    {
	        super.onStop();
	        // Ends the viewAdd timed event that onStart began with timed=true, then the session.
	        if(flurryApiKey != null)
			{
		        FlurryAgent.endTimedEvent("viewAdd");
		        FlurryAgent.onEndSession(this);
			}
	        
	        // The bitmap is recycled only when finishing, since a plain stop can be followed by
	        // onStart with the second screen still showing it.
	        if(isFinishing())
	        {
	        	if (bitmapFinal != null) {
	       		  bitmapFinal.recycle();
	       		  bitmapFinal=null;
	        	}
	       		System.gc();
	        }

	    }
	    
	 public void onWindowFocusChanged (boolean hasFocus)
	 {
		 // The spinner starts only once the window has focus and only while loading is still
		 // showing; onPostExecute clears it.
		 if(hasFocus)
			 if(loadingI.getVisibility() == View.VISIBLE)
			 {
				 loadingI.startAnimation(loadingAnim);
			 } 
		 super.onWindowFocusChanged(hasFocus);
	 }
	 
	 @Override
	    protected void onStart()
	    {
		 	// Opens a Flurry session and a timed viewAdd event on each start; onStop closes both,
		 	// so they pair up for each visible period.
		 	if(flurryApiKey != null)
			{
			    FlurryAgent.onStartSession(this, flurryApiKey);
			    FlurryAgent.onPageView();
			    
			    Map<String, String> flurrylog = new HashMap<String, String>();
				flurrylog.put("addType", "BoxesType");
				flurrylog.put("appName", appName);
			    FlurryAgent.logEvent("viewAdd", flurrylog, true);
			}
	        super.onStart();
	    }
}
