package com.android.app.open.wallpager;

import android.service.wallpaper.WallpaperService;

/**
 * What scenes and touch listeners see of the running wallpaper.
 */
public interface WallpaperServiceContext {

    DeviceInfo getDeviceInfo();

    WallpaperService getWallpaperService();
}
