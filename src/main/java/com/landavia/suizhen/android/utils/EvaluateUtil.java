package com.landavia.suizhen.android.utils;

public class EvaluateUtil {
	/**
	 * The value between start and end at the given fraction: 0 gives start, 1 gives end.
	 */
	public static Integer evaluateInt(float fraction, Integer startValue, Integer endValue) {
		return (int) (startValue + fraction * (endValue - startValue));
	}
}
