/*
 * Signs a user in, either with an account name and password posted to a login endpoint, or through
 * QQ or Sina Weibo authorization whose open id and token are posted to an OAuth endpoint. Both
 * paths store the returned uid and token through SPBiz, then end the screen in a way chosen by the
 * "where" intent extra: broadcast and finish, report a result to MainActivity, or just finish. The
 * authorization callbacks and the handler share the type and where fields. initStatus creates
 * handler, dia and biz, so every click and callback path needs it to have run first.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.DialogBiz;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.biz.SocialBiz;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Passed as the listener to biz.authorize, so the platform's onComplete, onCancel and onError
 * callbacks come back to this activity.
 */
public class LoginActivity extends BaseActivity implements
		PlatformActionListener {
	private TextView tvQQ;
	private TextView tvSina;
	private TextView tvFanhui;
	private TextView tvWangjimima;
	private EditText etZhanghao, etMima;
	private Button btDenglu, btZhuce;
	private DialogBiz dia;
	private SocialBiz biz;
	private Handler handler;
	/**
	 * Shared instance from LoginSampleHelper.getInstance(), used only by aliDenglu.
	 */
	private LoginSampleHelper loginHelper;
	/**
	 * The what values of the handler's messages: login done, authorization cancelled, authorization
	 * failed.
	 */
	public static final int WHAT_LOGIN_RESULT = 0x01;
	public static final int WHAT_AUTH_CANCEL = 0x03;
	public static final int WHAT_AUTH_ERROR = 0x04;
	/**
	 * Keys under which aliDenglu's success callback stores the uid and the stored ali password in
	 * IMPrefsTools preferences.
	 */
	private static final String USER_ID = "userId";
	private static final String PASSWORD = "password";
	/**
	 * Set to "weibo" or "qq" just before authorize, then sent as the "type" parameter by login(),
	 * so it names the platform whose authorization finished.
	 */
	private String type;
	/**
	 * Replaced in initStatus by the "where" extra; compared in both success branches to pick how
	 * the screen closes.
	 */
	private String where = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_fanhui:
			finish();
			break;
		case R.id.bt_login_denglu:
			String zhanghao = etZhanghao.getText().toString();
			String mima = etMima.getText().toString();
			// The empty check runs first, so the length rule below only sees non-empty input.
			if (TextUtils.isEmpty(zhanghao) || TextUtils.isEmpty(mima)) {
				T.showShort(mContext, "账号或密码不能为空");
				return;
			}
			// Fewer than six characters is refused before any request is sent, e.g. "12345" stops
			// here.
			if (mima.length() < 6) {
				T.showShort(mContext, "密码不能少于6位");
				return;
			}
			shouxieDenglu(zhanghao, mima);
			break;
		case R.id.bt_login_zhuce:
			dia.showZhuCeDialog();
			break;
		case R.id.tv_login_sina:
			type = "weibo";
			biz.authorize(new SinaWeibo(this), this);
			// The loading dialog is shown right after authorization starts; the result arrives
			// later through onComplete, onCancel or onError.
			dia.showJiazai();
			break;
		case R.id.tv_login_qq:
			type = "qq";
			biz.authorize(new QQ(this), this);
			dia.showJiazai();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initStatus() {
		where = getIntent().getStringExtra("where");
		loginHelper = LoginSampleHelper.getInstance();
		// Created in initStatus with no Looper argument, so it binds to the calling thread's
		// Looper and handleMessage runs there, whichever thread posts the message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_LOGIN_RESULT:
					T.showShort(mContext, "登录成功");
					Intent i = new Intent();
					// MainActivity reads this "ok" extra in onActivityResult for its request code
					// 1 and then switches to its tab 4.
					i.putExtra("ok", "ok");
					setResult(RESULT_OK, i);
					finish();
					break;
				case WHAT_AUTH_CANCEL:
					T.showShort(mContext, "授权已取消");
					break;
				case WHAT_AUTH_ERROR:
					T.showShort(mContext, "授权失败");
					break;
				// A message with what 99 carries "user_name" and "password" in its data Bundle and
				// starts the same password login as the login button.
				case 99:
					dia.showJiazai();
					Bundle bundle = msg.getData();
					String user_name = bundle.getString("user_name");
					String password = bundle.getString("password");
					shouxieDenglu(user_name, password);
					break;
				default:
					break;
				}
			};
		};
		// DialogBiz gets the same handler and request queue.
		dia = new DialogBiz(mContext, handler, mQueue);
		biz = new SocialBiz(getApplicationContext(), handler);
	}

	@Override
	protected void setupView() {
		tvQQ = (TextView) findViewById(R.id.tv_login_qq);
		tvSina = (TextView) findViewById(R.id.tv_login_sina);
		tvFanhui = (TextView) findViewById(R.id.tv_login_fanhui);
		tvWangjimima = (TextView) findViewById(R.id.tv_login_wangjimima);
		etZhanghao = (EditText) findViewById(R.id.et_login_zhanghao);
		etMima = (EditText) findViewById(R.id.et_login_mima);
		btDenglu = (Button) findViewById(R.id.bt_login_denglu);
		btZhuce = (Button) findViewById(R.id.bt_login_zhuce);
	}

	@Override
	protected void addListener() {
		tvQQ.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvSina.setOnClickListener(this);
		btDenglu.setOnClickListener(this);
		btZhuce.setOnClickListener(this);
		tvWangjimima.setOnClickListener(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// ACTION_USER_INFOR is the only action this screen reacts to; other actions are only logged.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(WHAT_AUTH_CANCEL);
		}
		L.e("登陆", "onCancel");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action leads to a server login; its open id and token come from the
		// platform's local database after authorization.
		if (action == Platform.ACTION_USER_INFOR) {
			String open_id = platform.getDb().getUserId();
			String access_token = platform.getDb().getToken();
			login(open_id, access_token);
		}
		L.e("登陆", "oncomplete");
	}

	// 手写登陆
	private void shouxieDenglu(final String user_name, final String password) {
		// Posts user_name and password as form fields (getParams below). Response code "3003"
		// means wrong credentials, "1" means success, any other code is a general failure. A body
		// that is not JSON, or has no code, throws inside the try and ends in the same failure
		// message.
		String url = "https://app.example/apis/login";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = JSONObject.parseObject(response);
							String code = json.getString("code");
							L.i("TAG", "code" + code);
							if (code.equals("3003")) {
								T.showShort(mContext, "账号或密码错误，请重试");
							} else if (code.equals("1")) {
								JSONObject data = json.getJSONObject("data");
								JSONObject user = data.getJSONObject("user");
								String token = data.getString("token");
								String uid = user.getString("uid");
								SPBiz.setUid(mContext, uid);
								SPBiz.setToken(mContext, token);
								// "GuanzhuFrament" gets the login broadcast and then closes;
								// "MainActivity" goes through WHAT_LOGIN_RESULT so the handler
								// sets RESULT_OK before finishing; anything else just finishes.
								if (where.equals("GuanzhuFrament")) {
									sendBroadcast(new Intent(
											"cn.ihuasheng.broadcastreceiverregister.login"));
									finish();
								} else if (where.equals("MainActivity")) {
									sendMSG(handler, WHAT_LOGIN_RESULT, 0, 0, null);
								} else {
									finish();
								}
							} else {
								T.showShort(mContext, "登录失败，请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showLong(mContext, "登录失败，请重试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(mContext, "登录失败，请检查您的网络");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_name", user_name);
				map.put("password", password);
				return map;
			}
		};
		// Volley runs the request off the main thread and delivers onResponse or onErrorResponse
		// on the main thread.
		mQueue.add(sr);
	}

	/**
	 * Same flow as shouxieDenglu, but sends the platform's open id and access token plus type, and
	 * treats every code other than "1" as failure.
	 */
	private void login(final String open_id, final String access_token) {
		String url = "https://app.example/apis/oauth/user";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = JSONObject.parseObject(response);
							String code = json.getString("code");
							if (!code.equals("1")) {
								T.showShort(mContext, "登录失败，请重试");
							} else if (code.equals("1")) {
								JSONObject data = json.getJSONObject("data");
								JSONObject user = data.getJSONObject("user");
								String token = data.getString("token");
								String uid = user.getString("uid");
								SPBiz.setUid(mContext, uid);
								SPBiz.setToken(mContext, token);
								if (where.equals("GuanzhuFrament")) {
									sendBroadcast(new Intent(
											"cn.ihuasheng.broadcastreceiverregister.login"));
									finish();
								} else if (where.equals("MainActivity")) {
									sendMSG(handler, WHAT_LOGIN_RESULT, 0, 0, null);
								} else {
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showLong(mContext, "登录失败，请重试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(mContext, "登录失败，请检查您的网络");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("open_id", open_id);
				map.put("access_token", access_token);
				map.put("type", type);
				return map;
			}
		};
		mQueue.add(sr);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// As in onCancel, only the user-info action reaches the handler; the error's stack trace
		// is printed for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(WHAT_AUTH_ERROR);
		}
		t.printStackTrace();
		L.e("登陆", "onError");
	}

	private void getAliPassword() {
		String url = "https://app.example/apis/ali/credential";
		// With a null request body this JsonObjectRequest is sent as GET; the server identifies
		// the user by the token header set below.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<org.json.JSONObject>() {

					@Override
					public void onResponse(org.json.JSONObject obj) {
						try {
							int code = obj.getInt("code");
							// Any code other than 1 leaves the stored ali password unchanged; on 1
							// the data.credential value is saved with SPBiz.setAliPwd.
							if (code != 1) {
								T.showLong(mContext, "获取数据失败，请重试");
							}
							if (code == 1) {
								String pwd = obj.getJSONObject("data")
										.getString("credential");
								SPBiz.setAliPwd(mContext, pwd);
								T.showLong(mContext, "获取数据成功");
							}
						} catch (Exception e) {
							T.showLong(mContext, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	public void aliDenglu() {
		// Logs out of the previous session before logging in with the stored uid and the password
		// saved by getAliPassword.
		loginHelper.loginOut_Sample();
		loginHelper.login_Sample(SPBiz.getUid(mContext),
				SPBiz.getAliPwd(mContext), new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						// The pair is written to local preferences only after a successful login,
						// so a failed attempt keeps the previous values.
						saveIdPasswordToLocal(SPBiz.getUid(mContext),
								SPBiz.getAliPwd(mContext));
						T.showShort(mContext, "Aili登录成功");
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int code, String info) {
						WxLog.w("TAG", "登录失败 错误码：" + code + "  错误信息：" + info);
					}
				});
	}

	private void saveIdPasswordToLocal(String userId, String password) {
		IMPrefsTools.setStringPrefs(this, USER_ID, userId);
		IMPrefsTools.setStringPrefs(this, PASSWORD, password);
	}
}
