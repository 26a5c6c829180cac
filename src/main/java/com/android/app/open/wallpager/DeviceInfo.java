package com.android.app.open.wallpager;

/**
 * Screen size, visibility and the launcher's pixel offsets, shared by the service and its
 * engines; releases in the bottom strip of screenBottonHeight pixels are ignored.
 */
public class DeviceInfo {
    private int screenWidth;
    private int screenHeight;
    private int screenBottonHeight;
    private boolean visible;
    private int xOffset;
    private int yOffset;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenBottonHeight() {
        return screenBottonHeight;
    }

    public void setScreenBottonHeight(int screenBottonHeight) {
        this.screenBottonHeight = screenBottonHeight;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }
}
