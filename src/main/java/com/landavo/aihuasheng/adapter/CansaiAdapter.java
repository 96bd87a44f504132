/*
 * Shows one competition's entries as rows, each with a title and a resized picture, and lets the
 * user withdraw an entry by tapping its title. Each row's click listener passes that row's uid to
 * quxiaocansai. quxiaocansai posts an unjoin request on the shared RequestQueue and reports the
 * result with a toast. On success it also sends a message to the supplied Handler.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.CansaiEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CansaiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<CansaiEntity> data;
	private Context context;
	private int screenW;
	private int picW;
	private int picH;
	Handler handler;
	RequestQueue mQueue;
	String competition_id;// 赛事id
	/**
	 * A null list becomes an empty one, so getCount never reads null; setData keeps the same rule.
	 */
	public CansaiAdapter(Context context, int screenW,
			ArrayList<CansaiEntity> data, RequestQueue mQueue,
			String competition_id, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.competition_id = competition_id;
		this.mQueue = mQueue;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<CansaiEntity>();
		} else {
			this.data = data;
		}
		// Pictures are loaded at half the screen width by a quarter of it, a 2:1 ratio; with
		// screenW 1080 that gives 540 by 270.
		picW = (int) (screenW * 1.0 / 2);
		picH = (int) (screenW * 1.0 / 4);
	}

	public void setData(ArrayList<CansaiEntity> data) {
		if (data == null) {
			this.data = new ArrayList<CansaiEntity>();
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {

		ImageView ivPic;
		TextView tvTitle;
		LinearLayout ll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CansaiEntity entity = data.get(position);
		ViewHolder vh;
		// Only a new row is inflated and searched with findViewById; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_cansai, parent, false);
			vh.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_item_cansai_hot);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_cansai_title);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll_item_cansai);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvTitle.setText(entity.title);
		P.loadResizeImage(context, entity.pic_url, vh.ivPic, picW,
				picH, R.drawable.caisai_zhanweitu);
		
		// The listener is set again on every bind, so a recycled row always withdraws the entity
		// it now shows.
		vh.tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {  //点击取消参赛
				quxiaocansai(entity.uid);
			}

		});
		return convertView;
	}
	
	/**
	 * 取消参赛
	 */
	public void quxiaocansai(String uid){
		String url = "https://api.example/apis/competition/" + competition_id
				+ "/pictures/" + uid;
			StringRequest sr = new StringRequest(Method.POST, url, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					L.i("TAG", response);
					try {
						JSONObject jo = JSONObject.parseObject(response);
						String code = jo.getString("code");
						// Only a code of exactly "1" counts as success. A reply with no code makes
						// equals throw, and the catch shows the same failure toast.
						if (!code.equals("1")) {
							T.showShort(context, "取消参赛失败，请重试");
						}
						if (code.equals("1")) {
							T.showShort(context, "取消参赛成功");
							// The adapter does not remove the entry itself. A message with what 1
							// is the only signal, so the Handler's owner must reload or change the
							// data.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.arg1 = 0;
							msg.arg2 = 0;
							msg.obj = null;
							handler.sendMessage(msg);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						T.showShort(context, "取消参赛失败，请重试");
					}

				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures get their own message, apart from a server reply that
					// rejects the withdrawal.
					T.showShort(context, "取消参赛失败，请检查您的网络");
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The action goes as a form parameter of the POST. The login token is read
					// from SPBiz when the request is sent and goes in a header.
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "unjoin");
					return map;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", SPBiz.getToken(context));
					return headers;
				};
			};
			mQueue.add(sr);
	}
}
