/*
 * Shows a list of picture entries, each row with a title, two date-part texts, a reply count, like
 * and dislike counts and an image. Tapping the like or dislike count either opens LoginActivity or
 * sends a POST through makeHTTPrequest. When the server answers with code "1", the callback flips
 * the entity's like or dislike flag, swaps the icon and changes the count by one. The entity
 * objects in data are changed in place, so a recycled row rebuilt later shows the new state. The
 * image size is fixed once in the constructor from the screen width.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.InfoPicturesEntity;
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

public class UserInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Never null after construction or setData, because a null argument is replaced with an empty
	 * list, so getCount and getView need no null checks.
	 */
	ArrayList<InfoPicturesEntity> data;

	private int screenW;

	RequestQueue mQueue;

	public UserInfoAdapter(Context context, int screenW, ArrayList<InfoPicturesEntity> data, RequestQueue mQueue) {
		this.mQueue = mQueue;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<InfoPicturesEntity>();
		} else {
			this.data = data;
		}

		// Full screen width by a 1.9:1 aspect ratio; for screenW 1080 this gives picW 1080 and
		// picH (int)(568.42) = 568.
		picW = (int) (screenW * 1.0f);
		picH = (int) (screenW * 1.0f / 1.9d);
	}

	/**
	 * Swaps in a new list and calls notifyDataSetChanged so the ListView asks for fresh rows.
	 */
	public void setData(ArrayList<InfoPicturesEntity> data) {
		if (data == null) {
			this.data = new ArrayList<InfoPicturesEntity>();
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
		final InfoPicturesEntity entity = data.get(position);

		ViewHolder vh;

		// Inflates and looks up the child views only for a new row; a recycled row gets its holder
		// back from the tag set here.
		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_user_pic, parent, false);
			vh.ivPic = (ImageView) v.findViewById(R.id.iv_item_user_pic);
			vh.tvTitle = (TextView) v.findViewById(R.id.iv_item_user_name);
			vh.tvYue = (TextView) v.findViewById(R.id.iv_item_user_yue);
			vh.tvRi = (TextView) v.findViewById(R.id.tv_item_user_ri);
			vh.tvZan = (TextView) v.findViewById(R.id.tv_item_user_pic__zan);
			vh.tvCai = (TextView) v.findViewById(R.id.tv_item_user_pic_cai);
			vh.tvShouCang = (TextView) v.findViewById(R.id.tv_item_user_pic_shoucang);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		vh.tvTitle.setText(entity.title);
		vh.tvYue.setText(entity.yue);
		vh.tvRi.setText(entity.ri);
		vh.tvShouCang.setText(entity.reply_count);
		vh.tvZan.setText(entity.like_count);
		vh.tvCai.setText(entity.dislike_count);
		// The flags are strings, not booleans: "true", "false" or "null". They must be non-null,
		// because equals is called on them.
		if (entity.is_like.equals("true")) {
			Drawable zan = context.getResources().getDrawable(R.drawable.zan_hou);
			drawableChange(zan, vh.tvZan);
		} else {
			Drawable zan = context.getResources().getDrawable(R.drawable.zan);
			drawableChange(zan, vh.tvZan);
		}
		if (entity.is_dislike.equals("true")) {
			Drawable cai = context.getResources().getDrawable(R.drawable.cai_hou);
			drawableChange(cai, vh.tvCai);
		} else {
			Drawable cai = context.getResources().getDrawable(R.drawable.cai);
			drawableChange(cai, vh.tvCai);
		}
		// Copied into a final local so the anonymous listener can capture this row's TextView.
		final TextView tvZan = vh.tvZan;
		vh.tvZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The string "null" marks a user who is not logged in, so the tap opens login and
				// sends no request.
				if (entity.is_like.equals("null")) {// 未登录
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("where", "GengduoActivity");
					context.startActivity(i);
				} else {
					// The action sent depends on the current flag, while the second argument
					// chooses the URL segment and which flag the response handler flips.
					if (entity.is_like.equals("false")) {// 未赞，点赞
						makeHTTPrequest("like", "like", entity, tvZan);
					} else {// 点过赞的，取消
						makeHTTPrequest("unlike", "like", entity, tvZan);
					}
				}
			}
		});
		final TextView tvCai = vh.tvCai;
		vh.tvCai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (entity.is_dislike.equals("null")) {// 未登录
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("where", "GengduoActivity");
					context.startActivity(i);
				} else {
					if (entity.is_dislike.equals("false")) {// 未踩，点踩
						makeHTTPrequest("dislike", "dislike", entity, tvCai);
					} else {// 点过踩的，取消
						makeHTTPrequest("undislike", "dislike", entity, tvCai);
					}
				}
			}
		});
		P.loadResizeImage(context, entity.pic_url, vh.ivPic, picW, picH, R.drawable.saishi_pic);
		return v;
	}

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
	 * minimum size first, or the icon would not show at the right size.
	 */
	private void drawableChange(Drawable db, TextView tv) {
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		tv.setCompoundDrawables(db, null, null, null);
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvYue;
		TextView tvRi;
		TextView tvShouCang;
		TextView tvZan;
		TextView tvCai;
	}

	private int picW;
	private int picH;

	/**
	 * Posts to a URL built from type and entity.uid and sends action as a form parameter. The
	 * response handler changes entity and tv only when the JSON code is "1".
	 */
	public void makeHTTPrequest(final String action, final String type, final InfoPicturesEntity entity,
			final TextView tv) {
		String url = "https://server.example/apis/pictures/" + type + "/" + entity.uid;
		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			// 连接成功
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = JSONObject.parseObject(response);
					if (json.getString("code").equals("1")) {
						// 更改界面
						if (type.equals("like")) {// 处理点赞
							// The toggle follows the entity's current flag, not the action that
							// was sent, so the UI and entity always move to the opposite state.
							if (entity.is_like.equals("true")) {
								entity.is_like = "false";
								Drawable zan = context.getResources().getDrawable(R.drawable.zan);
								drawableChange(zan, tv);
								// Counts are kept as decimal strings; for example, "5" becomes "4"
								// here and "6" in the increment branch below. A non-numeric count
								// throws and is caught below, which leaves the flag already
								// flipped.
								entity.like_count = (Integer.parseInt(entity.like_count) - 1) + "";
								tv.setText(entity.like_count);
							} else {
								entity.is_like = "true";
								Drawable zan = context.getResources().getDrawable(R.drawable.zan_hou);
								drawableChange(zan, tv);
								entity.like_count = (Integer.parseInt(entity.like_count) + 1) + "";
								tv.setText(entity.like_count);
							}
						} else {// 处理点踩
							if (entity.is_dislike.equals("true")) {
								entity.is_dislike = "false";
								Drawable cai = context.getResources().getDrawable(R.drawable.cai);
								drawableChange(cai, tv);
								entity.dislike_count = (Integer.parseInt(entity.dislike_count) - 1) + "";
								tv.setText(entity.dislike_count);
							} else {
								entity.is_dislike = "true";
								Drawable cai = context.getResources().getDrawable(R.drawable.cai_hou);
								drawableChange(cai, tv);
								entity.dislike_count = (Integer.parseInt(entity.dislike_count) + 1) + "";
								tv.setText(entity.dislike_count);
							}
						}
						T.showShort(context, "操作成功");
					} else {
						T.showShort(context, "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored, so the flag, icon and count stay as they were.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", action);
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
