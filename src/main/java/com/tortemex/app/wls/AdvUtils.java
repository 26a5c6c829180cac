package com.tortemex.app.wls;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

/**
 * 广告逻辑常用方法类
 */
public final class AdvUtils {

	/**
	 * These bar heights are fixed numbers that the content-height methods subtract.
	 */
	public final static int titlebarHeight = 38;
	public final static int bottomHeight = 50;

	/**
	 * 获得正文内容高度
	 */
	public static int getContentHeiht(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Subtracts both fixed bar heights from the full display height as they stand. For
		// example, 800 - 38 - 50 = 712.
		return display.getHeight() - titlebarHeight - bottomHeight;
	}

	/**
	 * Keeps the bottom bar's space, so 800 - 38 = 762.
	 */
	public static int getContentHeihtWithoutBottom(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getHeight() - titlebarHeight;
	}

	/**
	 * 获得标题栏高度
	 */
	public static int getTitlebarheight() {
		return titlebarHeight;
	}

	/**
	 * 获得底部栏高度
	 */
	public static int getBottomheight() {
		return bottomHeight;
	}
}
