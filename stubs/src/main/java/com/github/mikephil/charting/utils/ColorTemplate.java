// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	/** A light blue. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
