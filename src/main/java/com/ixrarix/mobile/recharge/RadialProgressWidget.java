/*
 * Draws a light grey full ring, a green arc over it and two centred lines of text, working out the
 * geometry from the current size on every draw. Each setter stores its value and calls
 * invalidate(), so the next onDraw uses it. Text sizes are given in sp and converted to pixels
 * with the display metrics.
 */
package com.ixrarix.mobile.recharge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

// A display-only ring: filled currentValue hundredths of the way round, the value in its centre
// and a secondary text under it
public class RadialProgressWidget extends View {
	private int currentValue;
	private String secondaryText = "";
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		secondaryPaint.setTextAlign(Paint.Align.CENTER);
		secondaryPaint.setColor(Color.DKGRAY);
		secondaryPaint.setTextSize(sp(14));
		// Goes through the public setter so the default centre size gets the same sp conversion as
		// later changes.
		setCenterTextSize(24);
	}

	private float sp(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
		invalidate();
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
		invalidate();
	}

	public void setCenterTextSize(float size) {
		centerPaint.setTextSize(sp(size));
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		setClickable(enabled);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side and the oval is inset by one stroke on every
		// edge, e.g. a 200x300 view gets a 20 px stroke and an oval from (20,20) to (180,280).
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(Color.LTGRAY);
		canvas.drawOval(ring, ringPaint);
		ringPaint.setColor(Color.parseColor("#26A44D"));
		// Starting at -90 degrees puts the arc's start at the top, and each unit sweeps 3.6
		// degrees, e.g. 25 sweeps 90 degrees, a quarter of the ring.
		canvas.drawArc(ring, -90, 360f * currentValue / 100, false, ringPaint);
		canvas.drawText("" + currentValue, getWidth() / 2f, getHeight() / 2f, centerPaint);
		// The second line is 1.5 of its text sizes below the centre baseline, e.g. 21 px lower for
		// a 14 sp size at a scale of 1.
		canvas.drawText(secondaryText, getWidth() / 2f, getHeight() / 2f + secondaryPaint.getTextSize() * 1.5f, secondaryPaint);
	}
}
