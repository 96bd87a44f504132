/*
 * Shows a feed of pictures, each with a title, like, dislike and reply counts, a creator avatar
 * and a wide image. From the row the user can like, dislike, or undo either. The is_like and
 * is_dislike flags are strings checked for "true", "false" and "null"; "null" sends the user to
 * LoginActivity instead of the server. Taps call makeHTTPrequest, which posts the action with the
 * stored token. When the server answers code 1, it flips the entity's flag, changes its count and
 * redraws the tapped TextView's icon through drawableChange.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.RoundedImageView;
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

public class GuangZhuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<GuangZhuEntity> data;
	private Context context;
	RequestQueue mQueue;

	public GuangZhuAdapter(Context context, int screenW,
			ArrayList<GuangZhuEntity> data, RequestQueue mQueue) {
		this.mQueue = mQueue;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<GuangZhuEntity>();
		} else {
			this.data = data;
		}
		// The picture spans the screen width at width / 2.3 high; with 1080 that is 1080 by 469.
		picW = (int) (screenW * 1.0);
		picH = (int) (screenW * 1.0 / 2.3);
	}

	public void setData(ArrayList<GuangZhuEntity> data) {
		if (data == null) {
			this.data = new ArrayList<GuangZhuEntity>();
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	private int screenW;
	private int picW;
	private int picH;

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

		ImageView ivBigPic;
		RelativeLayout rl;
		RoundedImageView ri;
		TextView tvTitle, tvZan, tvCai, tvShouCang;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GuangZhuEntity entity = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_guanzhu, parent, false);
			vh.ivBigPic = (ImageView) convertView.findViewById(R.id.iv_item_pic);
			vh.rl = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);
			vh.ri = (RoundedImageView) convertView
					.findViewById(R.id.ri_item_guanzhu_touxiang);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_item_guanzhu_title);
			vh.tvZan = (TextView) convertView.findViewById(R.id.tv_item_guanzhu_zan);
			vh.tvCai = (TextView) convertView.findViewById(R.id.tv_item_guanzhu_cai);
			vh.tvShouCang = (TextView) convertView
					.findViewById(R.id.tv_item_guanzhu_shoucang);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.rl.setGravity(Gravity.CENTER);
		vh.tvTitle.setText(entity.title);
		vh.tvZan.setText(entity.like_count);
		vh.tvCai.setText(entity.dislike_count);
		vh.tvShouCang.setText(entity.reply_count);
		P.loadResizeImage(context, entity.pic_url, vh.ivBigPic,
				picW, picH, R.drawable.saishi_zhanweitu);
		
		// Both branches set an icon on every bind, because a recycled row may still hold the
		// filled icon from another entity.
		if(entity.is_like.equals("true")){
			Drawable zan = context.getResources().getDrawable(R.drawable.zan_hou);
			drawableChange(zan,vh.tvZan);
		}else{
			Drawable zan = context.getResources().getDrawable(R.drawable.zan);
			drawableChange(zan,vh.tvZan);
		}
		if(entity.is_dislike.equals("true")){
			Drawable cai = context.getResources().getDrawable(R.drawable.cai_hou);
			drawableChange(cai,vh.tvCai);
		}else{
			Drawable cai = context.getResources().getDrawable(R.drawable.cai);
			drawableChange(cai,vh.tvCai);
		}
		P.loadImage(context, entity.avatar, vh.ri,
				R.drawable.saishi_xq_touxiang_zhanweitu);
		// Tapping the avatar opens UserActivity with the creator's uid as the "uid" extra.
		vh.ri.setOnClickListener(new OnClickListener() { // 进个人界面

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, UserActivity.class);
						i.putExtra("uid", entity.creator_uid);
						context.startActivity(i);

					}
				});
		
		// Kept in a final local so the request callback can update this TextView's icon and count.
		final TextView tvZan = vh.tvZan; 
		vh.tvZan.setOnClickListener(new OnClickListener() { // 点赞

					@Override
					public void onClick(View view) {
						// A flag of "null" goes to login; "false" sends like, and any other value,
						// normally "true", sends unlike.
						if(entity.is_like.equals("null")){
							Intent i = new Intent(context, LoginActivity.class);
							i.putExtra("where", "GengduoActivity");
							context.startActivity(i);
						}else {
							if (entity.is_like.equals("false")) {
								makeHTTPrequest("like", "like", entity,tvZan);
							} else {
								makeHTTPrequest("unlike", "like", entity,tvZan);
							}
						}

					}
				});

		final TextView tvCai = vh.tvCai;
		vh.tvCai.setOnClickListener(new OnClickListener() { // 踩

					@Override
					public void onClick(View view) {
						if(entity.is_dislike.equals("null")){
							Intent i = new Intent(context, LoginActivity.class);
							i.putExtra("where", "GengduoActivity");
							context.startActivity(i);
						}else{
							if (entity.is_dislike.equals("false")) {
								makeHTTPrequest("dislike", "dislike", entity,tvCai);
							} else {
								makeHTTPrequest("undislike", "dislike", entity,tvCai);
							}
						}

					}
				});
		return convertView;
	}

	/**
	 * 网络请求 点赞，取消点赞，踩，取消踩
	 */
	public void makeHTTPrequest(final String action, final String type,
			final GuangZhuEntity entity, final TextView tv) {

		// type picks the path (like or dislike), while action is sent as a form parameter, so
		// undoing a like posts action unlike to the like path.
		String url = "https://api.example/apis/pictures/" + type + "/" + entity.uid;
		StringRequest sr = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = JSONObject.parseObject(response);
					String code = jo.getString("code");
					if (code.equals("1")) { // 表示操作成功
						// On success the new state comes from flipping the entity's current flag,
						// not from action.
						if (type.equals("like")) { // 赞
							if (entity.is_like.equals("true")) { // 是被赞过，取消
								entity.is_like = "false";
								Drawable zan = context.getResources()
										.getDrawable(R.drawable.zan);
								drawableChange(zan,tv);
								// Counts are stored as strings and parsed each time: a like_count
								// of "12" becomes "11" on undo and "13" on like. Text that is not
								// an integer makes parseInt throw, and the catch only prints it.
								entity.like_count = ((Integer.parseInt(entity.like_count)) - 1) + "";
								tv.setText(entity.like_count);
							} else { // 没赞过
								entity.is_like = "true";
								Drawable zan = context.getResources()
										.getDrawable(R.drawable.zan_hou);
								drawableChange(zan,tv);
								entity.like_count = ((Integer.parseInt(entity.like_count)) + 1) + "";
								tv.setText(entity.like_count);
							}
						} else { // 踩
							if (entity.is_dislike.equals("true")) { // 取消
								entity.is_dislike = "false";
								Drawable cai = context.getResources()
										.getDrawable(R.drawable.cai);
								drawableChange(cai,tv);
								entity.dislike_count = ((Integer
										.parseInt(entity.dislike_count)) - 1)
										+ "";
								tv.setText(entity.dislike_count);
							} else { // 踩
								entity.is_dislike = "true";
								Drawable cai = context.getResources()
										.getDrawable(R.drawable.cai_hou);
								drawableChange(cai,tv);
								entity.dislike_count = ((Integer
										.parseInt(entity.dislike_count)) + 1)
										+ "";
								tv.setText(entity.dislike_count);
							}
						}
						T.showShort(context, "操作成功");
					} else {
						// Any code other than "1" leaves the entity and the view unchanged and
						// only shows a failure toast.
						T.showShort(context, "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			// Network errors show no message and change nothing.
			@Override
			public void onErrorResponse(VolleyError error) {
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
			};
		};
		mQueue.add(sr);
	}

	/**
	 * 改变文字左侧图片
	 */
	private void drawableChange(Drawable db,TextView tv) {
		// setCompoundDrawables draws a drawable within its own bounds, so the bounds are first set
		// to the drawable's minimum size, or it would have no size to draw at.
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		// Only the left slot is filled; any top, right or bottom drawable is cleared.
		tv.setCompoundDrawables(db, null, null, null);
	}
}
