/*
 * Shows topic entries as rows with a name wrapped in # signs, an introduction, counts of works and
 * discussions, and a square picture. Rows have two view types by position parity, and only even
 * rows set a grey background.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.FaxianDetailEntity;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

public class FaxianAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ArrayList<FaxianDetailEntity> data;
	private Context context;
	private int screenW;
	private int picW;
	private int picH;

	public FaxianAdapter(Context context, int screenW,
			ArrayList<FaxianDetailEntity> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<FaxianDetailEntity>();
		} else {
			this.data = data;
		}
		// Pictures are square at screenW / 5.5; with 1080 that is 196 by 196 after truncation.
		picW = (int) (screenW * 1.0 / 5.5);
		picH = (int) (screenW * 1.0 / 5.5);
	}

	public void setData(ArrayList<FaxianDetailEntity> data) {
		if (data == null) {
			this.data = new ArrayList<FaxianDetailEntity>();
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
	public int getItemViewType(int position) {
		return position % 2 == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvHuati, tvJianjie, tvZuopinshu, tvTaolunshu;
		RelativeLayout rlContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FaxianDetailEntity entity = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_faxian_content, parent,
					false);
			vh.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_item_faxian_touxiang);
			vh.rlContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_faxian_content);
			vh.tvHuati = (TextView) convertView
					.findViewById(R.id.tv_item_faxian_huati);
			vh.tvJianjie = (TextView) convertView
					.findViewById(R.id.tv_item_faxian_jianjie);
			vh.tvZuopinshu = (TextView) convertView
					.findViewById(R.id.tv_item_faxian_zuopinshu);
			vh.tvTaolunshu = (TextView) convertView
					.findViewById(R.id.tv_item_faxian_taolunshu);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (position % 2 == 0) {
			vh.rlContent.setBackgroundColor(context.getResources().getColor(
					R.color.huise));
		}
		// A name of cats shows as #cats#.
		vh.tvHuati.setText("#" + entity.name + "#");
		vh.tvJianjie.setText(entity.introduction);
		// Counts take three spaces before their label, so a count of 12 shows as "12   作品".
		vh.tvZuopinshu.setText(entity.pictures_count + "   作品");
		vh.tvTaolunshu.setText(entity.reply_count + "   讨论");
		P.loadResizeImage(context, entity.pic_url, vh.ivPic, picW,
				picH, R.drawable.huati_zhanweitu);
		return convertView;
	}

}
