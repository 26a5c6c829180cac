package com.android.app.open.wallpager.scene;

/**
 * An animated layer: after each draw it moves to its next frame, then clears what that frame
 * no longer needs.
 */
public interface DynamicScene extends Scene {

    void nextFrame();

    void clear();
}
