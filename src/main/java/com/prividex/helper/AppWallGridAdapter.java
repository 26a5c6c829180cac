/*
 * Feeds a grid of app entries from parallel lists that share one index: icon URL, title,
 * developer, previous price, current price and a rating array of star drawables. getCount follows
 * the icon URL list, so every other list must hold at least as many entries. getView inflates an
 * item only when no recycled view is given, sizes the icon by orientation, screen size and density
 * at that point, and caches the child views in a ViewHolder tag. On every call it fills the views
 * from the lists, loads the icon through the image loader and starts an entry animation.
 */
package com.prividex.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prividex.R;
import com.prividex.activity.AppWallType;
import com.prividex.activity.AppWallType.ScreenSize;

import java.util.ArrayList;

public class AppWallGridAdapter extends BaseAdapter {

	public Context mContext;
	public int targetLayoutID;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	/**
	 * Compared with AppWallType's orientation constants; any value other than portrait gets the
	 * sliding animation.
	 */
	int orientation;

	DisplayMetrics metrics;
	/**
	 * ALLREST, LARGE and XLARGE select the icon sizes in getView.
	 */
	public AppWallType.ScreenSize screenSize;
	Typeface typeFace;

	ArrayList<String> appWallListOfIconURLs;
	ArrayList<String> appWallLListOfAppTitles;
	ArrayList<String> appWallLListOfAppDeveloper;
	ArrayList<String> appWallLListOfPrevoiusPrice;
	ArrayList<String> appWallLListOfCurrentPrice;
	/**
	 * Each entry needs at least five drawable resource IDs, one per star, read at indexes 0-4.
	 */
	ArrayList<Integer[]> appWallRatingsList;

	public AppWallGridAdapter(Context c, Typeface typeFace,
			DisplayImageOptions options, DisplayMetrics metrics,
			AppWallType.ScreenSize screenSize, int orientation,
			ImageLoader imageLoader, ArrayList<String> appWallListOfIconURLs,
			ArrayList<String> appWallLListOfAppTitles,
			ArrayList<String> appWallLListOfAppDeveloper,
			ArrayList<String> appWallLListOfPrevoiusPrice,
			ArrayList<String> appWallLListOfCurrentPrice,
			ArrayList<Integer[]> appWallRatingsList) {
		this.typeFace = typeFace;
		this.mContext = c;
		this.options = options;
		this.imageLoader = imageLoader;
		this.orientation = orientation;
		this.metrics = metrics;
		this.screenSize = screenSize;

		this.appWallListOfIconURLs = appWallListOfIconURLs;
		this.appWallLListOfAppTitles = appWallLListOfAppTitles;
		this.appWallLListOfAppDeveloper = appWallLListOfAppDeveloper;
		this.appWallLListOfPrevoiusPrice = appWallLListOfPrevoiusPrice;
		this.appWallLListOfCurrentPrice = appWallLListOfCurrentPrice;
		this.appWallRatingsList = appWallRatingsList;

	}

	public int getCount() {
		return appWallListOfIconURLs.size();
	}

	/**
	 * Returns the position itself, not list data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds an item's child views so recycled items skip findViewById; it is stored as the view's
	 * tag.
	 */
	public class ViewHolder {
		public ImageView imgPreviousPrice;
		public ImageView appIcon;
		public ImageView starOne;
		public ImageView starTwo;
		public ImageView starThree;
		public ImageView starFour;
		public ImageView starFive;
		public TextView txtAppTitle;
		public TextView txtAppDeveloper;
		public TextView txtPrevoiusPrice;
		public TextView txtCurrentPrice;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Sizing runs only for newly inflated views; recycled ones keep the sizes set when they
		// were created.
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.cms_appwall_grid_item, null);
			holder = new ViewHolder();
			/***********************************************
			 * GRID ROWS SIZE ATUO ADJUSTMENT
			 ***********************************************/

			// Landscape
			if (orientation == AppWallType.ORIENTATION_LANDSCAPE && (screenSize == ScreenSize.ALLREST)) {
				// HIGH AND MEDIUM dpi
				if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
					RelativeLayout rlRight = (RelativeLayout) v.findViewById(R.id.rlRight);
					rlRight.setPadding((int) convertDpToPixel(5, mContext), 0, 0, 0);
					ImageView myImageView = (ImageView) v.findViewById(R.id.imgAppIcon);
					ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
					// Example: 60 dp at 240 dpi is 60 * 1.5 = 90 px; the int cast drops any
					// fraction.
					layoutParams.width = (int) convertDpToPixel(60, mContext);
					layoutParams.height = (int) convertDpToPixel(60, mContext);
					myImageView.setLayoutParams(layoutParams);
				}
				// Portrait
			} else if (orientation == AppWallType.ORIENTATION_PORTRAIT && (screenSize == ScreenSize.ALLREST)) {
				// Only extra-high density is resized here, to 75 dp.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					ImageView myImageView = (ImageView) v.findViewById(R.id.imgAppIcon);
					ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
					layoutParams.width = (int) convertDpToPixel(75, mContext);
					layoutParams.height = (int) convertDpToPixel(75, mContext);
					myImageView.setLayoutParams(layoutParams);
				}
			} else if (orientation == AppWallType.ORIENTATION_LANDSCAPE && screenSize == ScreenSize.XLARGE) {
				ImageView myImageView = (ImageView) v.findViewById(R.id.imgAppIcon);
				ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
				layoutParams.width = (int) convertDpToPixel(150, mContext);
				layoutParams.height = (int) convertDpToPixel(150, mContext);
				myImageView.setLayoutParams(layoutParams);
			} else if (orientation == AppWallType.ORIENTATION_LANDSCAPE && screenSize == ScreenSize.LARGE) {
				ImageView myImageView = (ImageView) v.findViewById(R.id.imgAppIcon);
				ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
				layoutParams.width = (int) convertDpToPixel(130, mContext);
				layoutParams.height = (int) convertDpToPixel(130, mContext);
				myImageView.setLayoutParams(layoutParams);
			}

			/***********************************************
			 * VIEW HOLDER INIT
			 ***********************************************/
			holder.appIcon = (ImageView) v.findViewById(R.id.imgAppIcon);
			holder.txtAppTitle = (TextView) v.findViewById(R.id.txtAppTitle);
			holder.txtAppDeveloper = (TextView) v.findViewById(R.id.txtAppDeveloper);
			holder.starOne = (ImageView) v.findViewById(R.id.imgStarOne);
			holder.starTwo = (ImageView) v.findViewById(R.id.imgStarTwo);
			holder.starThree = (ImageView) v.findViewById(R.id.imgStarThree);
			holder.starFour = (ImageView) v.findViewById(R.id.imgStarFour);
			holder.starFive = (ImageView) v.findViewById(R.id.imgStarFive);
			holder.txtPrevoiusPrice = (TextView) v.findViewById(R.id.txtPreviousPrice);
			holder.txtCurrentPrice = (TextView) v.findViewById(R.id.txtCurrentPrice);
			holder.imgPreviousPrice = (ImageView) v.findViewById(R.id.imgPreviousPrice);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		// apply typeface to the text views
		holder.txtAppTitle.setTypeface(typeFace);
		holder.txtAppDeveloper.setTypeface(typeFace);
		holder.txtPrevoiusPrice.setTypeface(typeFace);
		holder.txtCurrentPrice.setTypeface(typeFace);

		// An empty previous price hides its image and text with INVISIBLE, which still keeps their
		// layout space; the text is set to a fixed value while hidden.
		if (!appWallLListOfPrevoiusPrice.get(position).equalsIgnoreCase("")) {
			holder.imgPreviousPrice.setVisibility(View.VISIBLE);
			holder.txtPrevoiusPrice.setVisibility(View.VISIBLE);
			holder.txtPrevoiusPrice.setText(appWallLListOfPrevoiusPrice.get(position));
		} else {
			holder.imgPreviousPrice.setVisibility(View.INVISIBLE);
			holder.txtPrevoiusPrice.setVisibility(View.INVISIBLE);
			holder.txtPrevoiusPrice.setText("0.99$");
		}

		// An empty current price also hides the previous price, even if one was shown just above.
		if (appWallLListOfCurrentPrice.get(position).equalsIgnoreCase("")) {
			holder.imgPreviousPrice.setVisibility(View.INVISIBLE);
			holder.txtPrevoiusPrice.setVisibility(View.INVISIBLE);
		}

		/***********************************************
		 * LOADING IMAGES INTO ICONS BASED ON DATA FROM ARRAY
		 ***********************************************/
		imageLoader.displayImage(appWallListOfIconURLs.get(position), holder.appIcon, options);
		holder.txtAppTitle.setText(appWallLListOfAppTitles.get(position));
		holder.txtAppDeveloper.setText(appWallLListOfAppDeveloper.get(position));
		holder.txtCurrentPrice.setText(appWallLListOfCurrentPrice.get(position));
		// Rating array values go straight to setImageResource, so each must be a drawable ID.
		holder.starOne.setImageResource(appWallRatingsList.get(position)[0]);
		holder.starTwo.setImageResource(appWallRatingsList.get(position)[1]);
		holder.starThree.setImageResource(appWallRatingsList.get(position)[2]);
		holder.starFour.setImageResource(appWallRatingsList.get(position)[3]);
		holder.starFive.setImageResource(appWallRatingsList.get(position)[4]);

		/***********************************************
		 * ANIMATION
		 ***********************************************/
		if (orientation != AppWallType.ORIENTATION_PORTRAIT) {
			// Slides in from half the screen width, e.g. 540 px on a 1080-px-wide display.
			Animation animation = new TranslateAnimation(metrics.widthPixels / 2, 0, 0, 0);
			animation.setDuration(700);
			v.startAnimation(animation);
		} else {
			// The pivot sits 50 px from the top-left corner, not the centre. scaleX stays at 1
			// while scaleY grows from 0, so the item unfolds vertically.
			ViewHelper.setPivotX(v, 50);
			ViewHelper.setPivotY(v, 50);
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.0f).setDuration(700);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.0f, 1.0f).setDuration(700);
			set.playTogether(scaleX, scaleY);
			set.start();
		}
		return v;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density over the 160-dpi baseline: 10 dp at 480 dpi gives 10 * 3 = 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
