/*
 * Shows and toggles the QQ and Sina Weibo authorization state on a settings screen, and logs the
 * user out. initStatus creates both ShareSDK platforms and a Handler. setupView reads each
 * platform's isValid to pick a checked or unchecked icon, and also calls getPlatformuserName for
 * an authorized platform. Clicking a row either removes the account and unchecks it, or starts a
 * user-info request whose listener posts QQ, SINA or MSG_WHAT_CANCEL messages that the Handler
 * turns into icon changes. The logout row sends a logout request, blanks the stored token, uid,
 * avatar and AliPwd values, broadcasts a logout intent and closes.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SheZhiActivity extends BaseActivity {

	private TextView ckWeibo, ckQQ;
	private TextView tvFanhui, tvZhuxiao;
	/**
	 * Token captured once in initStatus; the logout request header reads this copy, so blanking
	 * the stored token afterwards does not change what is sent.
	 */
	private String token;
	private final static int QQ = 1;
	private final static int SINA = 2;
	/**
	 * what code for a cancelled request; the platform is carried in arg1 as QQ or SINA, so this
	 * value must differ from both.
	 */
	private final static int MSG_WHAT_CANCEL = 999;
	private Platform sinaplat;
	private Platform qqplat;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_she_zhi);
	}

	@Override
	protected void initStatus() {
		token = SPBiz.getToken(mContext);
		ShareSDK.initSDK(this);
		sinaplat = new SinaWeibo(this);
		qqplat = new QQ(this);
		// Listener callbacks post here instead of touching views, so icon changes run on the
		// Handler's thread; a cancel with any arg1 other than QQ or SINA changes nothing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case QQ:
					ChangeQQstatus(true);
					break;

				case SINA:
					ChangeSINAstatus(true);
					break;
				case MSG_WHAT_CANCEL:
					switch (msg.arg1) {
					case QQ:
						ChangeQQstatus(false);
						break;
					case SINA:
						ChangeSINAstatus(false);
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
			}

		};
	}

	@Override
	protected void setupView() {
		ckQQ = (TextView) findViewById(R.id.ck_shezhi_qq_shouquan);
		ckWeibo = (TextView) findViewById(R.id.ck_shezhi_weibo_shouquan);
		tvFanhui = (TextView) findViewById(R.id.tv_shezhi_fanhui);
		tvZhuxiao = (TextView) findViewById(R.id.tv_shezhi_zhuxiao);
		// Needs qqplat and sinaplat from initStatus, so initStatus must run before this method.
		if (platisValid(qqplat)) {
			getPlatformuserName(qqplat, QQ);
			ChangeQQstatus(true);
		} else {
			ChangeQQstatus(false);
		}
		if (platisValid(sinaplat)) {
			ChangeSINAstatus(true);
			getPlatformuserName(sinaplat, SINA);
		} else {
			ChangeSINAstatus(false);
		}
	}

	@Override
	protected void addListener() {
		ckQQ.setOnClickListener(this);
		ckWeibo.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvZhuxiao.setOnClickListener(this);
	}

	/**
	 * 判断平台是否有效
	 */
	private boolean platisValid(Platform plat) {
		return plat.isValid();
	}

	/**
	 * 请求平台用户信息，并通过handler更新授权状态
	 */
	private void getPlatformuserName(Platform plat, final int platType) {

		// onError is empty, so a failed request leaves the icon as it was; only onComplete checks
		// it and only onCancel unchecks it.
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
				switch (platType) {
				case QQ:
					handler.sendEmptyMessage(QQ);
					break;

				case SINA:
					handler.sendEmptyMessage(SINA);
					break;
				default:
					break;
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_WHAT_CANCEL;
				switch (platType) {
				case QQ:
					msg.arg1 = QQ;
					break;
				case SINA:
					msg.arg1 = SINA;
					break;
				default:
					break;
				}
				handler.sendMessage(msg);
			}
		});
		// showUser(null) asks the platform for user info; the result arrives through the listener
		// set just above, which must be in place first.
		plat.showUser(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_shezhi_qq_shouquan:
			// Each row toggles: an authorized platform has its account removed and is unchecked at
			// once, while an unauthorized one is checked only after onComplete arrives.
			if (platisValid(qqplat)) {
				qqplat.removeAccount();
				ChangeQQstatus(false);
			} else {
				qqplat.SSOSetting(true);
				getPlatformuserName(qqplat, QQ);
			}
			break;
		case R.id.ck_shezhi_weibo_shouquan:
			if (platisValid(sinaplat)) {
				sinaplat.removeAccount();
				ChangeSINAstatus(false);
			} else {
				sinaplat.SSOSetting(true);
				getPlatformuserName(sinaplat,SINA);
			}

			break;
		case R.id.tv_shezhi_fanhui:
			finish();
			break;
		// tuichu only queues the request, so the stored values are blanked and the screen finished
		// without waiting for the server reply.
		case R.id.tv_shezhi_zhuxiao:
			tuichu();
			SPBiz.setToken(mContext, "");
			SPBiz.setUid(mContext, "");
			SPBiz.setAvatar(mContext, "");
			SPBiz.setAliPwd(mContext, "");
			sendBroadcast(new Intent("cn.ihuasheng.funnymoment.action.logout"));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With a null body Volley sends this as a GET; a response code of 1 shows a success toast,
	 * while any other code, a parse error or a network error is only logged.
	 */
	public void tuichu() {
		String url = "https://app-server.example/apis/logout";
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				try {
					int code = obj.getInt("code");
					if (code != 1) {
						L.e("TAG", "shibai");
					} else if (code == 1) {
						T.showShort(mContext, "注销成功");
						L.e("TAG", "chenggong");
					}
				} catch (Exception e) {
					L.e("TAG", "yichang");
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				L.e("TAG", "wangluo");

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}

		};
		mQueue.add(jsonObjReq);
	}

	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so setBounds to its minimum size
	 * is needed or the icon has no size; true shows the selected icon, false the unselected one.
	 */
	private void ChangeQQstatus(boolean isValid) {
		if (isValid) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.shouquan_xuanzhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ckQQ.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.shouquan_weixuanzhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ckQQ.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private void ChangeSINAstatus(boolean isValid) {
		if (isValid) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.shouquan_xuanzhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ckWeibo.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.shouquan_weixuanzhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ckWeibo.setCompoundDrawables(drawable, null, null, null);
		}
	}
}
