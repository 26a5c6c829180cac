package com.tortemex.app.wls;

public class StringUtils {
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}
}
