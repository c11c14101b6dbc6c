// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {

	/** No range is tracked; always null. */
	public Object getRange() {
		return null;
	}
}
