package com.ixvario.android.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.ixvario.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal paging view: it shows one adapter page at a time at full width, keeps sideBuffer
 * pages loaded on each side, follows a drag or fling to the next page, and can flip on its own
 * every timeSpan ms. The page changes at once; the scroll to it is only the animation.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_DURATION = 400;

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int sideBuffer;
	private long timeSpan = 3000L;
	private boolean autoFlow;

	/** The loaded pages in order; the first one shows firstPosition. */
	private final List<View> loadedViews = new ArrayList<View>();
	private int firstPosition;
	private int currentPosition;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downX, downY, lastX;
	private boolean dragging;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable flip = new Runnable() {

		@Override
		public void run() {
			if (adapter != null && currentPosition + 1 < adapter.getCount()) {
				snapTo(currentPosition + 1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	/** Moves the snap animation on by one frame. */
	private final Runnable scrollStep = new Runnable() {

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			setCurrent(currentPosition, true);
		}

		@Override
		public void onInvalidated() {
			setCurrent(currentPosition, true);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** Flips to the next page every timeSpan ms while this view is attached. */
	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flip);
		handler.postDelayed(flip, timeSpan);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scroller.forceFinished(true);
		setCurrent(0, true);
	}

	@Override
	public View getSelectedView() {
		int index = currentPosition - firstPosition;
		return index < loadedViews.size() ? loadedViews.get(index) : null;
	}

	/** Jumps to the page at position without animation. */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		setCurrent(position, false);
		scrollTo((currentPosition - firstPosition) * getWidth(), 0);
	}

	/**
	 * Makes position the current page and loads the pages around it. Loaded pages that stay in range
	 * are kept unless reload is set; the others are given to the adapter again as convert views.
	 */
	private void setCurrent(int position, boolean reload) {
		int count = adapter == null ? 0 : adapter.getCount();
		int first = 0;
		int last = -1;
		if (count > 0) {
			position = Math.max(0, Math.min(position, count - 1));
			first = position - Math.min(sideBuffer, position);
			last = position + Math.min(sideBuffer, count - 1 - position);
		} else {
			position = 0;
		}
		View[] kept = new View[last - first + 1];
		List<View> spare = new ArrayList<View>();
		for (int i = 0; i < loadedViews.size(); i++) {
			int p = firstPosition + i;
			if (!reload && p >= first && p <= last) {
				kept[p - first] = loadedViews.get(i);
			} else {
				spare.add(loadedViews.get(i));
			}
		}
		detachAllViewsFromParent();
		for (View v : spare) {
			removeDetachedView(v, false);
		}
		loadedViews.clear();
		for (int p = first; p <= last; p++) {
			View v = kept[p - first];
			if (v != null) {
				attachViewToParent(v, -1, v.getLayoutParams());
			} else {
				v = adapter.getView(p, spare.isEmpty() ? null : spare.remove(spare.size() - 1), this);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(v, -1, lp, true);
			}
			loadedViews.add(v);
		}
		firstPosition = first;
		currentPosition = position;
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.onSwitched(position);
		}
	}

	/** Makes position current and scrolls to it from where the old page is shown now. */
	private void snapTo(int position) {
		int width = getWidth();
		int offset = getScrollX() - (currentPosition - firstPosition) * width;
		int old = currentPosition;
		setCurrent(position, false);
		int from = (old - firstPosition) * width + offset;
		int to = (currentPosition - firstPosition) * width;
		scrollTo(from, 0);
		scroller.startScroll(from, 0, to - from, 0, SNAP_DURATION);
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : maxHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo((currentPosition - firstPosition) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	/** Drags the pages with the finger and snaps to a page on release; true while dragging. */
	private boolean handleTouch(MotionEvent ev) {
		if (getChildCount() == 0 || getWidth() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The timer waits while a finger is down.
			handler.removeCallbacks(flip);
			downX = lastX = x;
			downY = ev.getY();
			// A finger on a page that is still moving catches it. dragging is not cleared here: the
			// same down can come through onInterceptTouchEvent and then onTouchEvent.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - downX);
			if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = x;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				int max = (getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragging = dragging;
			dragging = false;
			if (wasDragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getXVelocity();
				float page = (float) getScrollX() / getWidth();
				int index;
				if (velocity < -minFlingVelocity) {
					index = (int) Math.ceil(page);
				} else if (velocity > minFlingVelocity) {
					index = (int) Math.floor(page);
				} else {
					index = Math.round(page);
				}
				index = Math.max(0, Math.min(index, getChildCount() - 1));
				snapTo(firstPosition + index);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			if (autoFlow) {
				handler.removeCallbacks(flip);
				handler.postDelayed(flip, timeSpan);
			}
			return wasDragging;
		}
		return dragging;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(flip);
	}
}
