package com.landavia.suizhen.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the share progress / max drawn over it. A max of 0 draws the empty ring.
 */
public class RoundProgressBar extends View {
	private int max;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float ringWidth = getWidth() / 10f;
		float centre = getWidth() / 2f;
		float radius = centre - ringWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.rgb(145, 180, 147));
		canvas.drawCircle(centre, centre, radius, paint);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(Color.rgb(244, 89, 95));
		canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, paint);
	}
}
