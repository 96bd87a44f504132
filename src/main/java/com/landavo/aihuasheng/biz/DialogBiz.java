/*
 * Builds the app's modal dialogs (share sheet, registration form, school or area picker, loading
 * spinner) and sends the network calls behind them through the shared Volley queue. Results go
 * back to the owning screen as Handler messages. A picked list row is posted from CommentThread,
 * and a successful registration is posted from DengluThread with the entered credentials. In the
 * picker, each edit of the text field sends one search request. Its response rebuilds the shared
 * list field and the list view's adapter, and row clicks index into that same list. Every request
 * carries the token stored by SPBiz.
 */
package com.landavo.aihuasheng.biz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.TiaoKuanActivity;
import com.landavo.aihuasheng.adapter.SchoolAdapter;
import com.landavo.aihuasheng.entity.SchoolEntity;
import com.landavo.aihuasheng.entity.ShareBean;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogBiz {
	/**
	 * Used to build dialogs and toasts, to start the terms activity and to read the stored token.
	 */
	Activity context;
	/**
	 * Receives every result message this class posts; the meaning of each what code is left to
	 * whoever handles them.
	 */
	Handler handler;
	LayoutInflater inflater;
	RequestQueue mQueue;
	/**
	 * Rows currently shown in the picker. Each successful search response replaces it, and row
	 * clicks read from it, so a clicked position always refers to the most recent list.
	 */
	private ArrayList<SchoolEntity> list;
	private SocialBiz socialBiz;

	/**
	 * The inflater is created once here and reused for every dialog layout.
	 */
	public DialogBiz(Activity context, Handler handler, RequestQueue mQueue) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.context = context;
		socialBiz = new SocialBiz(context, handler);
		this.mQueue = mQueue;
	}

	/**
	 * Shows a full-width sheet anchored to the bottom. Each platform row hands sb and l to
	 * SocialBiz and then dismisses the sheet; the cancel row only dismisses.
	 */
	public void showShare(ShareBean sb, final PlatformActionListener l) {
		final Dialog dialog = new Dialog(context, R.style.RH_Dialog);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_share_fenxiang, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 控件
		TextView tvQQ = (TextView) layout.findViewById(R.id.tv_share_qq);
		TextView tvSina = (TextView) layout.findViewById(R.id.tv_share_sina);
		TextView tvQuxiao = (TextView) layout
				.findViewById(R.id.tv_share_quxiao);
		TextView tvQzone = (TextView) layout.findViewById(R.id.tv_share_qzone);
		// 事件
		tvQQ.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				socialBiz.shareByQQ(sb, l);
				dialog.dismiss();
			}
		});
		tvSina.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				socialBiz.shareBySINA(sb, l);
				dialog.dismiss();
			}
		});
		tvQzone.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				socialBiz.shareByQZONE(sb, l);
				dialog.dismiss();
			}
		});
		tvQuxiao.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 账号注册
	public void showZhuCeDialog() {
		final Dialog dialog = new Dialog(context, R.style.RH_Dialog);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_zhuce, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A transparent window background means only the layout's own drawing shows around the
		// centered form.
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		// 控件
		final EditText etZhanghao = (EditText) layout
				.findViewById(R.id.et_zhuce_zhanghao);
		final EditText etMima = (EditText) layout
				.findViewById(R.id.et_zhuce_mima);
		final EditText etChongfumima = (EditText) layout
				.findViewById(R.id.et_zhuce_chongfumima);
		TextView tvTiaokuan = (TextView) layout
				.findViewById(R.id.tv_zhuce_tiaokuan);
		Button btQueren = (Button) layout.findViewById(R.id.bt_zhuce_queren);
		// 事件
		tvTiaokuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is not dismissed here, so the form is still open when the terms page
				// is closed.
				Intent i = new Intent(context, TiaoKuanActivity.class);
				context.startActivity(i);

			}
		});
		btQueren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String zhanghao = etZhanghao.getText().toString();
				String mima = etMima.getText().toString();
				String cfMima = etChongfumima.getText().toString();
				// Checks run in order and stop at the first failure: emptiness, an account of at
				// least 3 characters, a password of at least 6, then the match. For example,
				// account "ab" with "123456" typed twice fails at the length-3 check. Only when
				// all checks pass is the request sent, and the dialog stays open until the server
				// answers.
				if (TextUtils.isEmpty(zhanghao) || TextUtils.isEmpty(mima)
						|| TextUtils.isEmpty(cfMima)) {
					T.showShort(context, "账号或密码不能为空");
				} else if (zhanghao.length() < 3) {
					T.showShort(context, "账号不能小于3位");
				} else if (mima.length() < 6) {
					T.showShort(context, "密码不能小于6位");
				} else if (!mima.equals(cfMima)) {
					T.showShort(context, "重复密码不正确");
				} else {
					shouxieZhuce(zhanghao, mima, dialog);
				}
			}
		});
		dialog.show();
	}

	// 选择学校，省、市、区
	public void showSchoolSSQ(final int type) {
		// type selects the data source: 4 searches schools, and any other value searches areas
		// with level set to type. The same value later picks the message code in CommentThread.
		final Dialog dialog = new Dialog(context, R.style.RH_Dialog);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_xuexiao_xuanze, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// 控件
		final TextView tvFanhui = (TextView) layout
				.findViewById(R.id.iv_dialog_school_fanhui);
		final EditText etShurukuang = (EditText) layout
				.findViewById(R.id.et_dialog_school_shurukuang);
		final ListView lvContent = (ListView) layout
				.findViewById(R.id.lv_dialog_school_content);
		// 事件
		lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is posted from a background thread and the dialog closes at once. list
				// is non-null here because the adapter showing these rows was built from it.
				SchoolEntity school = list.get(position);
				CommentThread thread = new CommentThread();
				thread.setSelection(school, type);
				thread.start();
				dialog.dismiss();
			}
		});
		tvFanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		etShurukuang.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Fires one request per edit, including when the text becomes empty. Whichever
			// response arrives last replaces list and the adapter.
			public void afterTextChanged(Editable s) {
				if (type == 4) {
					// 获取学校
					getSchool(etShurukuang.getText().toString(), lvContent);
				} else {
					getCity(etShurukuang.getText().toString(), lvContent, type);
				}

			}
		});

		dialog.show();
	}

	/**
	 * Returns the shown spinner so the caller can dismiss it later. The back key can cancel it,
	 * and the message is always the login text.
	 */
	public ProgressDialog showJiazai() {
		ProgressDialog progressBar = new ProgressDialog(context);
		progressBar.setCancelable(true);// 设置是否可以通过点击Back键取消
		progressBar.setMessage("登录中，请稍等 ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); // ProgressDialog的风格
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		return progressBar;
	}

	// 利用volley获取学校信息
	private void getSchool(String keyword, final ListView lvContent) {
		String url = "";
		try {
			url = "https://api.example/apis/search/school?q="
					+ URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						L.i("TAG", obj.toString());
						try {
							int code = obj.getInt("code");
							// Any code other than 1 reports failure. On 1, data.schools is mapped
							// row by row into SchoolEntity. If a row fails to parse after list was
							// reset, the catch runs: list keeps the rows parsed so far, but the
							// adapter still shows the previous list.
							if (code != 1) {
								T.showLong(context, "获取数据失败");
							} else if (code == 1) {
								T.showLong(context, "获取数据成功");
								JSONArray arr = obj.getJSONObject("data")
										.getJSONArray("schools");
								list = new ArrayList<SchoolEntity>();
								for (int i = 0; i < arr.length(); i++) {
									SchoolEntity entity = new SchoolEntity(
											arr.getJSONObject(i));
									list.add(entity);
								}
								SchoolAdapter adapter = new SchoolAdapter(
										context, list);
								lvContent.setAdapter(adapter);
							}
						} catch (Exception e) {
							T.showLong(context, "获取数据失败，请重试");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(context, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(context));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	/**
	 * Same flow as getSchool, except the level query parameter carries type and the rows come from
	 * data.areas.
	 */
	private void getCity(String keyword, final ListView lvContent, int type) {
		String url = "";
		try {
			url = "https://api.example/apis/search/area?q="
					+ URLEncoder.encode(keyword, "utf-8") + "&level=" + type;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						L.i("TAG", obj.toString());
						try {
							int code = obj.getInt("code");
							if (code != 1) {
								T.showLong(context, "获取数据失败");
							} else if (code == 1) {
								T.showLong(context, "获取数据成功");
								JSONArray arr = obj.getJSONObject("data")
										.getJSONArray("areas");
								list = new ArrayList<SchoolEntity>();
								for (int i = 0; i < arr.length(); i++) {
									SchoolEntity entity = new SchoolEntity(
											arr.getJSONObject(i));
									list.add(entity);
								}
								SchoolAdapter adapter = new SchoolAdapter(
										context, list);
								lvContent.setAdapter(adapter);
							}
						} catch (Exception e) {
							T.showLong(context, "获取数据失败，请重试");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(context, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(context));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	/**
	 * Posts user_name and password as form fields, supplied by getParams.
	 */
	private void shouxieZhuce(final String user_name, final String password,
			final Dialog dialog) {
		String url = "https://api.example/apis/register";
		StringRequest sr = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject
									.parseObject(response);
							// code is read as a string: "3001" means the account is already
							// registered, "1" starts login, and anything else is a failure. A
							// missing code yields null, so the equals call throws and the catch
							// shows the failure toast.
							String code = object.getString("code");
							L.i("TAG", response);
							L.i("TAG", "code" + code);
							if (code.equals("3001")) {
								T.showShort(context, "此账号已经注册过了");
							} else if (code.equals("1")) {// 注册成功
								// The dialog is dismissed only on success, so after any failure
								// the user can correct the form and resubmit.
								DengluThread thread = new DengluThread(
										user_name, password);
								thread.start();
								dialog.dismiss();
								T.showShort(context, "注册成功，正在登录，请稍等...");
							} else {// 注册失败
								T.showShort(context, "注册失败，请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showLong(context, "注册失败，请重试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(context, "注册失败，请检查您的网络");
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
		mQueue.add(sr);
	}

	/**
	 * Posts the picked row to handler. what is 38, 39, 40 or 41 for type 4, 1, 2 or 3; arg1 is the
	 * id parsed as an int and obj is the name. Any other type sends nothing.
	 */
	class CommentThread extends Thread {
		SchoolEntity school;
		int type;

		public void setSelection(SchoolEntity school, int type) {
			this.school = school;
			this.type = type;
		}

		public void run() {
			try {
				if (this.type == 4) {
					Message msg = handler.obtainMessage();
					msg.what = 38;
					// A non-numeric id throws NumberFormatException, which is caught below, and
					// then no message is sent.
					msg.arg1 = Integer.parseInt(school.id);
					msg.obj = school.name;
					handler.sendMessage(msg);
				} else if (type == 1) {
					Message msg = handler.obtainMessage();
					msg.what = 39;
					msg.arg1 = Integer.parseInt(school.id);
					msg.obj = school.name;
					handler.sendMessage(msg);
				} else if (type == 2) {
					Message msg = handler.obtainMessage();
					msg.what = 40;
					msg.arg1 = Integer.parseInt(school.id);
					msg.obj = school.name;
					handler.sendMessage(msg);
				} else if (type == 3) {
					Message msg = handler.obtainMessage();
					msg.what = 41;
					msg.arg1 = Integer.parseInt(school.id);
					msg.obj = school.name;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	// 登陆线程
	class DengluThread extends Thread {
		/**
		 * Posts a message with what 99 carrying the credentials in a Bundle under user_name and
		 * password; the receiver reads them with getData().
		 */
		String user_name;
		String password;

		public DengluThread(String user_name, String password) {
			this.user_name = user_name;
			this.password = password;
		};

		@Override
		public void run() {
			try {
				Message msg = handler.obtainMessage();
				msg.what = 99;
				Bundle b = new Bundle();
				b.putString("user_name", user_name);
				b.putString("password", password);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
