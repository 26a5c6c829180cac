package com.android.app.open.wallpager.scene;

import android.graphics.Canvas;

/**
 * One layer of the wallpaper: setup runs at the start of every frame, then draw paints it.
 */
public interface Scene {

    void setup();

    void draw(Canvas c);
}
