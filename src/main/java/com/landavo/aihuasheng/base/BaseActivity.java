package com.landavo.aihuasheng.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the plain activities: onCreate sets the content, the state, the views and the listeners,
 * in that order.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity mContext;
	protected RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and mQueue are set before the hooks, so subclasses can use them from initStatus
		// on. Each activity has its own queue.
		mContext = this;
		mQueue = Volley.newRequestQueue(this);
		// The content comes first, so setupView's findViewById finds the views. initStatus runs
		// before setupView, so handlers and data exist when adapters are built.
		setContentView();
		initStatus();
		setupView();
		addListener();
	}

	protected abstract void setContentView();

	protected abstract void initStatus();

	protected abstract void setupView();

	protected abstract void addListener();

	public void sendMSG(Handler handler, int what, int arg1, int arg2, Object obj) {
		// obtainMessage takes a pooled Message rather than a new one.
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}
}
