/*
 * Lists recent conversation entries, writing each entry's content and uid into a row's two text
 * views. Rows are recycled through a ViewHolder stored in the view tag, and setData swaps in a new
 * list, turning null into an empty one. A picture size of one fifth of the screen width, 216 by
 * 216 for screenW 1080, is computed in the constructor. The avatar ImageView is looked up in each
 * new row, but getView sets nothing on it.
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
import com.landavo.aihuasheng.entity.ZuiJinLiaotianEntity;

import java.util.ArrayList;

public class ZuiJinHuiHuaAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Never null, because the constructor and setData both replace a null argument with an empty
	 * list.
	 */
	ArrayList<ZuiJinLiaotianEntity> data;

	private int screenW;

	public ZuiJinHuiHuaAdapter(Context context, int screenW, ArrayList<ZuiJinLiaotianEntity> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenW = screenW;
		if (data == null) {
			this.data = new ArrayList<ZuiJinLiaotianEntity>();
		} else {
			this.data = data;
		}

		picW = (int) (screenW * 1f / 5f);
		picH = (int) (screenW * 1f / 5f);
	}

	public void setData(ArrayList<ZuiJinLiaotianEntity> data) {
		if (data == null) {
			this.data = new ArrayList<ZuiJinLiaotianEntity>();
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
		final ZuiJinLiaotianEntity entity = data.get(position);

		ViewHolder vh;

		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_zuijinhuihua, parent, false);
			vh.ivTouxiang = (ImageView) v.findViewById(R.id.iv_item_zuijinhuihua_touxiang);
			vh.tvContent = (TextView) v.findViewById(R.id.tv_item_zuijinhuihua_content);
			vh.tvName = (TextView) v.findViewById(R.id.tv_item_zuijinhuihua_name);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		vh.tvContent.setText(entity.content);
		// The name view shows entity.uid as it is, with no lookup of a display name.
		vh.tvName.setText(entity.uid);
		return v;
	}

	class ViewHolder {
		ImageView ivTouxiang;
		TextView tvName;
		TextView tvContent;
	}

	private int picW;
	private int picH;

}
