package com.landavo.aihuasheng.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager nested inside another pager or a scrolling parent. While it is touched the parent
 * may not take the gesture, and a tap (down and up with little movement) is reported through
 * OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private OnSingleTouchListener mOnSingleTouchListener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is in pixels, scaled for the screen density.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Every event is passed on to the pager, so paging still works alongside tap detection.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Asked on down and on every move, so no parent takes any part of a gesture that
			// starts on this pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// A tap means both axes moved less than the slop; the listener runs before the pager
			// sees the up.
			if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
					&& mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
