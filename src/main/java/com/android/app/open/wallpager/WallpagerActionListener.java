package com.android.app.open.wallpager;

import android.view.MotionEvent;

/**
 * Touch callbacks of the wallpaper; setMotionEvent hands over the current event before each one.
 */
public interface WallpagerActionListener {

    void setMotionEvent(MotionEvent event);

    /** A press, and also a swipe down */
    void actionDown(WallpaperServiceContext context);

    /** A swipe up */
    void actionUp(WallpaperServiceContext context);

    /** A swipe left */
    void actionLeft(WallpaperServiceContext context);

    /** A swipe right */
    void actionRight(WallpaperServiceContext context);

    void move(WallpaperServiceContext context);

    /** A click; leftHalf is true when the press began in the left half of the screen */
    void actionClick(WallpaperServiceContext context, boolean leftHalf);
}
