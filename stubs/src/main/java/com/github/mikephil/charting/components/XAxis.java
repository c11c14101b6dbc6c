// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}

	public void setSpaceBetweenLabels(int characters) {
	}

	public void setLabelsToSkip(int count) {
	}
}
