package com.landavia.suizhen.android.utils;

public class CommonUtil {
	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
