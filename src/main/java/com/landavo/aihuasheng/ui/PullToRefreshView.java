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
 * A vertical layout around one ListView or GridView, with a pull-down header and a pull-up footer.
 * The header sits just above the top edge and the footer just below the bottom edge; a pull
 * scrolls this layout so one of them comes into view. Releasing past its height starts the
 * refresh and calls the listener; the caller ends it with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * PULL: pulled less than the view's height; RELEASE: pulled past it, so letting go refreshes;
	 * REFRESHING: lasts until the matching complete call.
	 */
	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mHeaderState = IDLE;

	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mFooterHeight;
	private int mFooterState = IDLE;
	private boolean mFooterEnabled = true;
	private boolean mHeaderEnabled = true;

	private AdapterView<?> mAdapterView;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	// 1 while the header is pulled down, -1 while the footer is pulled up, 0 otherwise
	private int mPull;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// A spec of 0 is UNSPECIFIED on both axes, giving the header's natural height before any
		// layout.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// A negative top margin as tall as the header keeps it above the top edge
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		// Added in the constructor, so the header comes before every child inflated from XML.
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflated here rather than in the constructor so it is added after the XML children and
		// ends up last.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The content fills this view, so the footer is laid out below the bottom edge
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// The first AdapterView child is the list the pull checks; without one no pull ever
		// starts.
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
			// Returning true takes the gesture from the list once a pull starts; the rest goes to
			// onTouchEvent.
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
			// A gesture that reached here without a pull may still start one on a later move.
			if (mPull == 0 && !startPull(e)) {
				break;
			}
			// Half the finger's travel, so the pull feels heavy
			int offset = (int) ((e.getY() - mDownY) / 2);
			// Example: with a 120 px header, a 200 px drag down shows 100 px of it (PULL); 240 px
			// shows all 120 and reaches RELEASE.
			if (mPull == 1) {
				// Dragging back past the start stops at 0 rather than moving the other way.
				int y = Math.max(0, offset);
				scrollTo(0, -y);
				setHeaderState(y >= mHeaderHeight ? RELEASE : PULL);
			} else {
				int y = Math.max(0, -offset);
				scrollTo(0, y);
				setFooterState(y >= mFooterHeight ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull released past the full height refreshes; any other jumps back to 0 with
			// no animation.
			if (mPull == 1) {
				if (mHeaderState == RELEASE) {
					headerRefreshing();
				} else {
					setHeaderState(IDLE);
					scrollTo(0, 0);
				}
			} else if (mPull == -1) {
				if (mFooterState == RELEASE) {
					footerRefreshing();
				} else {
					setFooterState(IDLE);
					scrollTo(0, 0);
				}
			}
			mPull = 0;
			break;
		}
		// Every event is consumed so the whole gesture comes here.
		return true;
	}

	/** Starts a pull when the drag is vertical and the list is at the edge it is pulled from. */
	private boolean startPull(MotionEvent e) {
		float dy = e.getY() - mDownY;
		// The drag must pass the slop and be more vertical than horizontal; nothing starts while
		// either end is refreshing.
		if (mAdapterView == null || mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(e.getX() - mDownX)) {
			return false;
		}
		if (dy > 0 && mHeaderEnabled && isAtTop()) {
			mPull = 1;
		} else if (dy < 0 && mFooterEnabled && isAtBottom()) {
			mPull = -1;
		} else {
			return false;
		}
		// The offset is counted from where the pull began, so the slop distance is not added to
		// it.
		mDownY = e.getY();
		return true;
	}

	private boolean isAtTop() {
		// An empty list counts as at the top, so an empty page can be pulled down; it never counts
		// as at the bottom.
		if (mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top only if the first item is shown and its top is not above the list's top
		// padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isAtBottom() {
		int n = mAdapterView.getChildCount();
		if (n == 0) {
			return false;
		}
		// At the bottom only if the last item is shown and ends within the bottom padding.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(n - 1).getBottom()
						<= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	private void setHeaderState(int state) {
		// A repeated state is ignored, so each move does not reset the image and text.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		}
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

	private void headerRefreshing() {
		setHeaderState(REFRESHING);
		// The header is held fully in view while it refreshes.
		scrollTo(0, -mHeaderHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** Shows the footer in its loading state and asks the listener for more. */
	public void footerRefreshing() {
		// A call while already refreshing calls the listener again, though the state does not
		// change.
		setFooterState(REFRESHING);
		scrollTo(0, mFooterHeight);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Has no effect unless a header refresh is running.
		if (mHeaderState == REFRESHING) {
			setHeaderState(IDLE);
			scrollTo(0, 0);
		}
	}

	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setFooterState(IDLE);
			scrollTo(0, 0);
		}
	}

	/** Takes the header away, for the footer-only kind. */
	void removeHeader() {
		// With mHeaderEnabled false startPull never starts a header pull; mHeaderView stays set.
		mHeaderEnabled = false;
		removeView(mHeaderView);
	}

	/** Hides the footer for a list that has no further pages; pulling up then does nothing. */
	public void onFooterVisible() {
		mFooterEnabled = false;
		mFooterView.setVisibility(View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
