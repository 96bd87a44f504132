package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.PictureReplysEntity;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

/**
 * The picture-reply (图评) grid of a work: each cell shows the image whose URL is the reply's info.
 */
public class TuPingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int picW;
	ArrayList<PictureReplysEntity> data;

	public TuPingAdapter(Context context, int screenW, ArrayList<PictureReplysEntity> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A null list becomes empty. A given list is held, not copied.
		if (data == null) {
			this.data = new ArrayList<PictureReplysEntity>();
		} else {
			this.data = data;
		}
		// Three square cells a row; for example screenW 1080 gives 360 x 360.
		picW = (int) (screenW * 1f / 3f);
	}

	public void setData(ArrayList<PictureReplysEntity> data) {
		// As in the constructor, a null list becomes empty, and then the grid refreshes.
		if (data == null) {
			this.data = new ArrayList<PictureReplysEntity>();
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
		ViewHolder vh;
		// Each cell is inflated once and then reused for other replies.
		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_tuping_item, parent, false);
			vh.ivContent = (ImageView) v.findViewById(R.id.iv_item_tuping_item_content);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// Bound on every call, new or reused, because a reused cell still holds the previous
		// reply's image. picW is given for both sides.
		P.loadResizeImage(context, data.get(position).info, vh.ivContent, picW, picW, R.drawable.xiangqing_pic);
		return v;
	}

	class ViewHolder {
		ImageView ivContent;
	}
}
