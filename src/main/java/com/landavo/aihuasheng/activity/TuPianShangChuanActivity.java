/*
 * Collects a caption and a set of chosen pictures, then publishes them in two stages. The send
 * button first posts the caption to create an album. The album uid from that reply is stored in
 * picuid, and a message to the handler then starts one Qiniu token request per picture path in the
 * shared Bimp.drr list. Each token reply uploads its file to Qiniu, and each successful upload
 * posts the stored key back with picuid as its parent. The grid shows Bimp.drr, which is cleared
 * when the screen is destroyed.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.TuPianShangchuanAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.Bimp;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片上传的activity 另含添加说明文字
 * 
 */
public class TuPianShangChuanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private EditText etWenben;
	private TextView tvFanhui;
	private TextView tvFasong;
	private GridView gvContent;
	private TuPianShangchuanAdapter adapter;
	private Handler handler;
	private int screenW;
	/**
	 * Uid of the album returned by the caption request; it is set before the handler starts any
	 * upload, so every image request can send it as parent_id.
	 */
	private String picuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 处理返回和发送按钮的点击
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tupian_shangchuan_fanhui:
			finish();
			break;
		case R.id.tv_tupian_shangchuan_fasong:
			// The caption is checked before the picture count, so an empty caption is reported
			// even when no pictures are chosen.
			if (TextUtils.isEmpty(etWenben.getText().toString())) {
				T.showShort(mContext, "输入不能为空");
				return;
			}
			if ((Bimp.drr.size()) == 0) {
				T.showShort(mContext, "请至少上传一张图片");
			} else {
				// An empty key with a non-empty title makes tongzhifuwuqi send the album-creation
				// request rather than a per-image request.
				tongzhifuwuqi("",etWenben.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	//获取七牛token
	private void getqnfuwuqiToken(final String data) {
		String url = "https://app.example/apis/qiniu/images/token";
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							int code = obj.getInt("code");
							// Any reply whose code is not 1 stops this picture's upload; the other
							// pictures' requests go on independently.
							if (code != 1) {
								T.showLong(mContext, "获取数据失败，请重试");
							} else if (code == 1) {
								JSONObject o = obj.getJSONObject("data");
								String	uptoken = o.getString("uptoken");
								String	save_key = o.getString("save_key");
								// The server-chosen save_key becomes the Qiniu object key, and
								// that key later comes back in complete() as the pic_url.
								shangChuanqiniuTupian(data,
										uptoken, save_key);
								L.i("TAG","获取服务器TOKEN成功");
								T.showLong(mContext, "获取服务器TOKEN成功");
							}
						} catch (Exception e) {
							T.showLong(mContext, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showLong(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				final Map<String, String> headers = new HashMap<String, String>();
				headers.put("token",
						SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tu_pian_shang_chuan);
	}

	@Override
	protected void initStatus() {
		screenW = PhoneUtil.getScreenWidth(mContext);
		// Message 1 is sent only after the album request succeeds and picuid is set.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Every path is read into its own request before finish() runs, so clearing
					// Bimp.drr in onDestroy does not empty this loop.
					for (int i = 0; i < Bimp.drr.size(); i++) {
						getqnfuwuqiToken(Bimp.drr.get(i));
					}
					finish();
					break;
				}
			}
		};
	}

	// 上传图片到七牛
	public void shangChuanqiniuTupian(String data, String uptoken,
			String save_key) {
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, save_key, uptoken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						if (info.isOK()) {
							L.i("TAG","牛上传成功");
							// An empty title marks this as a per-image request carrying the
							// uploaded key.
							tongzhifuwuqi(key,"");
						} else {
							L.i("TAG","七牛上传失败");
							T.showShort(
									mContext,
									"上传失败");
						}
					}
				}, null);
	}
	public void tongzhifuwuqi(final String key,final String title) {
		String url;
		// The title alone picks the endpoint. onClick rejects an empty caption, so an empty title
		// only ever comes from a finished upload.
		if (title.equals("")) {
			url = "https://app.example/apis/picture/new";
			L.i("TAG", "是这个链接");
		} else {
			url = "https://app.example/apis/pictures/new";
		}
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response);
							if (json.getString("code").equals("1")) {
								if (title.equals("")) {
									L.i("TAG", "图片上传成功");
								} else {
									L.i("TAG", "文字上传成功");
									// The album uid is read from data.pictures.uid; a missing
									// field throws and ends up in the failure toast below.
									com.alibaba.fastjson.JSONObject picture= json.getJSONObject("data").getJSONObject("pictures");
									picuid=picture.getString("uid");
									sendMSG(handler, 1, 1, 1, null);
								}
							} else {
								T.showShort(mContext, "上传失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(mContext, "上传失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showShort(mContext, "上传失败，请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Image requests send the album uid and the Qiniu key, while album requests send
				// only the caption.
				if (title.equals("")) {
					map.put("parent_id", picuid);
					map.put("pic_url", key);
				} else {
					map.put("title", title);
				}
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				final Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(sr);
	}
	@Override
	protected void setupView() {
		etWenben = (EditText) findViewById(R.id.et_tupian_shangchuan_wenben);
		tvFanhui = (TextView) findViewById(R.id.tv_tupian_shangchuan_fanhui);
		tvFasong = (TextView) findViewById(R.id.tv_tupian_shangchuan_fasong);
		gvContent = (GridView) findViewById(R.id.gv_tupian_shangchuan_content);
		// The adapter is given the same shared list that the uploads read, so the grid shows
		// exactly the pictures that will be sent.
		adapter = new TuPianShangchuanAdapter(mContext, screenW, Bimp.drr);
		gvContent.setAdapter(adapter);// 设置GRID适配器
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		tvFasong.setOnClickListener(this);
		gvContent.setOnItemClickListener(this);
	}

	@Override
	protected void onRestart() {
		// Rebinds the shared list on return from the activities opened in onItemClick, so the grid
		// shows any changes made there.
		adapter.setData(Bimp.drr);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Empties the shared selection so the next opening of this screen starts with no pictures.
		Bimp.drr.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the list size is the cell just past the last picture, and it opens
		// the picture picker. For example, with 3 pictures, positions 0 to 2 open a preview of
		// that index and position 3 opens XiangceActivity.
		if (Bimp.drr.size() == position) {
			Intent intent = new Intent(this, XiangceActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("ID", (position));
			this.startActivity(intent);
		}
	}
}
