/*
 * Supplies grid cells showing an app icon, title and description taken from three parallel lists,
 * and reuses cells through a ViewHolder stored as the view's tag. getView inflates a cell only
 * when no recycled view is passed in, and at that point sizes the icon for the orientation,
 * screen-size class and density given to the constructor. It then fills in the text and passes the
 * icon URL to the ImageLoader with the shared display options. Every returned cell is animated: a
 * horizontal slide-in outside portrait, a vertical grow in portrait.
 */
package com.prividex.helper;

import android.content.Context;
import android.content.res.Resources;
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
import com.prividex.activity.GetRewardActivity;
import com.prividex.activity.GetRewardActivity.ScreenSize;

import java.util.ArrayList;

public class CustomImageGridAdapter extends BaseAdapter {

    /**
     * Caches the child views of one inflated cell, so a recycled cell skips the findViewById
     * lookups.
     */
    public class ViewHolder {

        public ImageView btnFree;
        public ImageView appIcon;
        public TextView txtAppTitle;
        public TextView txtAppDesc;
        public RelativeLayout rlHolder;

    }

    /**
     * Compared against the GetRewardActivity orientation constants and fixed for the adapter's
     * lifetime, as are metrics and screenSize.
     */
    int orientation;

    DisplayMetrics metrics;
    public ScreenSize screenSize;

    /**
     * The three lists are indexed by the same position, so entry i of each describes one app.
     */
    ArrayList<String> listOfIconURLs;
    ArrayList<String> listOfAppTitles;
    ArrayList<String> listOfAppDesc;

    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    public Context mContext;

    public int targetLayoutID;


    public CustomImageGridAdapter(Context con, DisplayImageOptions o, DisplayMetrics metrics, ScreenSize screenSize, int orientation, ImageLoader il, ArrayList<String> listOfIconURLs, ArrayList<String> listOfAppTitles, ArrayList<String> listOfAppDesc)
    {
        mContext = con;
        options = o;
        imageLoader = il;

        this.orientation = orientation;

        this.metrics = metrics;
        this.screenSize = screenSize;

        this.listOfIconURLs = listOfIconURLs;
        this.listOfAppTitles = listOfAppTitles;
        this.listOfAppDesc = listOfAppDesc;
    }

    @Override
    public int getCount() {
        // The count comes from the descriptions, so the titles and URLs must have at least as many
        // entries, or get(position) throws IndexOutOfBoundsException.
        return listOfAppDesc.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not a list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            convertView=li.inflate(R.layout.cms_grid_item,null);

            holder = new ViewHolder();



            // Icon sizing runs only when a cell is first inflated; recycled cells keep the size
            // they were given, which holds because orientation and screen size do not change for
            // one adapter.
            if(orientation == GetRewardActivity.ORIENTATION_LANDSCAPE  && screenSize == ScreenSize.ALLREST) {
                if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH  ||
                        metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {

                    ImageView myImageView = (ImageView)convertView.findViewById(R.id.imgAppIcon);
                    ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
                    // On a 240 dpi screen 60 dp becomes 90 px; on a 160 dpi screen it stays 60 px.
                    layoutParams.width =  (int) convertDpToPixel( 60.0f,mContext);
                    layoutParams.height =  (int) convertDpToPixel( 60.0f,mContext);

                    myImageView.setLayoutParams(layoutParams);

                }

            }
            else if( orientation == GetRewardActivity.ORIENTATION_PORTRAIT && screenSize == ScreenSize.ALLREST && metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
                // For portrait, ALLREST and extra-high density, 85 dp at 320 dpi gives 170 px.
                ImageView myImageView = (ImageView)convertView.findViewById(R.id.imgAppIcon);
                ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
                layoutParams.width =  (int) convertDpToPixel( 85.0f,mContext);
                layoutParams.height =  (int) convertDpToPixel( 85.0f,mContext);

                myImageView.setLayoutParams(layoutParams);
            }
            // tablete  XLARGE
            else if(orientation == GetRewardActivity.ORIENTATION_LANDSCAPE  && screenSize == ScreenSize.	XLARGE){

                // For XLARGE in landscape the 150 dp size applies at any density, for example 300
                // px at 320 dpi.
                ImageView myImageView = (ImageView)convertView.findViewById(R.id.imgAppIcon);
                ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
                layoutParams.width =  (int) convertDpToPixel( 150.0f,mContext);
                layoutParams.height =  (int) convertDpToPixel( 150.0f,mContext);

                myImageView.setLayoutParams(layoutParams);
            }
            else if(orientation == GetRewardActivity.ORIENTATION_LANDSCAPE  && screenSize == ScreenSize.	LARGE){

                // For LARGE in landscape the size is 130 dp; every other combination keeps the
                // size set in the layout.
                ImageView myImageView = (ImageView)convertView.findViewById(R.id.imgAppIcon);
                ViewGroup.LayoutParams layoutParams = myImageView.getLayoutParams();
                layoutParams.width =  (int) convertDpToPixel( 130.0f,mContext);
                layoutParams.height =  (int) convertDpToPixel( 130.0f,mContext);

                myImageView.setLayoutParams(layoutParams);
            }


            holder.txtAppTitle = (TextView)convertView.findViewById(R.id.txtAppTitle);
            holder.txtAppDesc = (TextView)convertView.findViewById(R.id.txtAppDesc);
            holder.appIcon = (ImageView)convertView.findViewById(R.id.imgAppIcon);
            holder.rlHolder=(RelativeLayout)convertView.findViewById(R.id.rlHolder);

            convertView.setTag(holder);
        }
        else {
            // A recycled view already carries its holder, so only the content below is rebound.
            holder = (ViewHolder)convertView.getTag();

        }

        holder.txtAppTitle.setText(listOfAppTitles.get(position));
        holder.txtAppDesc.setText(listOfAppDesc.get(position));


        // The loader takes the URL at the same index as the text, so the icon matches its title.
        imageLoader.displayImage(listOfIconURLs.get(position), holder.appIcon, options);

        // The animation restarts each time a cell is bound, including when a recycled cell scrolls
        // back into view.
        if (orientation != GetRewardActivity.ORIENTATION_PORTRAIT) {
            // The start offset is half the screen width, rounded down by integer division: on a
            // 1081 px wide screen the cell starts 540 px to the right and slides to 0 over 700 ms.
            Animation animation = new TranslateAnimation(metrics.widthPixels / 2, 0, 0, 0);
            animation.setDuration(700);
            convertView.startAnimation(animation);
        } else {
            // The pivot sits 50 px from the cell's left and top edges, and scaleX stays at 1, so
            // only the height grows, from 0 to full.
            ViewHelper.setPivotX(convertView, 50);
            ViewHelper.setPivotY(convertView, 50);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1f, 1f).setDuration(700);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 0f, 1f).setDuration(700);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();
        }

        return convertView;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The factor uses float division against 160 dpi: at 480 dpi, 20 dp becomes 60 px, and a
        // caller's int cast truncates, so 60 dp at 213 dpi (79.875) becomes 79.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }



    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: 90 px at 240 dpi gives 60 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


}
