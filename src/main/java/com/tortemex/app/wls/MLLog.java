package com.tortemex.app.wls;

import android.util.Log;

public class MLLog {
	public static void d(String tag, String msg) {
		if (MLConfig.OPEN_LOG) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (MLConfig.OPEN_LOG) Log.i(tag, String.valueOf(msg));
	}
}
