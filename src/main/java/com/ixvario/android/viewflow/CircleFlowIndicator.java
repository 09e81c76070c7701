/*
 * Draws one circle per real gallery entry, with centres separation apart, and the current entry's
 * circle at activeRadius in its own paint. ViewFlow reports its position through setViewFlow and
 * onSwitched. The count is re-read from the adapter on each report, and when it changes a new
 * layout is requested so that onMeasure sizes the row to fit.
 */
package com.ixvario.android.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.ixvario.android.R;

/**
 * The row of circles under a ViewFlow: one circle per gallery entry, the one of the current page
 * in activeColor and the others in inactiveColor.
 */
public class CircleFlowIndicator extends View {
	/** The "stroke" value of activeType and inactiveType; "fill" is 1. */
	private static final int HOLLOW = 0;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float activeRadius;
	private final float separation;
	private final boolean centered;

	private ViewFlow viewFlow;
	private int count;
	private int position;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		// The default separation leaves a gap of one radius between neighbours: with radius 4 and
		// activeRadius 4, the centres are 2*4+4 = 12 apart.
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * Math.max(radius, activeRadius) + radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, Color.GRAY));
		activePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, 1) == HOLLOW
				? Paint.Style.STROKE : Paint.Style.FILL);
		inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 1) == HOLLOW
				? Paint.Style.STROKE : Paint.Style.FILL);
		a.recycle();
	}

	/** Called by ViewFlow.setFlowIndicator. */
	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		// Re-reads the count from the new flow and redraws at the position already kept.
		onSwitched(position);
	}

	/** Called by the ViewFlow whenever its current page (adapter position) changes. */
	public void onSwitched(int position) {
		this.position = position;
		Adapter adapter = viewFlow == null ? null : viewFlow.getAdapter();
		// Only an ImageAdapter gives a count, from its real entries, because its getCount is
		// endless; any other adapter, or no flow, gives zero circles.
		int newCount = adapter instanceof ImageAdapter ? ((ImageAdapter) adapter).getRealCount() : 0;
		if (newCount != count) {
			count = newCount;
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxRadius = Math.max(radius, activeRadius);
		// For example, 3 circles with separation 12 and maxRadius 4 need 2*12+2*4 = 32 pixels,
		// plus padding.
		int width = (int) Math.ceil(count == 0 ? 0 : (count - 1) * separation + 2 * maxRadius)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * maxRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count == 0) {
			return;
		}
		float maxRadius = Math.max(radius, activeRadius);
		// When centered, the row's centres sit evenly around the middle of the whole view width,
		// and padding is not counted.
		float left = centered ? (getWidth() - (count - 1) * separation) / 2
				: getPaddingLeft() + maxRadius;
		float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		// position is the adapter's endless index, so the remainder picks the entry's circle:
		// position 7 with 3 entries marks the second circle.
		int active = position % count;
		for (int i = 0; i < count; i++) {
			if (i != active) {
				canvas.drawCircle(left + i * separation, cy, radius, inactivePaint);
			}
		}
		// The loop skips the active circle, so it is drawn only here, with its own radius and
		// paint.
		canvas.drawCircle(left + active * separation, cy, activeRadius, activePaint);
	}
}
