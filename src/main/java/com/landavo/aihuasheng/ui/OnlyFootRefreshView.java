package com.landavo.aihuasheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landavo.aihuasheng.R;

/**
 * The footer-only kind of PullToRefreshView: a vertical layout around one ListView or GridView
 * whose footer sits just below the bottom edge. Pulling up at the bottom of the list scrolls the
 * footer into view; releasing past its height calls the listener, and onFooterRefreshComplete
 * hides it again.
 */
public class OnlyFootRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mFooterHeight;
	private int mFooterState = IDLE;

	private AdapterView<?> mAdapterView;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;

	private OnFooterRefreshListener mOnFooterRefreshListener;

	public OnlyFootRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The content fills this view, so the footer is laid out below the bottom edge
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(e);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !startPull(e)) {
				break;
			}
			// Half the finger's travel, so the pull feels heavy
			int y = Math.max(0, (int) ((mDownY - e.getY()) / 2));
			scrollTo(0, y);
			setFooterState(y >= mFooterHeight ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				if (mFooterState == RELEASE) {
					footerRefreshing();
				} else {
					setFooterState(IDLE);
					scrollTo(0, 0);
				}
			}
			mPulling = false;
			break;
		}
		return true;
	}

	/** Starts a pull when the drag is upward and the list shows its last row in full. */
	private boolean startPull(MotionEvent e) {
		float dy = e.getY() - mDownY;
		if (mAdapterView == null || mFooterState == REFRESHING || dy >= -mTouchSlop
				|| Math.abs(dy) <= Math.abs(e.getX() - mDownX)) {
			return false;
		}
		int n = mAdapterView.getChildCount();
		if (n == 0 || mAdapterView.getLastVisiblePosition() != mAdapterView.getCount() - 1
				|| mAdapterView.getChildAt(n - 1).getBottom()
						> mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
			return false;
		}
		mPulling = true;
		mDownY = e.getY();
		return true;
	}

	private void setFooterState(int state) {
		if (state == mFooterState) {
			return;
		}
		mFooterState = state;
		mFooterImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mFooterProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterText.setText(R.string.pull_to_refresh_footer_release_label);
		} else if (state == REFRESHING) {
			mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		} else {
			mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private void footerRefreshing() {
		setFooterState(REFRESHING);
		scrollTo(0, mFooterHeight);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setFooterState(IDLE);
			scrollTo(0, 0);
		}
	}

	/** There is no header here; callers end both kinds of refresh in pairs. */
	public void onHeaderRefreshComplete() {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(OnlyFootRefreshView view);
	}
}
