package com.landavo.aihuasheng.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the activities that host fragments, with the same onCreate order as BaseActivity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext;
	protected RequestQueue mQueue;

	/**
	 * Runs the hooks in a fixed order: the layout is set first so setupView can find its views,
	 * and listeners are added last, once those views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// One request queue per activity, made before the hooks so any of them may queue requests.
		mQueue = Volley.newRequestQueue(this);
		setContentView();
		initStatus();
		setupView();
		addListener();
	}

	protected abstract void setContentView();

	protected abstract void initStatus();

	protected abstract void setupView();

	protected abstract void addListener();

	protected abstract String getPageName();

	/**
	 * The message comes from the handler's pool rather than being allocated; handler must not be
	 * null.
	 */
	public void sendMsg(Handler handler, int what, int arg1, int arg2, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}
}
