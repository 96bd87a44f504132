/*
 * Shows a list of contests, each with a large cover image, the creator's avatar, the contest name,
 * the organizer's nick name and three counts. The cover is loaded at the full screen width and a
 * height of the width divided by 2.3. The avatar is loaded without a size. Tapping the avatar
 * opens UserActivity for the creator. getView reuses rows through a ViewHolder tag and rebinds
 * every field on each call.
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
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.ui.RoundedImageView;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

public class SaishiAdapter extends BaseAdapter
{
	//自定义Adapter步骤1，定义成员变量
		private LayoutInflater inflater;
		private Context context;
		private int picW,picH;//图片宽、高
		private int screenW;//屏幕宽
		ArrayList<RemenSaishiEntity> data;
		
		//自定义Adapter步骤2，定义构造方法
		public SaishiAdapter(Context context,int screenW,ArrayList<RemenSaishiEntity> data) 
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.screenW = screenW;
			// A null list is replaced with an empty one, so getCount returns 0.
			if (data == null) 
			{
				this.data = new ArrayList<RemenSaishiEntity>();
			} 
			else 
			{
				this.data = data;
			}
			picW = (int) (screenW * 1.0f);
			// Width by 2.3: screenW 1080 gives 469.56, which the int cast cuts to 469.
			picH = (int) (screenW * 1.0f / 2.3);
		}
		public void setData(ArrayList<RemenSaishiEntity> data) 
		{
			if (data == null) 
			{
				this.data = new ArrayList<RemenSaishiEntity>();
			} 
			else 
			{
				this.data = data;
			}
			// Keeps the given list by reference and redraws the list.
			notifyDataSetChanged();
		}
		//自定义Adapter步骤4，确定Item个数
		@Override
		public int getCount() 
		{
			return data.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		//自定义Adapter步骤6，绘制界面
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final RemenSaishiEntity entity = data.get(position);
			ViewHolder vh ;
			if (convertView == null) 
			{
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_saishi, parent,false);
				vh.ivBigPic = (ImageView) convertView.findViewById(R.id.iv_item_saishi_pic);
				vh.ivCansai = (ImageView) convertView.findViewById(R.id.iv_item_saishi_cansai);
				vh.ri = (RoundedImageView) convertView.findViewById(R.id.ri_item_saishi_touxiang);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_item_saishi_name);
				vh.tvZHubanfang = (TextView) convertView.findViewById(R.id.tv_item_saishi_zhubanfang);
				vh.tvZan = (TextView) convertView.findViewById(R.id.tv_item_saishi_zan);
				vh.tvGuankanshu = (TextView) convertView.findViewById(R.id.tv_item_saishi_guankanshu);
				vh.tvShouCang = (TextView) convertView.findViewById(R.id.tv_item_saishi_shouji);
				convertView.setTag(vh);
			} 
			else 
			{
				vh = (ViewHolder) convertView.getTag();
			}
			// The text views take the entity's fields straight as they are; no formatting is done
			// here.
			vh.tvName.setText(entity.name);
			vh.tvZan.setText(entity.like_count);
			vh.tvGuankanshu.setText(entity.player_count);
			vh.tvShouCang.setText(entity.pictures_count);
			vh.tvZHubanfang.setText(entity.nick_name);
			// The cansai image is hidden on every bind, so it never shows, whatever the entity.
			vh.ivCansai.setVisibility(View.GONE);
			// Only the cover gets an explicit target size, picW by picH; each image has its own
			// placeholder drawable.
			P.loadResizeImage(context, entity.pic_url, vh.ivBigPic, picW, picH, R.drawable.saishi_zhanweitu);
			P.loadImage(context, entity.avatar, vh.ri, R.drawable.saishi_touxiang_zhanweitu);
			vh.tvZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
				}
			});
			// The listener is set again on each bind and passes creator_uid as "uid", so a tap
			// opens the creator of the contest shown now.
			vh.ri.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, UserActivity.class);
					i.putExtra("uid", entity.creator_uid);
					context.startActivity(i);
				}
			});
			return convertView;
		}
		/**
		 * 存放列表项控件句柄
		 */
		class ViewHolder
		{
			TextView tvName,tvZan,tvGuankanshu,tvShouCang,tvZHubanfang;
			ImageView ivBigPic,ivCansai;
			RoundedImageView ri;
		}

}
