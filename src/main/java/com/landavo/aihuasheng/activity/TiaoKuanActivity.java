/*
 * Shows a fixed terms page from the server in a WebView, with a text view that closes the screen.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;

public class TiaoKuanActivity extends BaseActivity {
	private WebView webView;
	private TextView tvFanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once on creation, so webView must already be bound when super.onCreate returns.
		webView.loadUrl("http://app.example/static/docs/net_protocol.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tiaokuan_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tiao_kuan);
	}

	@Override
	protected void initStatus() {

	}

	@Override
	protected void setupView() {
		webView = (WebView) findViewById(R.id.wv);
		tvFanhui = (TextView) findViewById(R.id.tv_tiaokuan_fanhui);
	}

	@Override
	protected void addListener() {
		// The activity itself handles the tap in onClick, which finishes the screen when the back
		// text's id matches.
		tvFanhui.setOnClickListener(this);

	}

}
