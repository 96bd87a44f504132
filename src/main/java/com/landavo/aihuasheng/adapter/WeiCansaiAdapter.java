/*
 * Shows competition entries as rows with a title and an image, and joins a competition when a
 * title is tapped. The tap calls cansai with the entity's uid, which POSTs a join action to a URL
 * built from the competition_id given at construction and that uid. On a response with code "1" it
 * sends what = 1 to the caller's handler and shows a success toast. Every other outcome shows a
 * failure toast. The adapter only reads data and does not change it on success.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeiCansaiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	ArrayList<CansaiEntity> data;

	private int screenW;

	RequestQueue mQueue;

	String competition_id;

	/**
	 * Owned by the caller; it receives what = 1 after each successful join so the screen can
	 * react, for example by reloading.
	 */
	Handler handler;

	public WeiCansaiAdapter(Context context, int screenW, ArrayList<CansaiEntity> data, RequestQueue mQueue,
			String competition_id, Handler handler) {
		this.handler = handler;
		this.competition_id = competition_id;
		this.mQueue = mQueue;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<CansaiEntity>();
		} else {
			this.data = data;
		}

		// Half the screen width by screenW / 4.5; for screenW 1080 this gives 540 by 240.
		picW = (int) (screenW * 1f / 2f);
		picH = (int) (screenW * 1f / 4.5);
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

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final CansaiEntity entity = data.get(position);

		ViewHolder vh;

		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_weicansai, parent, false);
			vh.ivPic = (ImageView) v.findViewById(R.id.iv_item_cansai_hot);
			vh.tvTitle = (TextView) v.findViewById(R.id.tv_cansai_title);
			vh.ll = (LinearLayout) v.findViewById(R.id.ll_item_cansai);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		vh.tvTitle.setText(entity.title);
		P.loadResizeImage(context, entity.pic_url, vh.ivPic, picW, picH, R.drawable.caisai_zhanweitu);
		// The listener sits on the title only, so tapping the image or the rest of the row does
		// not join.
		vh.tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cansai(entity.uid);// 参加比赛
			}
		});
		return v;
	}

	class ViewHolder {
		TextView tvTitle;
		ImageView ivPic;
		LinearLayout ll;
	}

	private int picW;
	private int picH;

	/**
	 * uid is the tapped entity's id and is combined with competition_id in the URL path; the
	 * request goes through the shared mQueue.
	 */
	public void cansai(final String uid) {
		String url = "https://server.example/apis/competition/" + competition_id + "/pictures/" + uid;
		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			// 连接成功
			@Override
			public void onResponse(String response) {
				L.i("TAG", response);
				try {
					JSONObject json = JSONObject.parseObject(response);
					String code = json.getString("code");
					// Any code other than "1", including a missing one that throws on equals, ends
					// in the same failure toast as the catch block.
					if (!code.equals("1")) {
						T.showShort(context, "参赛失败，请重试");
					} else if (code.equals("1")) {
						// obtainMessage ties the message to this handler, so sendMessage delivers
						// what = 1 to it.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
						T.showShort(context, "参赛成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(context, "参赛失败，请重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Only transport failures reach here, so this toast tells the user to check the
				// network rather than just retry.
				T.showShort(context, "参赛失败，请检查您的网络");
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "join");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(context));
				return headers;
			}
		};
		// 将请求加入队列中
		mQueue.add(sr);
	}

}
