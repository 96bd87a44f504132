/*
 * Shows a list of comments, each with an avatar, a name, a converted time and the text. Tapping
 * the avatar opens UserActivity with the commenter's uid. Rows at even positions get a grey
 * background and a grey avatar frame. The view type follows position parity, so that styling stays
 * on even rows when views are recycled.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.PinglunEntity;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.Utils;

import java.util.ArrayList;

public class PinglunAdapter extends BaseAdapter {
	// 自定义Adapter步骤1，定义成员变量
	private LayoutInflater inflater;
	private Context context;
	ArrayList<PinglunEntity> data;
	// 自定义Adapter步骤2，定义构造方法

	public PinglunAdapter(Context context, ArrayList<PinglunEntity> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		// A null list is replaced with an empty one, so getCount returns 0.
		if (data == null) {
			this.data = new ArrayList<PinglunEntity>();
		} else {
			this.data = data;
		}
	}

	public void setData(ArrayList<PinglunEntity> data) {
		if (data == null) {
			this.data = new ArrayList<PinglunEntity>();
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	// 自定义Adapter步骤4，确定Item个数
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

	// 多条目布局时用的到
	@Override
	public int getItemViewType(int position) {

		// Even positions get type 0 and odd positions type 1; for example, position 4 gives 0 and
		// position 7 gives 1. With two types, the list hands an even row's view only to another
		// even position.
		return position % 2 == 0 ? 0 : 1;
	}

	// 多条目布局时用的到
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 自定义Adapter步骤6，绘制界面
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PinglunEntity entity = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			// 创建ViewHolder，并进行declare
			vh = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_pinglun, parent, false);
			vh.ri = (ImageView) convertView
					.findViewById(R.id.ri_item_pinglun_touxiang);
			vh.rlColo = (ImageView) convertView
					.findViewById(R.id.rl_touxiang_colo);
			vh.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_pinglun_name);
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_pinglun_time);
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.tv_item_pinglun_content);
			vh.rlItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_pinglun);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Grey styling is applied only to even rows. By the parity typing above, a view styled
		// here is only reused for even positions.
		if (position % 2 == 0) {
			vh.rlItem.setBackgroundResource(R.color.huise);
			vh.rlColo.setImageResource(R.drawable.pinglun_touxiang_hui);
		}
		// Padding is in pixels, 50 above and below, and is applied again on each bind.
		vh.rlItem.setPadding(0, 50, 0, 50);// 左，上，右，下
		// The date_create value is converted by Utils, then every space is removed from the
		// result.
		String timeNew = Utils.isTimeConversion(entity.date_create).replaceAll(
				" ", "");
		vh.tvName.setText(entity.nick_name);
		vh.tvTime.setText(timeNew);
		vh.tvContent.setText(entity.info);
		P.loadImage(context, entity.avatar, vh.ri,
				R.drawable.pinglun_touxiang_zhanwei);
		// The listener is replaced on each bind, so a tap opens the user of the entity shown now,
		// not of an earlier occupant of a recycled row.
		vh.ri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserActivity.class);
				i.putExtra("uid", entity.uid);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * 存放列表项控件句柄
	 */
	class ViewHolder {
		TextView tvName, tvTime, tvContent;
		ImageView ri;
		RelativeLayout rlItem;
		ImageView rlColo;
	}
}
