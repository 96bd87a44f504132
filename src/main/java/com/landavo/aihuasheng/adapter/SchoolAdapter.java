package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.SchoolEntity;

import java.util.ArrayList;

/**
 * A list of school (or area) names.
 */
public class SchoolAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ArrayList<SchoolEntity> data;

	public SchoolAdapter(Context context, ArrayList<SchoolEntity> data) {
		inflater = LayoutInflater.from(context);
		// A null list becomes empty, so getCount never meets null. A given list is held, not
		// copied.
		if (data == null) {
			this.data = new ArrayList<SchoolEntity>();
		} else {
			this.data = data;
		}
	}

	public void setData(ArrayList<SchoolEntity> data) {
		if (data == null) {
			this.data = new ArrayList<SchoolEntity>();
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
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		// Rows are inflated once; a reused row only gets its name set again.
		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_dialog_school_name, parent, false);
			vh.tvName = (TextView) v.findViewById(R.id.tv_item_school_name);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		vh.tvName.setText(data.get(position).name);
		return v;
	}

	class ViewHolder {
		TextView tvName;
	}
}
