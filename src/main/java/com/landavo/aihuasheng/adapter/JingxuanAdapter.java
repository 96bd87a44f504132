/*
 * Shows a list of picture entries, each with a rounded image and a title. getView binds a row
 * recycled through a ViewHolder tag, measures the image view, and loads the picture at that
 * measured size.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.TJPicturesEntity;
import com.landavo.aihuasheng.ui.RoundedImageView;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

public class JingxuanAdapter extends BaseAdapter
{
	//自定义Adapter步骤1，定义成员变量
	private LayoutInflater inflater;
	private Context context;
	private int picW,picH;//图片宽、高
	private int screenW;//屏幕宽
	ArrayList<TJPicturesEntity> data;
	
	//自定义Adapter步骤2，定义构造方法
	public JingxuanAdapter(Context context,int screenW,ArrayList<TJPicturesEntity> data) 
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		// A null list is replaced with an empty one, so getCount returns 0.
		if (data == null) 
		{
			this.data = new ArrayList<TJPicturesEntity>();
		} 
		else 
		{
			this.data = data;
		}
		// One fifth of the screen width, square: screenW 1080 gives 216 by 216.
		picW = (int) (screenW * 1.0f / 5.0f);
		picH = (int) (screenW * 1.0f / 5.0f);
	}
	public void setData(ArrayList<TJPicturesEntity> data) 
	{
		if (data == null) 
		{
			this.data = new ArrayList<TJPicturesEntity>();
		} 
		else 
		{
			this.data = data;
		}
		// Keeps the given list by reference and tells the list to redraw.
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
		TJPicturesEntity entity = data.get(position);
		ViewHolder vh ;
		if (convertView == null) 
		{
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_jingxuan_content, parent,false);
			vh.ri = (RoundedImageView) convertView.findViewById(R.id.ri_item_jingxuan_pic);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_jingxuan_name);
			convertView.setTag(vh);
		} 
		else 
		{
			vh = (ViewHolder) convertView.getTag();
		}
		//先测量在赋值
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);     
		//测量
		vh.ri.measure(w, h);
		//获取测量后的高度值
		int height = vh.ri.getMeasuredHeight();
		//获取测量后的宽度值
		int width = vh.ri.getMeasuredWidth();
		vh.tvTitle.setText(entity.title);
		// The measured width and height are passed as the target size for loading pic_url.
		P.loadResizeImage(context, entity.pic_url, vh.ri, width, height, R.drawable.tuijian_jingxuan);
		return convertView;
	}
	/**
	 * 存放列表项控件句柄
	 */
	class ViewHolder 
	{
		TextView tvTitle;
		RoundedImageView ri;
	}

}
