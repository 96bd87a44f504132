/*
 * Shows the user's profile and lets each field be edited. initStatus reads a UserEntity from the
 * "entity" intent extra, which setupView copies into the text views. Tapping a row stores a what
 * code in msgWhat and opens an input dialog naming the server field. Confirming calls xiugai,
 * which posts that field and value with the stored token. On a response code of "1" the value goes
 * to sendMSG with msgWhat, and the Handler writes it into the matching view. The region row
 * instead opens CityXuanzeActivity and handles its result in onActivityResult.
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
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.UserEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ShenXingActivity extends BaseActivity {

	private RelativeLayout rlName, rlZhuanye, rlShoujihao, rlSheng, rlDizhi;
	private TextView tvFanhui, tvName, tvZhuanye;
	private TextView tvShoujihao, tvSheng, tvDizhi;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * what code for the field being edited: 1 name, 2 profession, 3 phone, 4 address, and 0 for
	 * the region, which the Handler ignores; xiugai reads it when the response arrives, not when
	 * the request is sent.
	 */
	private int msgWhat;
	AlertDialog.Builder builder;
	private UserEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shen_xing);
	}

	@Override
	protected void initStatus() {
		inflater = LayoutInflater.from(mContext);
		// Each case expects the new value in msg.obj and writes it to the view matching msgWhat.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					tvName.setText(msg.obj.toString());
					break;
				case 2:
					tvZhuanye.setText(msg.obj.toString());
					break;
				case 3:
					tvShoujihao.setText(msg.obj.toString());
					break;
				case 4:
					tvDizhi.setText(msg.obj.toString());
					break;
				default:
					break;
				}

			}
		};
		builder = new AlertDialog.Builder(mContext);
		// setupView dereferences user, so the starting intent must carry a UserEntity under
		// "entity".
		user = (UserEntity) getIntent().getSerializableExtra("entity");
	}

	@Override
	protected void setupView() {
		tvFanhui = (TextView) findViewById(R.id.tv_xiugaizl_fanhui);
		tvName = (TextView) findViewById(R.id.tv_shen_xing_name);
		tvZhuanye = (TextView) findViewById(R.id.tv_shen_xing_zhuanye);
		tvShoujihao = (TextView) findViewById(R.id.tv_shen_xing_shoujihao);
		tvSheng = (TextView) findViewById(R.id.tv_shen_xing_sheng);
		tvDizhi = (TextView) findViewById(R.id.tv_shen_xing_dizhi);
		rlName = (RelativeLayout) findViewById(R.id.rl_shen_xing_name);
		rlZhuanye = (RelativeLayout) findViewById(R.id.rl_shen_xing_zhuanye);
		rlShoujihao = (RelativeLayout) findViewById(R.id.rl_shen_xing_shoujihao);
		rlSheng = (RelativeLayout) findViewById(R.id.rl_shen_xing_sheng_shi_qu);
		rlDizhi = (RelativeLayout) findViewById(R.id.rl_shen_xing_dizhi);
		tvDizhi.setText(user.address);
		tvShoujihao.setText(user.phone);
		tvName.setText(user.real_name);
		tvZhuanye.setText(user.profession);
		// Joined with single spaces, e.g. province A, city B and area C show as "A B C"; a null
		// field appears as the text null.
		tvSheng.setText(user.province + " " + user.city + " " + user.area);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlZhuanye.setOnClickListener(this);
		rlShoujihao.setOnClickListener(this);
		rlSheng.setOnClickListener(this);
		rlDizhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xiugaizl_fanhui:
			finish();
			break;
		case R.id.rl_shen_xing_name:
			msgWhat = 1;
			showXiuGai("real_name");
			break;
		case R.id.rl_shen_xing_zhuanye:
			msgWhat = 2;
			showXiuGai("profession");
			break;
		case R.id.rl_shen_xing_shoujihao:
			msgWhat = 3;
			showXiuGai("phone");
			break;
		case R.id.rl_shen_xing_sheng_shi_qu:
			Intent i = new Intent(this, CityXuanzeActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.rl_shen_xing_dizhi:
			// msgWhat is set after the dialog opens, which still works because show does not block
			// and xiugai runs only after the confirm button is pressed.
			showXiuGai("address");
			msgWhat = 4;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call for the region row; the extras
		// carry the display text "ssq" and the code "ssqCode".
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Bundle bunde = data.getExtras();
				String ssq = bunde.getString("ssq");
				String ssqCode = bunde.getString("ssqCode");
				// 0 matches no Handler case, so a successful update leaves the views alone; the
				// region text is set directly below, before the server has answered.
				msgWhat = 0;
				xiugai(ssqCode, "area_id");
				tvSheng.setText(ssq);
				L.i("TAG", ssq + ssqCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void dialog(final String weizhi) {
		final EditText et = new EditText(this);
		builder.setView(et);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				xiugai(et.getText().toString(), weizhi);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Posts a single form parameter, weizhi=value, e.g. phone=12345, with the token read fresh
	 * from SPBiz on each call.
	 */
	public void xiugai(final String value, final String weizhi) {
		String url = "https://app-server.example/apis/user/update";
		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// code is compared as a string, so a numeric 1 also matches; a missing code
					// makes getString return null and the equals call throw, which the catch turns
					// into the failure toast.
					if (JSONObject.parseObject(response).getString("code").equals("1")) {
						L.i("TAG", response);
						T.showShort(mContext, "修改成功");
						sendMSG(handler, msgWhat, 0, 0, value);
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
				map.put(weizhi, value);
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

	/**
	 * Builds a fresh Dialog from the dialog_xiugai_duihuakuang layout on each call; the clear icon
	 * empties the field, cancel just dismisses, and confirm sends the text, even an empty one,
	 * then dismisses without waiting for the reply.
	 */
	public void showXiuGai(final String weizhi) {

		final Dialog dialog = new Dialog(mContext, R.style.RH_Dialog);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_xiugai_duihuakuang, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		Button btQuren = (Button) layout.findViewById(R.id.bt_dialog_xiugai_queren);
		Button btQquxiao = (Button) layout.findViewById(R.id.bt_dialog_xiugai_quxiao);
		final EditText etShurukuang = (EditText) layout.findViewById(R.id.et_dialog_xiugai_shurukuang);
		ImageView ivQingchu = (ImageView) layout.findViewById(R.id.iv_dialog_xiugai_qingchu);
		ivQingchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etShurukuang.setText("");
			}
		});
		btQquxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btQuren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				xiugai(etShurukuang.getText().toString(), weizhi);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
