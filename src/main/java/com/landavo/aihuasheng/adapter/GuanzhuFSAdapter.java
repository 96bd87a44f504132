/*
 * Shows a list of users, with avatar, name and counts of likes, works, following and followers,
 * and lets each row follow or unfollow its user. getView binds a recycled row through a ViewHolder
 * kept as the view's tag, then wires the row's button. An is_follow of "null" opens the login
 * screen; any other value calls guanzhu, which posts to the shared Volley RequestQueue. On
 * success, the reply handler flips is_follow on the entity, moves follower_count by one and
 * updates the two TextViews captured for that row. The entity is the shared state: the request's
 * action and the local update both read is_follow.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuanzhuFSntity;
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

public class GuanzhuFSAdapter extends BaseAdapter {
	//自定义Adapter步骤1，定义成员变量
		private LayoutInflater inflater;
		private Context context;
		ArrayList<GuanzhuFSntity> data;
		private RequestQueue mQueue;

		//自定义Adapter步骤2，定义构造方法
		public GuanzhuFSAdapter(Context context,ArrayList<GuanzhuFSntity> data,RequestQueue mQueue) 
		{
			this.context = context;
			this.mQueue = mQueue;
			inflater = LayoutInflater.from(context);
			this.context = context;
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			if (data == null) 
			{
				this.data = new ArrayList<GuanzhuFSntity>();
			} 
			else 
			{
				this.data = data;
			}
		}
		public void setData(ArrayList<GuanzhuFSntity> data) {
			if (data == null) {
				this.data = new ArrayList<GuanzhuFSntity>();
			} else {
				this.data = data;
			}
			// Keeps the caller's list by reference; notifyDataSetChanged makes the list call
			// getCount and getView again.
			notifyDataSetChanged();
		}
		
		//自定义Adapter步骤4，确定Item个数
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

		//自定义Adapter步骤6，绘制界面
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final GuanzhuFSntity entity = data.get(position);
			final ViewHolder vh ;
			// Views are looked up only when a row is first inflated; a recycled row reuses the
			// holder from its tag. Every field is set again below because a reused row still shows
			// the previous user.
			if (convertView == null) 
			{
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_guanzhu_niwo, parent,false);
				vh.ivTouxiang = (ImageView) convertView.findViewById(R.id.ri_item_guanzhuniwo_touxiang);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_name);
				vh.tvZan = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_zan);
				vh.tvZuopin = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_zuopin);
				vh.tvGuanzhu = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_guanzhu);
				vh.tvGuanzhuUser = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_guanzhu_user);//关注按钮
				vh.tvFensi = (TextView) convertView.findViewById(R.id.tv_item_guanzhuniwo_fensi);
				convertView.setTag(vh);
			} 
			else 
			{
				vh = (ViewHolder) convertView.getTag();
			}
			//如果关注了就显示已关注，没关注就显示关注
			if(entity.is_follow.equals("true"))
			{
				vh.tvGuanzhuUser.setText("已关注");
			}
			else
			{
				vh.tvGuanzhuUser.setText("关注");
			}
			vh.tvName.setText(entity.nick_name);
			vh.tvZan.setText(entity.like_count);
			vh.tvZuopin.setText(entity.pictures_count);
			vh.tvGuanzhu.setText(entity.following_count);
			vh.tvFensi.setText(entity.follower_count);
			//加载头像
			P.loadImage(context, entity.avatar, vh.ivTouxiang, R.drawable.saishi_yuantouxiang);
			// Final copies of this row's views are captured by the listener, which is replaced on
			// each bind, so a click always acts on the entity shown now.
			final TextView tvGuanzhuUser = vh.tvGuanzhuUser;//关注按钮
			final TextView tvFensi = vh.tvFensi;
			//关注用户
			vh.tvGuanzhuUser.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					// The literal string "null", not a Java null, sends the user to LoginActivity
					// with an empty "where" extra instead of sending a request.
					if(entity.is_follow.equals("null"))
					{
						Intent i=new Intent(context, LoginActivity.class);
						i.putExtra("where","");
						context.startActivity(i);
					}
					else
					{
						guanzhu(entity,tvGuanzhuUser,tvFensi);//关注
					}					
				}
			});					
			return convertView;
		}

		/**
		 * 存放列表项控件句柄
		 */
		class ViewHolder 
		{
			TextView tvGuanzhu,tvGuanzhuUser,tvZan,tvZuopin,tvName,tvFensi;
			ImageView ivTouxiang;
		}
		/**
		 * Appends the user's uid to the follow endpoint and posts it with an action parameter and
		 * a token header. Nothing changes locally until the server replies.
		 */
		private void guanzhu(final GuanzhuFSntity entity,final TextView tvGuanzhuUser,final TextView tvFensi) 
		  {//关注或取消关注
				String url = "https://photo-app.example/apis/user/follow/" + entity.uid;
				StringRequest sr = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject json = JSONObject.parseObject(response);
									String status = json.getString("code");
									// Only code "1" changes state; other codes leave the entity
									// and views as they were. A parse failure or a missing code
									// throws, and the catch below only prints it.
									if (status.equals("1")) {
										if(entity.is_follow.equals("false"))//关注后粉丝数量加一
										{
											tvGuanzhuUser.setText("已关注");
											entity.is_follow="true";
											// Follow example: follower_count "12" becomes "13";
											// unfollow turns "12" into "11". A non-numeric count
											// throws after is_follow and the button text have
											// already changed.
											entity.follower_count = (Integer.parseInt(entity.follower_count)+1)+"";
											tvFensi.setText(entity.follower_count);
										}
										else
										{
											tvGuanzhuUser.setText("关注");
											entity.is_follow="false";
											entity.follower_count = (Integer.parseInt(entity.follower_count)-1)+"";
											tvFensi.setText(entity.follower_count);
										}										
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or HTTP error only shows a short toast; the entity and
								// views stay unchanged.
								T.showShort(context, "评论失败，请检查您的网络");
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// "false" sends "follow"; any other value, including "true", sends
						// "unfollow".
						if(entity.is_follow.equals("false"))
						{
							map.put("action", "follow");
						}
						else
						{
							map.put("action", "unfollow");
							L.i("TAG", "unfollow");
						}												
						return map;
					}
					
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError
					{
						HashMap<String, String>headers=new HashMap<String, String>();
						headers.put("token", SPBiz.getToken(context));
						return headers;
					}

				};
				// Volley runs the request off the main thread and delivers the listeners on the
				// main thread, so they can touch the views.
				mQueue.add(sr);
		  }
}
