/*
 * Shows a grid of local images, where tapping an image toggles its selection and marks it with a
 * check icon and a background. The number of selections is capped so that Bimp.drr.size() plus
 * selectTotal never goes past 9. Above the cap, tapping an unselected image sends what = 0 to
 * mHandler instead of selecting it. Each change updates the public map of selected paths and
 * reports the new count through the optional TextCallback. The selection flag lives on each
 * ImageItem, so rebinding a recycled cell restores its look.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.Bimp;
import com.landavo.aihuasheng.entity.ImageItem;
import com.landavo.aihuasheng.util.P;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiangCeXQAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	List<ImageItem> data;

	public XiangCeXQAdapter(Context context, int screenW, List<ImageItem> data, Handler mHandler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.context = context;
		if (data == null) {
			this.data = new ArrayList<ImageItem>();
		} else {
			this.data = data;
		}
		this.mHandler = mHandler;
		// Three square cells per row; for screenW 1080 each is 360 by 360.
		picW = (int) (screenW * 1f / 3f);
		picH = (int) (screenW * 1f / 3f);
	}

	public void setData(ArrayList<ImageItem> data) {
		if (data == null) {
			this.data = new ArrayList<ImageItem>();
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (data != null) {
			count = data.size();
		}
		return count;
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
		final ImageItem entity = data.get(position);

		// Declared final because the click listener updates this cell's views straight away
		// instead of calling notifyDataSetChanged.
		final ViewHolder vh;

		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.item_xiangce_xiangqing, parent, false);
			vh.iv = (ImageView) v.findViewById(R.id.image);
			vh.selected = (ImageView) v.findViewById(R.id.isselected);
			vh.text = (TextView) v.findViewById(R.id.item_image_grid_text);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		P
				.loadResizeImage(context, new File(entity.imagePath), vh.iv, picW, picH, R.drawable.xiangce_tupian);
		// Rebinding must reset both views, because a recycled cell may still show another item's
		// selection.
		if (entity.isSelected) {
			vh.selected.setImageResource(R.drawable.xiangce_xuanze_duihao);
			vh.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			vh.selected.setImageResource(-1);
			vh.text.setBackgroundColor(Color.TRANSPARENT);
		}
		vh.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = entity.imagePath;
				// For example, with 6 paths in Bimp.drr and selectTotal 2, the sum is 8 < 9, so
				// one more image can be selected, bringing the total to 9.
				if (Bimp.drr.size() + selectTotal < 9) {

					entity.isSelected = !entity.isSelected;
					if (entity.isSelected) {
						vh.selected.setImageResource(R.drawable.xiangce_xuanze_duihao);
						vh.text.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						// Keyed and valued by path, so selecting the same path twice keeps one
						// entry.
						map.put(path, path);
					} else if (!entity.isSelected) {
						vh.selected.setImageResource(-1);
						vh.text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null) {
							textcallback.onListen(selectTotal);
						}
						map.remove(path);
					}

				} else if (Bimp.drr.size() + selectTotal >= 9) {
					if (entity.isSelected) {
						entity.isSelected = !entity.isSelected;
						vh.selected.setImageResource(-1);
						vh.text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null) {
							textcallback.onListen(selectTotal);
						}
						map.remove(path);
					} else {
						// Message.obtain with what = 0 targets mHandler, which lets the screen
						// warn that the limit has been reached.
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});
		return v;
	}

	class ViewHolder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	public interface TextCallback {
		public void onListen(int count);
	}

	private TextCallback textcallback = null;
	/**
	 * Counts selections made through this adapter and is never reset by setData, so it can differ
	 * from the isSelected flags in a newly set list.
	 */
	private int selectTotal = 0;
	private int picW;
	private int picH;
	/**
	 * Public so the caller can read the selected paths after the user is done.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private Handler mHandler;

	/**
	 * A null listener is allowed; each notify call checks for it first.
	 */
	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

}
