/*
 * Shows chat messages as bubbles. A message whose authorUid equals the logged-in uid uses the
 * right-side layout; any other uses the left-side layout. Two view types keep recycling on one
 * side, so a reused row always has the layout its position needs. Each bind sets only the content
 * and time text.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.ZuiJinLiaotianEntity;

import java.util.ArrayList;

public class LiaoTianAdapter extends BaseAdapter {
	//自定义Adapter步骤1，定义成员变量
		private LayoutInflater inflater;
		private Context context;
		private int picW,picH;//图片宽、高
		private int screenW;//屏幕宽
		ArrayList<ZuiJinLiaotianEntity> data;
		private String selfUid;

		public LiaoTianAdapter(Context context,int screenW,ArrayList<ZuiJinLiaotianEntity> data) 
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.screenW = screenW;
			// The own uid is read once here; a uid stored later is not seen by this adapter.
			selfUid=SPBiz.getUid(context);
			if (data == null) 
			{
				this.data = new ArrayList<ZuiJinLiaotianEntity>();
			} 
			else 
			{
				this.data = data;
			}
			// One fifth of the screen width: 1080 gives 216.
			picW = (int) (screenW * 1.0f / 5.0f);
			picH = (int) (screenW * 1.0f / 5.0f);
		}
		public void setData(ArrayList<ZuiJinLiaotianEntity> data) 
		{
			if (data == null) 
			{
				this.data = new ArrayList<ZuiJinLiaotianEntity>();
			} 
			else 
			{
				this.data = data;
			}
			notifyDataSetChanged();
		}
		//===========作者==========
		@Override
		public int getViewTypeCount() {
			// Must equal the number of values getItemViewType can return: 0 and 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			
			// 0 for own messages, 1 for others; authorUid must be non-null. This matches the
			// layout choice in getView, so the list only passes a right-side view back to an own
			// message.
			return data.get(position).authorUid.equals(selfUid)?0:1;
		}
		//===========作者========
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ZuiJinLiaotianEntity entity = data.get(position);
			ViewHolder vh ;
			if (convertView == null) 
			{
				vh = new ViewHolder();
				// The side is chosen only at inflation; reuse stays correct only because
				// getItemViewType uses the same test.
				if (data.get(position).authorUid.equals(selfUid)) 
				{
					convertView = inflater.inflate(R.layout.item_liaotian_content_right, parent,false);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_liaotian_content_left, parent,false);
				}
				vh.ivTouxiang = (ImageView) convertView.findViewById(R.id.iv_liaotian_content_touxiang);
				vh.tvContent = (TextView) convertView.findViewById(R.id.tv_liaotian_content_content);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tv_liaotian_content_time);
				convertView.setTag(vh);
			} 
			else 
			{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvContent.setText(entity.content);
			vh.tvTime.setText(entity.time);
			return convertView;
		}
		/**
		 * 存放列表项控件句柄
		 */
		class ViewHolder 
		{
			ImageView ivTouxiang;
			TextView tvTime,tvContent;
		}

}
