/*
 * Shows a full-screen ad whose picture is downloaded from the URL in the launching intent, cut
 * into pieces, animated together, and tapped through to a target link. onCreate reads the extras,
 * measures the screen and starts WorkTask; its onPostExecute scales the bitmap, splits it into
 * four quadrants (types 21 and 22) or two masked halves (any other type), then calls
 * animateGetRewardText. That method staggers three text views and after 2000 ms calls
 * playEnterAnimation, which flashes the background and calls mergeIconAnimation1 to slide the
 * pieces together and fade in the buttons. The shared flag isLockedDuringAnim blocks back and the
 * decline button until the merge ends; either one then runs playExitAnimation and finishes 1500 ms
 * later. Flurry events are logged only when a flurryApiKey extra was supplied.
 */
package com.prividex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.prividex.Prividex;
import com.prividex.R;
import com.prividex.helper.TrackingPixelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own OnTouchListener so the two buttons can share one handler, attached only
 * after the buttons have faded in.
 */
public class SplitType extends Activity implements OnTouchListener {
	
	/**
	 * Gate for onBackPressed and the decline button: set true in onCreate and at the start of each
	 * text and exit sequence, and cleared only by the end listener that fadeInGetFreeAppButtons
	 * puts on moveAnim, so presses during any animation are ignored.
	 */
	boolean isLockedDuringAnim = false;
	
	public RelativeLayout rlMain,adHolder;
	ImageView imageToShow1, imageToShow2, imageToShow3, imageToShow4;
	/**
	 * Starts as an empty list so the recycle loop in onStop runs harmlessly for mask types; for
	 * types 21 and 22 it is replaced by the four quadrants in top-left, top-right, bottom-left,
	 * bottom-right order.
	 */
	ArrayList<Bitmap> listOfPieces;
	/**
	 * flurryApiKey stays null unless the intent carries it, and every analytics call in this class
	 * checks it first.
	 */
	String appName, flurryApiKey;
	
	ImageView btnFreeApp, btnNoFreeApp;
	
	/*Animations*/
	ObjectAnimator scaleAnim, rotateAnim, blinkScale1, blinkScale2, blinkAlfa, moveAnim;	
	TextView txtGot, txtYou, txtFreeApp, txtGet;
	ImageView txtGetYourShadow;
	RelativeLayout rlGotFreeApp, rlGetFreeAppButtons;

	int animType;
	ImageView loadingI;
	
	/**
	 * Kept as a Context but cast back to OnTouchListener in fadeInGetFreeAppButtons, which works
	 * because it holds this activity.
	 */
	Context mContext = this;
	Animation loadingAnim, animation;
	/* Moving images*/ 
	ImageView partTop, partBottom;
	/**
	 * targetLink is opened with ACTION_VIEW on a tap; sourceURL is the image WorkTask downloads.
	 */
	String targetLink, sourceURL;
	
	/**
	 * Written on the background thread in WorkTask.doInBackground and read on the main thread from
	 * onPostExecute onward; makeMaskImage uses its size as the target size for both halves.
	 */
	Bitmap bm;
	/**
	 * Set once in onCreate from the physical diagonal and used by onPostExecute to pick how much
	 * margin to leave around the picture.
	 */
	ScreenSize ssize;
	int deviceOrientation;

	DisplayMetrics metrics;
	Bundle b;
	
	/**
	 * Runs the reward text intro and then hands off to the picture animation; it is the only
	 * caller of playEnterAnimation.
	 */
	void animateGetRewardText(){
		//////////////START ANIMATION OF TEXT
		
		isLockedDuringAnim = true;
		
		// Each text view wobbles between -5 and 5 degrees for 500 ms per sweep, reversing forever,
		// while it grows horizontally from zero width over 300 ms.
		txtYou.setVisibility(View.VISIBLE);
		  rotateAnim = ObjectAnimator.ofFloat(txtYou, "rotation",
		    -5f, 0f, 5f
		  ).setDuration(500);
		  rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);    
		  rotateAnim.setRepeatMode(ObjectAnimator.REVERSE);
		  rotateAnim.start();

		  scaleAnim =  ObjectAnimator.ofFloat(txtYou, "scaleX", 0f, 1f ).setDuration(300);
		  scaleAnim.start();
		  
		  // The second and third views are made visible by timers at 400 ms and 700 ms, while
		  // their own animations are delayed 300 ms and 600 ms, so each word appears roughly as
		  // its growth starts, one after another.
		  CountDownTimer countDownTimer = new CountDownTimer(400, 100) {
		       public void onTick(long millisUntilFinished) {}
		       public void onFinish() { 
		    	   txtGot.setVisibility(View.VISIBLE);
		       }
		    };
		    countDownTimer.start();
			  // rotateAnim and scaleAnim are overwritten for each view, so the fields keep only
			  // the last animator; the earlier ones keep running on their own because an infinite
			  // repeat is never cancelled here.
			  rotateAnim = ObjectAnimator.ofFloat(txtGot, "rotation",
					    -5f, 0f, 5f
					  ).setDuration(500);
			  rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);    
			  rotateAnim.setRepeatMode(ObjectAnimator.REVERSE);
			  rotateAnim.setStartDelay(300);
			  rotateAnim.start();

			  scaleAnim =  ObjectAnimator.ofFloat(txtGot, "scaleX", 0f, 1f ).setDuration(300);
			  scaleAnim.setStartDelay(300);
			  scaleAnim.start();
			  
			  CountDownTimer countDownTimer2 = new CountDownTimer(700, 100) {
			       public void onTick(long millisUntilFinished) {}
			       public void onFinish() { 
			    	   txtFreeApp.setVisibility(View.VISIBLE);
			       }
			    };
			    countDownTimer2.start();
				  rotateAnim = ObjectAnimator.ofFloat(txtFreeApp, "rotation",
						    -5f, 0f, 5f
						  ).setDuration(500);
				  rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);    
				  rotateAnim.setRepeatMode(ObjectAnimator.REVERSE);
				  rotateAnim.setStartDelay(600);
				  rotateAnim.start();

				  scaleAnim =  ObjectAnimator.ofFloat(txtFreeApp, "scaleX", 0f, 1f ).setDuration(300);
				  scaleAnim.setStartDelay(600);
				  scaleAnim.start(); 
				  
				  // 2000 ms after the text starts, the picture sequence begins with the type
				  // chosen by the intent extra.
				  CountDownTimer countDownTimer3 = new CountDownTimer(2000, 500) {
				       public void onTick(long millisUntilFinished) {}
				       public void onFinish() { 
				    	    playEnterAnimation(animType);
				       }
				    };
				    countDownTimer3.start(); 
		////////// END OF ANIMATION OF TEXT
	}
	
	/**
	 * Plays the reverse of the enter animation for the given type. Callers finish the activity
	 * 1500 ms later, once the longest path here has run: 500 ms delay plus 1000 ms for types 21
	 * and 22.
	 */
	public void playExitAnimation(int animType){
		// Locks input at once so a second back press or decline tap cannot start another exit
		// while this one runs.
		isLockedDuringAnim = true;
		
		switch (animType) {
		/*MERGE TYPE OF ANIMATIONS*/
		case 21:{
			// All four quarter views are shown so each starts the flight from its merged position.
			imageToShow1.setVisibility(View.VISIBLE);
			imageToShow2.setVisibility(View.VISIBLE);
			imageToShow3.setVisibility(View.VISIBLE);
			imageToShow4.setVisibility(View.VISIBLE);
			
			// Types 21 fly the quarters diagonally outward: each first nudges 15 px inward, then
			// travels 400 px out; the bottom pair starts 500 ms after the top pair.
			ObjectAnimator.ofFloat(imageToShow1, "translationX", 0,15,-400).setDuration(1000).start();
			ObjectAnimator.ofFloat(imageToShow1, "translationY", 0,15,-400).setDuration(1000).start();
			
			ObjectAnimator.ofFloat(imageToShow2, "translationX", 0,-15,400).setDuration(1000).start();
			ObjectAnimator.ofFloat(imageToShow2, "translationY", 0,15,-400).setDuration(1000).start();
			
			moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationX", 0,15,-400).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationY", 0,-15,400).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			
			moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationX", 0,-15,400).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationY", 0,-15,400).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			
		    // This listener sits on the last animator assigned, the bottom-right vertical move,
		    // and only repeats the visibility already set above.
		    moveAnim.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					imageToShow3.setVisibility(View.VISIBLE);
					imageToShow4.setVisibility(View.VISIBLE);	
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
			});
			
			//AlphaAnimation
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rlGetFreeAppButtons, "alpha", 1f,0f).setDuration(1000);
			alphaAnim.start();
			alphaAnim.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					rlGetFreeAppButtons.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
					
				}
			});	
			
		break;
		}
		case 22:{
			// Type 22 moves the quarters only horizontally, with a 50 px inward nudge before
			// travelling 1000 px outward; again the bottom pair is delayed 500 ms.
			imageToShow1.setVisibility(View.VISIBLE);
			imageToShow2.setVisibility(View.VISIBLE);
			imageToShow3.setVisibility(View.VISIBLE);
			imageToShow4.setVisibility(View.VISIBLE); 
			
			ObjectAnimator.ofFloat(imageToShow1, "translationX", 0,50,-1000).setDuration(1000).start();
			ObjectAnimator.ofFloat(imageToShow2, "translationX", 0,-50,1000).setDuration(1000).start();
			
			moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationX", 0,50,-1000).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationX", 0,-50,1000).setDuration(1000);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			
		    moveAnim.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					imageToShow3.setVisibility(View.VISIBLE);
					imageToShow4.setVisibility(View.VISIBLE);	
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
			});
			
			
			
			//AlphaAnimation
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rlGetFreeAppButtons, "alpha", 1f,0f).setDuration(1000);
			alphaAnim.start();
			alphaAnim.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					rlGetFreeAppButtons.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
					
				}
			});	
			
			
			
			
			
			break;
		}
		case 23:{
			// Type 23 animates the two masked halves rather than the quarter views: partBottom
			// slides up and left by the holder size, partTop slides down and right, both over 500
			// ms.
			imageToShow1.setVisibility(View.VISIBLE);
			imageToShow2.setVisibility(View.VISIBLE);
			imageToShow3.setVisibility(View.VISIBLE);
			imageToShow4.setVisibility(View.VISIBLE);

			ObjectAnimator.ofFloat(partBottom, "translationX", 0,-adHolder.getWidth()).setDuration(500).start();
			ObjectAnimator.ofFloat(partBottom, "translationY", 0,-adHolder.getHeight()).setDuration(500).start();
			
			moveAnim = ObjectAnimator.ofFloat(partTop, "translationX", 0,adHolder.getWidth()).setDuration(500);
			moveAnim.start();
			// The holder is laid out square in onPostExecute, so using its width for the vertical
			// distance gives the same value as its height.
			ObjectAnimator.ofFloat(partTop, "translationY", 0,adHolder.getWidth()).setDuration(500).start();
						          
		    moveAnim.addListener(new AnimatorListener() {								
				@Override public void onAnimationStart(Animator animation) { imageToShow3.setVisibility(View.VISIBLE); imageToShow4.setVisibility(View.VISIBLE); }
				@Override public void onAnimationRepeat(Animator animation) {							
				}				
				@Override public void onAnimationEnd(Animator animation) {							
				}				
				@Override public void onAnimationCancel(Animator animation) {							
				}
			});
		    
		    //AlphaAnimation
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rlGetFreeAppButtons, "alpha", 1f,0f).setDuration(500);
			alphaAnim.start();
			alphaAnim.addListener(new AnimatorListener() {		
				@Override public void onAnimationStart(Animator animation) { }				
				@Override public void onAnimationRepeat(Animator animation) {}				
				@Override public void onAnimationEnd(Animator animation) { rlGetFreeAppButtons.setVisibility(View.INVISIBLE); }				
				@Override public void onAnimationCancel(Animator animation) {} });		
			
break;
}
case 24:{
	// Type 24 mirrors type 23 vertically: partBottom goes down and left, partTop up and right.
	imageToShow1.setVisibility(View.VISIBLE);
	imageToShow2.setVisibility(View.VISIBLE);
	imageToShow3.setVisibility(View.VISIBLE);
	imageToShow4.setVisibility(View.VISIBLE);
	
	
	ObjectAnimator.ofFloat(partBottom, "translationX", 0,-adHolder.getWidth()).setDuration(500).start();
	ObjectAnimator.ofFloat(partBottom, "translationY", 0,adHolder.getHeight()).setDuration(500).start();
	
	moveAnim = ObjectAnimator.ofFloat(partTop, "translationX", 0,adHolder.getWidth()).setDuration(500);
	moveAnim.start();
	ObjectAnimator.ofFloat(partTop, "translationY", 0,-adHolder.getWidth()).setDuration(500).start();
	
    moveAnim.addListener(new AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
			imageToShow3.setVisibility(View.VISIBLE);
			imageToShow4.setVisibility(View.VISIBLE);			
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
	});    
    
    //AlphaAnimation
	ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rlGetFreeAppButtons, "alpha", 1f,0f).setDuration(500);
	alphaAnim.start();
	alphaAnim.addListener(new AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
			
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			rlGetFreeAppButtons.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}
	});	

	
break;
}
default:
	break;
}
	}
	
	/**
	 * Fades the button bar in over 500 ms and then enables touch on the buttons, so they cannot be
	 * pressed before they are fully shown.
	 */
	void fadeInGetFreeAppButtons(){
		rlGetFreeAppButtons.setVisibility(View.VISIBLE);
		
		//AlphaAnimation
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rlGetFreeAppButtons, "alpha", 0f,1f).setDuration(500);
		alphaAnim.start();
		alphaAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listeners are attached in onAnimationEnd rather than up front, which is what
				// keeps taps from reaching onTouch during the fade.
				btnFreeApp.setOnTouchListener((OnTouchListener) mContext);
				btnNoFreeApp.setOnTouchListener((OnTouchListener) mContext);
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});	
		
		// Relies on mergeIconAnimation1 having just assigned moveAnim; its start makes the hidden
		// lower quarters visible, and its end is the only place that clears isLockedDuringAnim
		// after the intro.
		moveAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				imageToShow3.setVisibility(View.VISIBLE);
				imageToShow4.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				isLockedDuringAnim = false;
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	}
	
	/**
	 * Slides the pieces from offset positions back to zero translation and then fades in the
	 * buttons; the lock clears when the last moveAnim assigned in the chosen case ends.
	 */
	void mergeIconAnimation1(int animType){
		
		switch (animType) {
		/*MERGE TYPE OF ANIMATIONS*/
		case 21:{
			// The lower quarters stay invisible until their delayed moves start, so they do not
			// sit at their offset position for the first 500 ms.
			imageToShow1.setVisibility(View.VISIBLE);
			imageToShow2.setVisibility(View.VISIBLE);
			imageToShow3.setVisibility(View.INVISIBLE);
			imageToShow4.setVisibility(View.INVISIBLE);
			
			adHolder.setVisibility(View.VISIBLE);
					
			// Each path goes from 100 px off, past the target by 15 px, back to 0, giving a small
			// bounce; the top pair runs first and the bottom pair after a 500 ms delay, so the
			// lock clears at about 1000 ms.
			ObjectAnimator.ofFloat(imageToShow1, "translationX", -100f, 15f,0f).setDuration(500).start();
			ObjectAnimator.ofFloat(imageToShow1, "translationY", -100f, 15f,0f).setDuration(500).start();
			
			ObjectAnimator.ofFloat(imageToShow2, "translationX", 100f,-15f,0f).setDuration(500).start();
			ObjectAnimator.ofFloat(imageToShow2, "translationY", -100f, 15f,0f).setDuration(500).start();
			
			moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationX", -100f, 15f,0f).setDuration(500);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationY", 100f,-15f,0f).setDuration(500);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			
			moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationX", 100f,-15f,0f).setDuration(500);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationY", 100f,-15f,0f).setDuration(500);
			moveAnim.setStartDelay(500);
			moveAnim.start();
			
			fadeInGetFreeAppButtons();
			break;
			}
			case 22:{		
				
				adHolder.setVisibility(View.VISIBLE);
				
				imageToShow1.setVisibility(View.VISIBLE);
				imageToShow2.setVisibility(View.VISIBLE);
				imageToShow3.setVisibility(View.INVISIBLE);
				imageToShow4.setVisibility(View.INVISIBLE);
			
				// Type 22 slides only horizontally with a 30 px overshoot over 1000 ms; the
				// delayed pair ends at 1500 ms, which is when the lock clears.
				ObjectAnimator.ofFloat(imageToShow1, "translationX", -100f, 30f,0f).setDuration(1000).start();
				ObjectAnimator.ofFloat(imageToShow2, "translationX", 100f,-30f,0f).setDuration(1000).start();
				
				moveAnim = ObjectAnimator.ofFloat(imageToShow3, "translationX", -100f, 30f,0f).setDuration(1000);
				moveAnim.setStartDelay(500);
				moveAnim.start();
				moveAnim = ObjectAnimator.ofFloat(imageToShow4, "translationX", 100f,-30f,0f).setDuration(1000);
				moveAnim.setStartDelay(500);
				moveAnim.start();
				
				fadeInGetFreeAppButtons();
				break;
				}
			
			case 23:{
				adHolder.setVisibility(View.VISIBLE);
				partBottom.setVisibility(View.VISIBLE);
				partTop.setVisibility(View.VISIBLE);
				
				// The halves start one holder width away on opposite diagonals and meet at zero in
				// 500 ms; moveAnim is the partTop horizontal move, so its end clears the lock.
				ObjectAnimator.ofFloat(partBottom, "translationX", -adHolder.getWidth(),0f).setDuration(500).start();
				ObjectAnimator.ofFloat(partBottom, "translationY", -adHolder.getWidth(),0f).setDuration(500).start();
				moveAnim = ObjectAnimator.ofFloat(partTop, "translationX", adHolder.getWidth(),0f,0f).setDuration(500);
				moveAnim.start();

				ObjectAnimator.ofFloat(partTop, "translationY", adHolder.getWidth(),0f).setDuration(500).start();
										
				fadeInGetFreeAppButtons();
				break;
				}
			case 24:{
				adHolder.setVisibility(View.VISIBLE);
				partBottom.setVisibility(View.VISIBLE);
				partTop.setVisibility(View.VISIBLE);
				
				// Type 24 starts partBottom from the right and partTop from the left, the mirror
				// of type 23, with the same 500 ms timing.
				ObjectAnimator.ofFloat(partBottom, "translationX", adHolder.getWidth(),0f).setDuration(500).start();
				ObjectAnimator.ofFloat(partBottom, "translationY", -adHolder.getWidth(),0f).setDuration(500).start();
				moveAnim = ObjectAnimator.ofFloat(partTop, "translationX", -adHolder.getWidth(),0f,0f).setDuration(500);
				moveAnim.start();

				ObjectAnimator.ofFloat(partTop, "translationY", adHolder.getWidth(),0f).setDuration(500).start();
										
				fadeInGetFreeAppButtons();
				break;
				}default:{
					break;
				}
		}
		
	}
	
	/**
	 * Swaps the text panel for the picture panel with a 400 ms cross-fade, flashes the background,
	 * and starts the merge.
	 */
	public void playEnterAnimation(int animType){
		
		ObjectAnimator.ofFloat(rlGotFreeApp, "alpha", 1f, 0f).setDuration(400).start();
		
		rlMain.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(rlMain, "alpha", 0f, 1f).setDuration(400).start();
		
		// The quarter views are hidden first so mergeIconAnimation1 can reveal them in its own
		// order.
		imageToShow1.setVisibility(View.INVISIBLE);
		imageToShow2.setVisibility(View.INVISIBLE);
		imageToShow3.setVisibility(View.INVISIBLE);
		imageToShow4.setVisibility(View.INVISIBLE);	
		
		ObjectAnimator.ofInt(findViewById(R.id.rlHolder), "backgroundColor", 0xFF399C84, 0xFFFFFFFF);
		   //ArgbEvaluator is the key to getting smooth color transitions
		   ValueAnimator colorAnim = ObjectAnimator.ofInt(findViewById(R.id.rlHolder), "backgroundColor", 0xFF399C84, 0xFFFFFFFF);
		   // With 300 ms per pass, a repeat count of 3 and reverse mode, the colour runs four
		   // passes, 1200 ms in all, and ends back on the starting colour.
		   colorAnim.setDuration(300);
		   colorAnim.setEvaluator(new ArgbEvaluator());
		   colorAnim.setRepeatCount(3);
	       colorAnim.setRepeatMode(ValueAnimator.REVERSE);
		   colorAnim.start();
		   
		   mergeIconAnimation1(animType);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);       
        setContentView(R.layout.cms_split_type);
        
        isLockedDuringAnim = true;
        
        // All extras are read from getExtras(), so the activity expects to be started with a
        // bundle holding these keys.
        deviceOrientation = getIntent().getExtras().getInt("deviceOrientation");
        
        animType = getIntent().getExtras().getInt("animationType");
        sourceURL = getIntent().getExtras().getString("sourceURL");
        appName = getIntent().getExtras().getString("appName");        
        
		if(getIntent().getExtras().containsKey("flurryApiKey")) {
            flurryApiKey = getIntent().getExtras().getString("flurryApiKey");    
	    }
        targetLink = getIntent().getExtras().getString("targetLink");   
               
	    // Orientation is forced only for the two known values; any other value leaves the system
	    // default.
	    if(deviceOrientation == Prividex.LANDSCAPE){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }else if(deviceOrientation == Prividex.PORTRAIT){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    
  /////// BUTTONS USED FOR INTERACTION WITH THE USER
    rlGetFreeAppButtons = (RelativeLayout)findViewById(R.id.rlGetFreeAppButtons);
	///////// INFINITE ANIMATIONS
    rlGotFreeApp = (RelativeLayout)findViewById(R.id.rlGotFreeApp);
    txtGot = (TextView)findViewById(R.id.txtGot);
    txtYou = (TextView)findViewById(R.id.txtYou);
    txtFreeApp = (TextView)findViewById(R.id.txtFreeeApp);
    txtGetYourShadow = (ImageView)findViewById(R.id.getYourShadow);
    btnFreeApp = (ImageView)findViewById(R.id.btnFreeApp);
    btnNoFreeApp = (ImageView)findViewById(R.id.btnNo);
    
    adHolder = (RelativeLayout)findViewById(R.id.adHolder);
    rlMain = (RelativeLayout)findViewById(R.id.main1);
    
    listOfPieces = new ArrayList<Bitmap>();
	
	/* IMAGE VIEWS FOR SHOWING ANIMATIONS*/	
	imageToShow1 = (ImageView) findViewById(R.id.imageView1);
    imageToShow2 = (ImageView) findViewById(R.id.imageView2);
    imageToShow3 = (ImageView) findViewById(R.id.imageView3);
    imageToShow4 = (ImageView) findViewById(R.id.imageView4);
	
	loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
	loadingI = (ImageView)findViewById(R.id.loadingI);
	  
	//Time to load screen size
	metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int dens = metrics.densityDpi;
	int width = metrics.widthPixels;
	int height = metrics.heightPixels;
	double screenSize = Math.sqrt(width*width + height*height) / dens;
	if (screenSize >= 5 && screenSize < 8) {
		ssize = ScreenSize.LARGE;		
	} else if (screenSize >= 8) {
		ssize = ScreenSize.XLARGE;
	} else {
		ssize = ScreenSize.ALLREST;
	}
	
	// The download runs in the background while the loading icon spins; everything after it is
	// driven from onPostExecute.
	new WorkTask().execute();
	
	/* START TRACKING PIXEL */
	new TrackingPixelHelper(this, getIntent().getExtras().getString("trackingPixel"));
	
	// A tap anywhere on the picture panel, not only on the free-app button, logs a click and opens
	// the target link, then closes the ad.
	rlMain.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:{				
				if(flurryApiKey != null){
					Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("addType", "SplitType");
				articleParams.put("appName", appName);
				FlurryAgent.logEvent("clickOnAdd", articleParams);
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));			
				startActivity(browserIntent);
				finish();
				break;
			}
			default:
				break;
			}
			// Returning true consumes every touch on the panel, including ACTION_DOWN, which is
			// needed for the ACTION_UP to be delivered here.
			return true;
		}
	});
		
  }
  
  /**
   * Returns the ratio of the image to the request measured on the image's shorter side, used as a
   * divisor by createScaledBitmap. For 400 x 300 against 200 x 200 it returns 300/200 = 1.5; for
   * 100 x 50 against 200 x 200 it returns 50/200 = 0.25; an exact match returns 1.
   */
  public static float calculate(int mImgWidth, int mImgHeight, int reqWidth,
  		int reqHeight) {

  	float inSampleSize = 1;

  	if (mImgHeight > reqHeight || mImgWidth > reqWidth) {

  		if (mImgWidth > mImgHeight) {
  			inSampleSize = (float) mImgHeight / (float) reqHeight;
  		} else {
  			inSampleSize = (float) mImgWidth / (float) reqWidth;
  		}

  	}

  	// This second check covers images smaller than the request, giving a ratio below 1 so the
  	// caller enlarges them; when one side is larger and the other smaller both checks run and give
  	// the same value.
  	if (mImgHeight < reqHeight || mImgWidth < reqWidth) {

  		if (mImgWidth > mImgHeight) {
  			inSampleSize = (float) mImgHeight / (float) reqHeight;
  		} else {
  			inSampleSize = (float) mImgWidth / (float) reqWidth;
  		}

  	}

  	return inSampleSize;

   }
  
  /**
   * Cuts the bitmap into four equal quarters using integer halves, so an odd side drops its last
   * pixel row or column; the landscape size is rounded to a multiple of 4 so nothing is lost
   * there.
   */
  public  ArrayList<Bitmap> getBitmapPiecesList(Bitmap bmpSource) {
	    int pieceWidth = bmpSource.getWidth()/2;
	    int pieceHeight = bmpSource.getHeight()/2;
	    ArrayList<Bitmap> pieces = new ArrayList<Bitmap>();
	    
	    //1
	    Bitmap topLeft = Bitmap.createBitmap(bmpSource, 0, 0, pieceWidth, pieceHeight);
	    pieces.add(topLeft);
	    //2
	    Bitmap topRight = Bitmap.createBitmap(bmpSource, pieceWidth, 0, pieceWidth, pieceHeight);
	    pieces.add(topRight);
	    //3
	    Bitmap bottomLeft = Bitmap.createBitmap(bmpSource, 0, pieceHeight, pieceWidth, pieceHeight);
	    pieces.add(bottomLeft);
	    //4
	    Bitmap bottomRight = Bitmap.createBitmap(bmpSource, pieceWidth, pieceHeight, pieceWidth, pieceHeight);
	    pieces.add(bottomRight);

	    return pieces;
	}
  
    @Override
    public void onBackPressed() {
    	
    	// While locked, back presses are ignored entirely, including the system default of closing
    	// the activity.
    	if(!isLockedDuringAnim){
			playExitAnimation(animType);
			  // 1500 ms leaves time for the exit animation before finish.
			  CountDownTimer countDownTimer = new CountDownTimer(1500, 100) {
			       public void onTick(long millisUntilFinished) {}
			       public void onFinish() { 
			    	   if(flurryApiKey != null){
			    		   Map<String, String> articleParams = new HashMap<String, String>();
			    		   articleParams.put("addType", "SplitType");
			    		   articleParams.put("appName", appName);
			    		   FlurryAgent.logEvent("closeAdd", articleParams);
			    		   }
			    	   // Clearing the lock just before finish lets a back press that arrives in
			    	   // between be handled normally.
			    	   isLockedDuringAnim = false;
			    	   finish();			    	   
			       }
			  }.start();		    			    
		}
    }
    
    
    
    /**
     * Scales the bitmap by the inverse of calculate's ratio so its shorter side matches the
     * requested size: 400 x 300 asked for 200 x 200 gives scale 1/1.5 and about 267 x 200.
     */
    public Bitmap createScaledBitmap(Bitmap orgBmp, int desiredWidth,
    		int desiredHeight) {

    	float calculatedInSampleSize = calculate(orgBmp.getWidth(), orgBmp.getHeight(),
    			desiredWidth, desiredHeight);
    	
    	calculatedInSampleSize = 1/ calculatedInSampleSize;

    	Matrix matrix = new Matrix();

    	matrix.postScale(calculatedInSampleSize, calculatedInSampleSize);

    	return Bitmap.createBitmap(orgBmp, 0, 0, orgBmp.getWidth(),
    			orgBmp.getHeight(), matrix, true);
    }
    
    /**
     * Converts dp to pixels with the 160 dpi baseline and truncates: 10 dp at 480 dpi is 10 * 3 =
     * 30 px.
     */
    public static int convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int)px;
    }
    
    /**
     * Cuts one masked half of the ad picture into the given view: the mask drawable is optionally
     * turned 90 degrees, both images are brought to the size of bm, and the picture keeps only the
     * pixels where the mask is opaque.
     */
    public void makeMaskImage(boolean rotateImage,  ImageView mImageView, Bitmap mContent, int mMask) {    
    	Bitmap mask = BitmapFactory.decodeResource(getResources(),
    			mMask);
    	   	
    	Bitmap rotatedBitmap = null, targetBitmap = null;
    	// Type 24 passes true, so the same two mask drawables split the picture along the other
    	// diagonal.
    	if(rotateImage){
    		Matrix matrix = new Matrix();
    		matrix.postRotate(90);
    		rotatedBitmap = Bitmap.createBitmap(mask , 0, 0,  mask.getWidth(), mask.getHeight(), matrix, true);
    	}else{
    		rotatedBitmap = mask;
    	}
    	
    	
    	// mContent is bm itself in the shown calls, so calculate returns 1 and the picture keeps
    	// its size.
    	targetBitmap = createScaledBitmap
    			(mContent, bm.getWidth(), bm.getHeight());
    	
    	Bitmap targetMask = createScaledBitmap(rotatedBitmap,
    			bm.getWidth(), bm.getHeight());		    	
    	    	
    	// Canvas needs a mutable bitmap; createScaledBitmap gives back an immutable source as it is
    	// when its size already fits, so that one is copied.
    	if (!targetBitmap.isMutable()) targetBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
    	Canvas mCanvas = new Canvas(targetBitmap);	
    	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	// DST_IN keeps the picture already on the canvas and multiplies its alpha by the mask's
    	// alpha, so transparent mask areas become transparent in the result.
    	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	mCanvas.drawBitmap(targetBitmap, 0, 0, null);
    	mCanvas.drawBitmap(targetMask, 0, 0, mPaint);
    	mPaint.setXfermode(null);
    	mImageView.setImageBitmap(targetBitmap);
    	// CENTER shows the bitmap at its own pixel size, since it was already sized to the holder.
    	mImageView.setScaleType(ImageView.ScaleType.CENTER);
   	
	}
    
    /**
     * Grows the touched button to 110% on press and returns it to 100% on release, using the
     * default animator duration.
     */
    public void zoomInOnTouch(ImageView clickedIcon, boolean toZoom){
		
		if(toZoom){		
			ObjectAnimator.ofFloat(clickedIcon, "scaleX", 1f, 1.1f).start();
			ObjectAnimator.ofFloat(clickedIcon, "scaleY", 1f, 1.1f).start();
				
		}else{
			ObjectAnimator.ofFloat(clickedIcon, "scaleX", 1.1f, 1f).start();
			ObjectAnimator.ofFloat(clickedIcon, "scaleY", 1.1f, 1f).start();
		}	
	}
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only the two buttons are handled; ids are compared rather than view fields because one
		// listener serves both.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int id = v.getId();
			if (id == R.id.btnFreeApp) {				
				zoomInOnTouch(btnFreeApp, true);
			} else if (id == R.id.btnNo) {
				zoomInOnTouch(btnNoFreeApp, true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			int id = v.getId();
			// Accepting a free app finishes at once without an exit animation and is not blocked
			// by the lock.
			if (id == R.id.btnFreeApp) {
				if(flurryApiKey != null){
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("addType", "SplitType");
					articleParams.put("appName", appName);
					FlurryAgent.logEvent("clickOnAdd", articleParams);
					}
				zoomInOnTouch(btnFreeApp, false);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));			
				startActivity(browserIntent);
				finish();
			} else if (id == R.id.btnNo) {
				zoomInOnTouch(btnNoFreeApp, false);
				// Declining follows the same locked exit path as the back key, 1500 ms before
				// finish, but does not clear the lock itself.
				if(!isLockedDuringAnim){
					playExitAnimation(animType);
					  CountDownTimer countDownTimer = new CountDownTimer(1500, 100) {
					       public void onTick(long millisUntilFinished) {}
					       public void onFinish() { 
					    	   if(flurryApiKey != null){
					    		   Map<String, String> articleParams = new HashMap<String, String>();
					    		   articleParams.put("addType", "SplitType");
					    		   articleParams.put("appName", appName);
					    		   FlurryAgent.logEvent("closeAdd", articleParams);
					    		   }
					    	   finish();
					       }
					       
					    }.start();
					    
				}
			}

		}				 

		// All events are consumed so the tap does not also reach the picture panel's listener
		// beneath it.
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed viewAdd event started in onStart and closes the Flurry session on every
		// stop, not only on finish.
		if(flurryApiKey != null){
			FlurryAgent.endTimedEvent("viewAdd");
		   FlurryAgent.onEndSession(this);	
		}
		// Bitmaps are released only when the activity is really closing, since a stop without
		// finishing may be followed by a restart that still shows them.
		if(isFinishing()){
            if(bm != null){
            	bm.recycle();
            	bm = null;
            }
            
            // Entries are set to null after recycling so a later pass skips them.
            for (int i = 0; i < listOfPieces.size(); i++){
            	if(listOfPieces.get(i) != null){
            		listOfPieces.get(i).recycle();
            		listOfPieces.set(i, null);
            	}                	
            }
            
            System.gc();
        }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// The loading animation is started only on gaining focus while the icon is still shown;
		// once onPostExecute sets it to GONE, later focus changes leave it alone.
		if(hasFocus && loadingI.getVisibility() == View.VISIBLE) {
			loadingI.startAnimation(loadingAnim);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStart() {
		
		// flurryApiKey is already set because onCreate runs before onStart; viewAdd is logged as a
		// timed event so its length runs until onStop.
		if(flurryApiKey != null){
			FlurryAgent.onStartSession(this, flurryApiKey);
			FlurryAgent.onPageView();
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("addType", "SplitType");
			articleParams.put("appName", appName);
			FlurryAgent.logEvent("viewAdd", articleParams, true);
		}
		super.onStart();
	}
	
	/**
	 * Downloads the ad picture and then builds the pieces on the main thread; its result value
	 * carries no information and is always 1.
	 */
	class WorkTask extends AsyncTask<String, Integer, Integer>{
		
	    // Downloads the ad image in the background.
	    protected Integer doInBackground(String... urls) {
	              
	        try {
	             // Any malformed URL or I/O failure is only printed, leaving bm null, which makes
	             // onPostExecute close the activity.
	             InputStream in = (InputStream)new URL(sourceURL).getContent();
	             bm = BitmapFactory.decodeStream(in);
	             in.close();
	        }
	        catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return 1;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	if(bm != null){
	    		
	    		if(deviceOrientation != Prividex.PORTRAIT){
	    			// Outside portrait the picture becomes a square of 7/11 of the screen height,
	    			// rounded up to a multiple of 4 so the quarters split evenly: a 720 px height
	    			// gives 458.18, ceiling 459, then 460.
	    			int tempSize = (int)Math.ceil(metrics.heightPixels * 7f/11f);
	    			while (tempSize % 4 != 0) { 
	    				tempSize++; 
	    				}
	    			if(ssize != ScreenSize.XLARGE){
	    				bm = Bitmap.createScaledBitmap(bm,tempSize,tempSize, true);
	    			}else{
	    				bm = Bitmap.createScaledBitmap(bm,tempSize,tempSize, true);
	    			}	
	    			
	    			adHolder = (RelativeLayout)findViewById(R.id.adHolder);
	    			RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getWidth());
	    			holderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    			// The holder is made square at the picture's width, centred horizontally, and
	    			// placed one eleventh of the height from the top minus 10 dp.
	    			holderParams.setMargins(0, metrics.heightPixels/11 - convertDpToPixel(10f, getApplicationContext()), 0, 0);
	    			adHolder.setLayoutParams(holderParams);
	   			
	    			RelativeLayout rlGetFreeAppButtons = (RelativeLayout)findViewById(R.id.rlGetFreeAppButtons);
	    			RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams)rlGetFreeAppButtons.getLayoutParams();
	    			buttonsParams.setMargins(0, 0, 0, 0);
	    			rlGetFreeAppButtons.setLayoutParams(buttonsParams);
	    		}
	    		else{	
	    			
	    			// In portrait the square is the screen width less a margin that grows with the
	    			// screen bucket, 100, 200 or 300 dp: 1080 px wide at density 3 in ALLREST
	    			// gives 1080 - 300 = 780 px.
	    			if(ssize == ScreenSize.ALLREST){ 
						 bm = Bitmap.createScaledBitmap(bm, metrics.widthPixels - (int)(metrics.density*100),metrics.widthPixels - (int)(metrics.density*100), true);
					}
					
					else if(ssize == ScreenSize.LARGE){
						bm = Bitmap.createScaledBitmap(bm, metrics.widthPixels - (int)(metrics.density*200),metrics.widthPixels - (int)(metrics.density*200), true);
					
					}
					
					else if(ssize == ScreenSize.XLARGE){
						bm = Bitmap.createScaledBitmap(bm, metrics.widthPixels - (int)(metrics.density*300),metrics.widthPixels - (int)(metrics.density*300), true);
					}


	    			// The holder is resized to the square and centred in its parent; because the
	    			// picture is square the holder is too, which the exit animations rely on.
	    			RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams)adHolder.getLayoutParams();
	    			_params.width = bm.getWidth();
	    			_params.height = bm.getHeight();
	    			_params.addRule(RelativeLayout.CENTER_IN_PARENT , 1);
	    			adHolder.setLayoutParams(_params); 
	    		}
	    		
	    		// STOP LOADING ICON
	    		loadingI.clearAnimation();
	    		loadingI.setVisibility(View.GONE);

	    		// Types 21 and 22 use the four quarter views; any other type falls to the two
	    		// masked halves.
	    		if(animType == 21 || animType == 22){
	    			///////////// FILL SMALL BITMAPS INTO LIST
		    		listOfPieces = getBitmapPiecesList(bm);
		    		
		    		// The quarters are assigned after a 200 ms delay on the main thread, and the
		    		// text intro starts only then.
		    		Handler h = new Handler();
		    		h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							imageToShow1.setImageBitmap(listOfPieces.get(0));
							imageToShow2.setImageBitmap(listOfPieces.get(1));
							imageToShow3.setImageBitmap(listOfPieces.get(2));
							imageToShow4.setImageBitmap(listOfPieces.get(3));

							animateGetRewardText();							
						}
					}, 200);
	    		}else{
	    			partTop = (ImageView)findViewById(R.id.partTop);
	    			partBottom = (ImageView)findViewById(R.id.partBelow); 
	    			
	    			boolean reverseMask = false;
	    			if(animType == 24){	    				
	    				reverseMask = true;
	    			}	 
	    			
	    			makeMaskImage(reverseMask, partTop, bm, R.drawable.cms_spliticonmask1);
	    			makeMaskImage(reverseMask, partBottom, bm, R.drawable.cms_spliticonmask2);
	    			
	    			animateGetRewardText();
	    		}	   
		    	
	    	}else{ 
		    	// Without a picture there is nothing to show, so the ad closes immediately.
		    	finish();
	    	}	          
 
	    }        
	}
	
	/**
	 * Screen-size buckets chosen in onCreate from the diagonal in inches: XLARGE from 8, LARGE
	 * from 5 up to 8, ALLREST below 5; each carries an int code returned by getScreenSize.
	 */
	public enum ScreenSize { 
		XLARGE(0), LARGE(1), ALLREST(2); 
			private int type; 
			private ScreenSize(int t) { type = t; } 
			public int getScreenSize() { return type; } 
		}
}
