package com.landavo.aihuasheng.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The footer-only kind of PullToRefreshView: pulling up at the bottom of the list calls the
 * listener; there is no header, so onHeaderRefreshComplete has nothing to end.
 */
public class OnlyFootRefreshView extends PullToRefreshView {

	public OnlyFootRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs in the constructor, before onFinishInflate adds the XML children and the footer.
		removeHeader();
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		// Wraps the listener so it receives this view as its own type; listener must not be null,
		// as it is called without a check.
		super.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				listener.onFooterRefresh(OnlyFootRefreshView.this);
			}
		});
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(OnlyFootRefreshView view);
	}
}
