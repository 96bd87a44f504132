package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.ImageBucket;
import com.landavo.aihuasheng.util.P;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's albums: each cell shows the album's first image, its name and its image count.
 */
public class XiangCeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int picW;
	List<ImageBucket> data;

	/**
	 * A null list becomes empty. A given list is held, not copied.
	 */
	public XiangCeAdapter(Context context, int screenW, List<ImageBucket> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (data == null) {
			this.data = new ArrayList<ImageBucket>();
		} else {
			this.data = data;
		}
		// Square thumbnails a third of the width; for example screenW 1080 gives 360 x 360.
		picW = (int) (screenW * 1f / 3f);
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
		// Fetched before the holder, so new rows and reused rows bind the same bucket.
		ImageBucket bucket = data.get(position);
		ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_xiangce, parent, false);
			vh.iv = (ImageView) v.findViewById(R.id.image);
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.count = (TextView) v.findViewById(R.id.count);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// Every album holds at least one image; the folder picture shows until it is loaded.
		P.loadResizeImage(context, new File(bucket.imageList.get(0).imagePath), vh.iv, picW, picW,
				R.drawable.xiangce_wenjianjia);
		vh.name.setText(bucket.bucketName);
		// This is the bucket's count field, not imageList's size; for example 12 gives "12张".
		vh.count.setText(bucket.count + "张");
		return v;
	}

	class ViewHolder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
