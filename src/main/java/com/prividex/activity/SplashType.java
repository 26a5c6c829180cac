/*
 * Shows a full-screen image ad. onCreate reads the image URL, click target, animation type,
 * orientation and an optional Flurry key from the intent extras, and WorkTask then downloads and
 * decodes the image off the main thread. On success, onPostExecute scales the bitmap to fit the
 * screen, shows it and plays the enter animation; on failure the activity finishes. A touch on the
 * main layout opens targetLink and finishes, while the close button or back plays the exit
 * animation and finishes about a second later.
 */
package com.prividex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.prividex.Prividex;
import com.prividex.R;
import com.prividex.helper.TrackingPixelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SplashType extends Activity {

	/**
	 * Holds the downloaded image, which onPostExecute replaces with its scaled copy. It is null
	 * until then or if the download failed, and null again after onStop recycles it while
	 * finishing.
	 */
	Bitmap bm;

	Bundle receiveBundle;

	ImageView imageToShow;

	RelativeLayout adHolder;
	/**
	 * True while an enter animation runs (the 1.1 s timer) or while an exit via back is pending;
	 * onBackPressed ignores presses while it is set.
	 */
	boolean isLockedDuringAnim = false;

	/**
	 * Last view animation built by playExitAnimation; its listener hides adHolder when it ends.
	 */
	Animation animation;
	/**
	 * Animation code from the extras: 11 flip-and-fade, 12 vertical scale, 13 horizontal slide, 14
	 * slide resource. Other values animate nothing, but the close paths still finish.
	 */
	int animType;

	RelativeLayout close;
	RelativeLayout main;

	/**
	 * Set in onPostExecute only after a successful download; playExitAnimation does nothing while
	 * it is null.
	 */
	DisplayMetrics metrics;
	Context mContext = this;

	Animation loadingAnim;
	ImageView loadingI;

	int deviceOrientation;
	String sourceURL;
	String targetLink;
	/**
	 * Stays null when the extras lack the key, which turns off every Flurry call in this class.
	 */
	String flurryApiKey;
	String appName;

	/**
	 * Animates only after a successful load, because bm and metrics are both set in onPostExecute.
	 * Before that, a close or back press finishes without any animation.
	 */
	public void playExitAnimation(int choosenAnimation) {
		if (bm != null) {
			if (metrics != null) {
				AnimatorSet set = new AnimatorSet();
				switch (choosenAnimation) {
				// Reverses the case-11 enter flip while fading to transparent, so the view stays
				// hidden once the set ends.
				case 11: {
					set = new AnimatorSet();
					ObjectAnimator objAnim1 = ObjectAnimator.ofFloat(adHolder, "rotationY", 360, 0).setDuration(1000);
					ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(adHolder, "alpha", 1.0f, 0.0f).setDuration(1000);
					set.playTogether(objAnim1, objAnim2);
					set.start();
				}
					break;
				case 12:
					// Collapses the height from full to zero, mirroring the case-12 enter
					// animation that grows it.
					animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
					animation.setDuration(700);
					adHolder.startAnimation(animation);
					break;
				case 13:
					// Slides the ad one full screen width to the right, e.g. 1080 px on a
					// 1080-px-wide display.
					animation = new TranslateAnimation(0, metrics.widthPixels, 0, 0);
					animation.setDuration(700);
					adHolder.startAnimation(animation);
					break;
				case 14:
					animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
					adHolder.startAnimation(animation);
					break;
				}
				if (set != null) {
					final Animator.AnimatorListener allListener = new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					};
					set.addListener(allListener);
				}
				// Non-null after cases 12-14. View animations do not keep their end transform, so
				// the listener hides adHolder to keep it from snapping back before the finish
				// timer fires.
				if (animation != null) {
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							adHolder.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
		
	}

	public void playEnterAnimation(int choosenAnimation) {

		// Stops and removes the loading spinner, so onWindowFocusChanged no longer restarts it.
		loadingI.clearAnimation();
		loadingI.setVisibility(View.GONE);

		isLockedDuringAnim = true;
		// Blocks back presses for 1.1 s, just past the 1000 ms case-11 animation and the 700 ms
		// view animations, so an exit cannot overlap the entrance.
		final CountDownTimer timer = new CountDownTimer(1100, 100) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {
				isLockedDuringAnim = false;
			}
		}.start();

		AnimatorSet set = new AnimatorSet();
		switch (choosenAnimation) {
		case 11:
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(adHolder, "rotationY", 0, 360).setDuration(1000);
			ObjectAnimator objAnimFadeIn = ObjectAnimator.ofFloat(adHolder, "alpha", 0.0f, 1.0f).setDuration(1000);
			set.playTogether(objAnim, objAnimFadeIn);
			set.start();
			break;
		case 12: {
			Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			animation.setDuration(700);
			adHolder.startAnimation(animation);
			break;
		}
		case 13: {
			// Starts half a screen width to the right and slides into place; metrics is already
			// set because this runs from onPostExecute.
			Animation animation = new TranslateAnimation(metrics.widthPixels / 2, 0, 0, 0);
			animation.setDuration(700);
			adHolder.startAnimation(animation);
			break;
		}
		case 14: {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
			adHolder.startAnimation(animation);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen window settings are applied before setContentView, which
		// requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cms_splash_type);
		imageToShow = (ImageView) findViewById(R.id.imageView1);
		close = (RelativeLayout) findViewById(R.id.close);
		adHolder = (RelativeLayout) findViewById(R.id.adHolder);
		main = (RelativeLayout) findViewById(R.id.main);
		loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);

		// read passed data from the intent extras
		deviceOrientation = getIntent().getExtras().getInt("deviceOrientation");
		animType = getIntent().getExtras().getInt("animationType");
		sourceURL = getIntent().getExtras().getString("sourceURL");
		targetLink = getIntent().getExtras().getString("targetLink");
		if (getIntent().getExtras().containsKey("flurryApiKey") == true) {
			flurryApiKey = getIntent().getExtras().getString("flurryApiKey");
		}
		appName = getIntent().getExtras().getString("appName");

		// Any other orientation value leaves the activity's orientation unchanged.
		if (deviceOrientation == Prividex.LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (deviceOrientation == Prividex.PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		loadingI = (ImageView) findViewById(R.id.loadingI);

		// The exit animation runs first, and the 1 s timer lets it play out before the close event
		// is logged and the activity finishes. Unlike back, this path does not check
		// isLockedDuringAnim.
		close.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				
				playExitAnimation(animType);
				
				CountDownTimer t = new CountDownTimer(1000, 100) {
					@Override
					public void onTick(long l) {

					}
					@Override
					public void onFinish() {
						if (flurryApiKey != null) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("addType", "SplashType");
							params.put("appName", appName);
							FlurryAgent.logEvent("closeAdd", params);
						}
						finish();
					}
				}.start();

			}
		});

		// Downloads the image in the background; everything shown after the loading spinner
		// depends on its onPostExecute.
		new WorkTask().execute();
		
		new TrackingPixelHelper(this, getIntent().getExtras().getString("trackingPixel"));

		// Returning true consumes every event, including the down, so the matching up reaches this
		// listener. Only ACTION_UP opens the link, so a tap fires once.
		main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (flurryApiKey != null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("addType", "SplashType");
						params.put("appName", appName);
						FlurryAgent.logEvent("clickOnAdd", params);
					}
					// Opens targetLink, as read from the extras, in whatever app handles an
					// ACTION_VIEW for that URI.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));
					startActivity(browserIntent);
					finish();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Returns the divisor that fits the image inside the requested box: the larger of the two
	 * sides' ratios. The second test runs after the first and overrides it whenever either side is
	 * smaller than requested, with the same ratio. Example: 2000x1000 into 950x550 gives
	 * 2000/950 ≈ 2.11.
	 */
	public static float calculate(int realImageWidth, int realImageHeight, int requestedWidth, int requestedHeight) {
		// Stays 1 only when both sides exactly match the request. When one side is larger and the
		// other smaller, both tests pick the same larger ratio, so the result is unchanged.
		float inSampleSize = 1;

		if (realImageHeight > requestedHeight || realImageWidth > requestedWidth) {

			if ((float) realImageHeight / requestedHeight > (float) realImageWidth / requestedWidth) {
				inSampleSize = (float) realImageHeight / requestedHeight;
			} else {
				inSampleSize = (float) realImageWidth / requestedWidth;
			}
		}

		// Example: 400x300 into 950x550 skips the first test. Here 300/550 ≈ 0.545 beats 400/950 ≈
		// 0.421, so 0.545 is returned, and the caller's 1/scale enlarges the image about 1.83
		// times.
		if (realImageHeight < requestedHeight || realImageWidth < requestedWidth) {

			if ((float) realImageHeight / requestedHeight > (float) realImageWidth / requestedWidth) {
				inSampleSize = (float) realImageHeight / requestedHeight;
			} else {
				inSampleSize = (float) realImageWidth / requestedWidth;
			}

		}
		return inSampleSize;
	}

	/**
	 * Fetches sourceURL on a background thread and writes bm. The returned value is ignored;
	 * onPostExecute checks bm instead.
	 */
	class WorkTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... args) {
			try {
				// Network errors are only printed, and an undecodable stream gives null from
				// decodeStream. Either way bm stays null and onPostExecute finishes the activity.
				InputStream in = (InputStream) new URL(sourceURL).getContent();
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
			if (bm != null) {

				metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Fits the image within the screen less 50 px each way, e.g. 1080x1920 gives a
				// 1030x1870 box.
				float scale = calculate(bm.getWidth(), bm.getHeight(), metrics.widthPixels - 50, metrics.heightPixels - 50);

				// calculate returns a divisor, so its inverse is the matrix scale: 2.0 becomes
				// 0.5.
				scale = 1 / scale;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				// Replaces bm with the scaled copy, with filtering on for smoother resampling.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

				imageToShow.setImageBitmap(bm);
				// The close button gets its image only once the ad is ready.
				close.setBackgroundResource(R.drawable.cms_x);
				playEnterAnimation(animType);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Sets the lock itself so repeated presses during the 1.1 s exit are ignored; the timer
		// clears it and then finishes.
		if (isLockedDuringAnim == false) {
			isLockedDuringAnim = true;
			playExitAnimation(animType);
			final CountDownTimer timer = new CountDownTimer(1100, 100) {
				@Override
				public void onTick(long l) {
				}
				@Override
				public void onFinish() {
					isLockedDuringAnim = false;
					if (flurryApiKey != null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("addType", "SplashType");
						params.put("appName", appName);
						FlurryAgent.logEvent("closeAdd", params);
					}
					finish();
				}
			}.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onStart to end the timed viewAdd event and the session, only when a key was
		// given.
		if (flurryApiKey != null) {
			FlurryAgent.endTimedEvent("viewAdd");
			FlurryAgent.onEndSession(this);
		}
		// Recycles the bitmap only when leaving for good, so a stop without finishing keeps the
		// image for the return.
		if (isFinishing()) {
			if (bm != null) {
				bm.recycle();
				bm = null;
			}
			System.gc();
		}
	}

	// restart the loading animation whenever the window regains focus
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (hasFocus) {
			// Once playEnterAnimation sets the spinner GONE, focus changes no longer restart it.
			if (loadingI.getVisibility() == View.VISIBLE) {
				loadingI.startAnimation(loadingAnim);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStart() {
		// The third argument true makes viewAdd a timed event, which endTimedEvent closes in
		// onStop.
		if (flurryApiKey != null) {
			FlurryAgent.onStartSession(this, flurryApiKey);
			FlurryAgent.onPageView();
			Map<String, String> params = new HashMap<String, String>();
			params.put("addType", "SplashType");
			params.put("appName", appName);
			FlurryAgent.logEvent("viewAdd", params, true);
		}
		super.onStart();
	}
}
