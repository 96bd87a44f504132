package com.landavo.aihuasheng.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A one-row list: the adapter's views are laid out left to right and the row scrolls
 * horizontally (drag and fling). A tap on an item goes to the OnItemClickListener. Every item
 * view is kept as a child; on a data change the adapter is asked again, with the old child at the
 * same position as its convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mMaxScroll;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are rebuilt in the next onMeasure or onLayout, not here.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling; returning true claims the gesture, so this view
				// keeps getting its moves.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy)) {
					// A sideways drag belongs to this row, not to a scrolling parent
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is positive when the finger moves left, which raises scrollX; the result is
				// held within 0 to mMaxScroll, e.g. at 100 with mMaxScroll 150, dx 80 gives 150.
				scrollTo(Math.max(0, Math.min(mMaxScroll, getScrollX() + (int) dx)), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a finger moving left (negative vx) must raise scrollX; the
				// fling stays within 0 to mMaxScroll.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, mMaxScroll, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are placed in content coordinates, so the tap is shifted by the scroll;
				// child index equals adapter position because every item is a child.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Children of the old adapter are dropped here, so none is offered to the new adapter as a
		// convertView.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// No selection in this row
	}

	/** Asks the adapter for every item view after a data change. */
	private void fillChildren() {
		// Old children are handed back by position as convertView; items beyond the old count get
		// null.
		mDataChanged = false;
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout does not request another layout, as this runs during measure or
			// layout.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			// Rebuilt here so the new children get measured; onLayout does the same for a change
			// that comes after measure.
			fillChildren();
		}
		int padV = getPaddingTop() + getPaddingBottom();
		int padH = getPaddingLeft() + getPaddingRight();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int contentW = 0;
		int contentH = 0;
		// Each item takes its own width; its height comes from the row's spec less the vertical
		// padding.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Children get the row's height; their widths are free
			child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, padV, lp.height));
			contentW += child.getMeasuredWidth();
			contentH = Math.max(contentH, child.getMeasuredHeight());
		}
		// Wanted width is every item's width plus the padding, resolved against the parent's spec.
		setMeasuredDimension(resolveSize(contentW + padH, widthMeasureSpec),
				resolveSize(contentH + padV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			fillChildren();
			// Children added just now were never measured, so the row measures itself at its
			// present size before placing them.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: items totalling 900 px with no padding in a 360 px row give 540; a row wider
		// than its content gives 0.
		mMaxScroll = Math.max(0, x + getPaddingRight() - (r - l));
		// After items are removed the scroll is pulled back inside the new range.
		if (getScrollX() > mMaxScroll) {
			scrollTo(mMaxScroll, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Keeps drawing frames until the fling ends.
			postInvalidate();
		}
	}

	/** Lets a parent pager see that this row can still scroll sideways. */
	@Override
	protected int computeHorizontalScrollRange() {
		// With the default offset (scrollX) and extent (width), canScrollHorizontally stays true
		// until scrollX reaches mMaxScroll.
		return mMaxScroll + getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees every event, even one a child
		// handled, so a drag over a clickable item still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
