package com.tortemex.app.wls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static final long OneMinute = 60 * 1000L;

	/** Today as yyyy-MM-dd, the first 10 characters of a signed time. */
	public static String getNowDateyyyyMMdd() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
