/*
 * Shows the profile in the UserEntity passed as the "entity" extra and lets each field be edited,
 * sending every change to the update endpoint and mirroring it on screen. Text fields go through
 * showXiuGai and gender through dialog, and both end in xiugai. The school and the avatar are
 * picked in other activities and come back through onActivityResult. The shared field msgWhat is
 * set before each edit and read when the server answers, so the handler knows which view to
 * refresh. The avatar takes a longer chain: getqnToken fetches an upload token, message 15 starts
 * the Qiniu upload, and the uploaded key is then saved through xiugai with msgWhat 18.
 */
package com.landavo.aihuasheng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.DialogBiz;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.UserEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改资料界面
 */
public class XiuGaiZLActivity extends BaseActivity {
	private TextView tvFanhui;
	private ImageView rivTouxiang;
	private RelativeLayout rlName;
	private RelativeLayout rlXingbie;
	private RelativeLayout rlJianjie;
	private RelativeLayout rlXuexiao;
	private RelativeLayout rlYouxiang;
	private TextView tvName;
	private TextView tvXingbie;
	private TextView tvJianjie;
	private TextView tvXuexiao;
	private TextView tvYouxiang;
	/**
	 * Maps each msgWhat code to a screen update; the codes come from onClick, onActivityResult,
	 * getqnToken and xiugaitouxiang.
	 */
	Handler handler;
	AlertDialog.Builder builder;
	/**
	 * Picks the handler case that the next successful xiugai reply triggers: 1 name, 3
	 * introduction, 6 email, 9 gender, 18 avatar; 0 (school) matches no case.
	 */
	private int msgWhat;
	/**
	 * Upload token and save key filled by getqnToken; both must be set before xiugaitouxiang runs.
	 */
	private String uptoken;
	private String save_key;
	private UserEntity user;
	private LayoutInflater inflater;
	/**
	 * Local image path returned by the avatar picker (request 87), read when message 15 arrives.
	 */
	private String touxiangPath;
	private DialogBiz dialogBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_xiu_gai_zl);
	}

	@Override
	protected void initStatus() {
		inflater = LayoutInflater.from(mContext);
		builder = new AlertDialog.Builder(mContext);
		// setupView reads every field of this entity, so the extra has to be present.
		user = (UserEntity) getIntent().getSerializableExtra("entity");
		// 初始化handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					tvName.setText(msg.obj.toString());
					break;
				case 3:
					tvJianjie.setText(msg.obj.toString());
					break;
				case 6:
					tvYouxiang.setText(msg.obj.toString());
					break;
				case 9:
					tvXingbie.setText(msg.obj.toString());
					break;
				// Posted by getqnToken only after uptoken and save_key are stored, so the upload
				// always starts with a token in hand.
				case 15:
					xiugaitouxiang(touxiangPath);
					break;
				// The server accepted the new avatar URL: it is stored through SPBiz and shown in
				// the round image.
				case 18:
					SPBiz.setAvatar(mContext, msg.obj.toString());
					P.loadImage(mContext, msg.obj.toString(),
							rivTouxiang, R.drawable.saishi_yuantouxiang);
					break;
				}
			}
		};
		// DialogBiz shares this handler and request queue.
		dialogBiz = new DialogBiz(mContext, handler, mQueue);
	}

	@Override
	protected void setupView() {
		rivTouxiang = (ImageView) findViewById(R.id.ri_xiugai_touxiang);
		rlName = (RelativeLayout) findViewById(R.id.rl_xiugai_name);
		rlXingbie = (RelativeLayout) findViewById(R.id.rl_xiugai_xingbie);
		rlJianjie = (RelativeLayout) findViewById(R.id.rl_xiugai_jianjie);
		rlXuexiao = (RelativeLayout) findViewById(R.id.rl_xiugai_xuexiao);
		rlYouxiang = (RelativeLayout) findViewById(R.id.rl_xiugai_youxiang);

		tvFanhui = (TextView) findViewById(R.id.tv_xiugaizl_fanhui);

		tvName = (TextView) findViewById(R.id.tv_xiugai_name);
		tvXingbie = (TextView) findViewById(R.id.tv_xiugai_xingbie);
		tvJianjie = (TextView) findViewById(R.id.tv_xiutgai_jianjie);
		tvXuexiao = (TextView) findViewById(R.id.tv_xiugai_xuexiao);
		tvYouxiang = (TextView) findViewById(R.id.tv_xiugai_youxiang);

		// set content
		tvName.setText(user.nick_name);
		// Gender "1" is shown as 男; any other value, such as "2", is shown as 女.
		if (user.gender.equals("1")) {
			tvXingbie.setText("男");
		} else {
			tvXingbie.setText("女");
		}
		tvJianjie.setText(user.introduction);
		tvXuexiao.setText(user.school);
		tvYouxiang.setText(user.email);

		// 加载圆形头像
		P.loadImage(mContext, user.avatar, rivTouxiang,
				R.drawable.xiugaitouxiang_zhanweitu);
	}

	@Override
	protected void addListener() {
		rivTouxiang.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlXingbie.setOnClickListener(this);
		rlJianjie.setOnClickListener(this);
		rlXuexiao.setOnClickListener(this);
		rlYouxiang.setOnClickListener(this);

		tvFanhui.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 87 is matched in onActivityResult to start the token fetch and upload.
		case R.id.ri_xiugai_touxiang:
			Intent i = new Intent(XiuGaiZLActivity.this,
					AvatarSelectActivity.class);
			startActivityForResult(i, 87);
			break;
		case R.id.rl_xiugai_name:
			// Set before the dialog opens, because the reply listener in xiugai reads it later to
			// choose the view to update.
			msgWhat = 1;
			showXiuGai("nick_name");
			break;
		case R.id.rl_xiugai_xingbie:
			msgWhat = 9;
			dialog(2, "gender");
			break;
		case R.id.rl_xiugai_jianjie:
			msgWhat = 3;
			showXiuGai("introduction");
			break;
		// The school is picked in another screen; request code 32 comes back with school_id and
		// school_name.
		case R.id.rl_xiugai_xuexiao:
			Intent a = new Intent(XiuGaiZLActivity.this,
					XueXiaoSFActivity.class);
			startActivityForResult(a, 32);
			break;
		case R.id.rl_xiugai_youxiang:
			msgWhat = 6;
			showXiuGai("email");
			break;
		case R.id.tv_xiugaizl_fanhui:
			finish();
			break;
		}
	}

	/**
	 * Type 1 sends typed text as-is (which 2); type 2 shows a 男/女 list whose tapped index becomes
	 * which, so 男 is sent as "1" and 女 as "2".
	 */
	public void dialog(int type, final String weizhi) {
		final String[] items = { "男", "女" };
		final EditText et = new EditText(this);
		switch (type) {
		case 1:
			builder.setView(et);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							xiugai(et.getText().toString(), weizhi, 2);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case 2:
			new AlertDialog.Builder(this).setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For which 0 or 1, getParams ignores value, so only the tapped index
							// decides what is sent.
							xiugai(et.getText().toString(), weizhi, which);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	// 修改资料
	public void xiugai(final String value, final String weizhi, final int which) {
		// Posts one field, named by weizhi, with the stored token header; on code "1" the new
		// value goes to sendMSG under msgWhat, otherwise a failure toast is shown.
		String url = "https://api.example/apis/user/update";
		StringRequest sr = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = JSONObject.parseObject(response);

							// A reply without code makes getString return null, so equals throws
							// and the catch shows the failure toast.
							if (jo.getString("code").equals("1")) {
								L.i("TAG", response);
								T.showShort(mContext, "修改成功");
								// For gender the label is rebuilt from which, because value is not
								// the chosen text.
								if (weizhi.equals("gender")) {
									if (which == 0) {
										sendMSG(handler, msgWhat, 0, 0, "男");
									} else if (which == 1) {
										sendMSG(handler, msgWhat, 0, 0, "女");
									}
								} else {
									sendMSG(handler, msgWhat, 0, 0, value);
								}
							} else {
								T.showShort(mContext, "修改失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(mContext, "修改失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mContext, "修改失败，请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// which 2 sends value unchanged, 0 sends "1" and anything else "2". Example:
				// tapping 女 gives which 1, so the body is gender=2.
				if (which == 2) {
					map.put(weizhi, value);
				} else if (which == 0) {
					map.put(weizhi, "1");
				} else {
					map.put(weizhi, "2");
				}

				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(sr);
	}

	// 修改头像
	public void xiugaitouxiang(String wenjian) {
		// Uploads the picked file under save_key with uptoken; message 15 only triggers this call
		// after getqnToken has set both.
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(wenjian, save_key, uptoken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					org.json.JSONObject response) {
				// 返回是否成功
				if (info.isOK()) {
					T.showShort(mContext, "七牛上传成功");
					// Set before xiugai so that its success reply reaches handler case 18 with the
					// full URL as the value.
					msgWhat = 18;
					// The stored URL joins the fixed CDN prefix, the key returned by the upload
					// and the "-ones.avatar" suffix.
					xiugai("http://cdn.example/" + key
							+ "-ones.avatar", "avatar", 2);
				} else {
					T.showShort(mContext, "七牛上传失败");
				}
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 32:
				// 0 matches no handler case, so the school label is set directly below instead of
				// after the server reply.
				msgWhat = 0;
				// Appending "" turns a missing school_id into the text "null".
				xiugai(data.getStringExtra("school_id") + "", "school_id", 2);
				tvXuexiao.setText(data.getStringExtra("school_name"));
				break;
			case 87:
				// Kept in a field so the handler can pass it to xiugaitouxiang once the token
				// arrives.
				touxiangPath = data.getStringExtra("path");
				getqnToken();
				break;
			}
		}
	}

	// 七牛token
	private void getqnToken() {
		// GETs an upload token with the user token header; on code 1 it keeps data.uptoken and
		// data.save_key and posts message 15, and any other code or parse error only shows a
		// toast.
		String url = "https://api.example/apis/qiniu/files/token";
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<org.json.JSONObject>() {

					@Override
					public void onResponse(org.json.JSONObject obj) {
						try {
							int code = obj.getInt("code");
							if (code != 1) {
								T.showLong(mContext, "获取数据失败，请重试");
							} else if (code == 1) {
								org.json.JSONObject o = obj
										.getJSONObject("data");
								uptoken = o.getString("uptoken");
								save_key = o.getString("save_key");
								sendMSG(handler, 15, 1, 1, null);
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

	/**
	 * Opens a centered custom dialog for one text field: the clear icon empties the input, cancel
	 * closes it, and confirm sends the text as-is (which 2) under the key weizhi and then closes
	 * it.
	 */
	public void showXiuGai(final String weizhi) {
		final Dialog dialog = new Dialog(mContext, R.style.RH_Dialog);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_xiugai_duihuakuang, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		// init view
		Button btQuren = (Button) layout
				.findViewById(R.id.bt_dialog_xiugai_queren);
		Button btQquxiao = (Button) layout
				.findViewById(R.id.bt_dialog_xiugai_quxiao);
		final EditText etShurukuang = (EditText) layout
				.findViewById(R.id.et_dialog_xiugai_shurukuang);
		ImageView ivQingchu = (ImageView) layout
				.findViewById(R.id.iv_dialog_xiugai_qingchu);

		// addListener
		ivQingchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etShurukuang.setText("");
			}
		});
		btQquxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btQuren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xiugai(etShurukuang.getText().toString(), weizhi, 2);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
