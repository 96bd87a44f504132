/*
 * Shows a list of detail images, each sized to the full screen width. The image height is the
 * width divided by 2.5. getView reuses rows through a ViewHolder tag, centers the image in its
 * container, pads it and loads pic_url at that size.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.PicXQ2Entity;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

public class PicXQAdapter extends BaseAdapter
{
	//自定义Adapter步骤1，定义成员变量
	private LayoutInflater inflater;
	private Context context;
	private int picW,picH;//图片宽、高
	private int screenW;//屏幕宽
	ArrayList<PicXQ2Entity> data;
	
	//自定义Adapter步骤2，定义构造方法
	public PicXQAdapter(Context context,int screenW,ArrayList<PicXQ2Entity> data) 
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		// A null list is replaced with an empty one, so getCount returns 0.
		if (data == null) 
		{
			this.data = new ArrayList<PicXQ2Entity>();
		} 
		else 
		{
			this.data = data;
		}
		picW = (int) (screenW * 1.0f);
		// Width by 2.5: screenW 1080 gives picW 1080 and picH 432, after the int cast cuts off any
		// fraction.
		picH = (int) (screenW * 1.0f / 2.5);
	}
	public void setData(ArrayList<PicXQ2Entity> data) 
	{
		if (data == null) 
		{
			this.data = new ArrayList<PicXQ2Entity>();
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
		PicXQ2Entity entity = data.get(position);
		ViewHolder vh ;
		if (convertView == null) 
		{
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pic_xiangqing, parent,false);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic_xiangqing);
			vh.rlxq=(RelativeLayout) convertView.findViewById(R.id.rl_tem_pic_xq);
			convertView.setTag(vh);
		} 
		else 
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Gravity and padding are set on every bind, not only at inflation, with the same values
		// each time.
		vh.rlxq.setGravity(Gravity.CENTER);
		// setPadding takes pixels, so this 20 is not scaled for screen density.
		vh.ivPic.setPadding(20, 0, 20, 0);
		P.loadResizeImage(context, entity.pic_url, vh.ivPic, picW, picH, R.drawable.xiangqing_pic);
		return convertView;
	}
	/**
	 * 存放列表项控件句柄
	 */
	class ViewHolder 
	{
		ImageView ivPic;
		RelativeLayout rlxq;
	}

}
