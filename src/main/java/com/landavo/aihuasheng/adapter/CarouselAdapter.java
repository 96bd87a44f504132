/*
 * Supplies pages to a banner ViewPager that seems to scroll without end: it reports
 * Integer.MAX_VALUE pages and maps each position onto a small list of reused ImageViews.
 * destroyItem never removes a view, so instantiateItem detaches a view before adding it again.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.entity.TJBannersEntity;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdapter extends PagerAdapter {
	private Context context;
	private int picH;
	private int screenW;
	private ArrayList<TJBannersEntity> bigImages;
	List<ImageView> imageViews;

	public CarouselAdapter(List<ImageView> headimage,
			ArrayList<TJBannersEntity> bigImages, Context context, int screenW) {
		this.context = context;
		this.screenW = screenW;
		if (headimage == null) {
			imageViews = new ArrayList<ImageView>();
		} else {
			imageViews = headimage;
		}
		if (bigImages == null) {
			this.bigImages = new ArrayList<TJBannersEntity>();
		} else {
			this.bigImages = bigImages;
		}
		// Banner height is the width divided by 2.4; with screenW 1080 that is 450.
		picH = (int) (screenW * 1.0 / 2.40);
	}

	/**
	 * Does not call notifyDataSetChanged, so the new lists show only as pages are next
	 * instantiated.
	 */
	public void setData(List<ImageView> headimage,
			ArrayList<TJBannersEntity> bigImages) {
		if (headimage == null) {
			imageViews = new ArrayList<ImageView>();
		} else {
			imageViews = headimage;
		}
		if (bigImages == null) {
			this.bigImages = new ArrayList<TJBannersEntity>();
		} else {
			this.bigImages = bigImages;
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 页面视图循环复用，这里不移除
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv;
		// Positions map onto views by modulo: with three views, position 7 uses index 1.
		// imageViews must not be empty, and bigImages needs at least as many entries, because it
		// uses the same index.
		if (position % imageViews.size() < 0) {
			int s = imageViews.size() + position;
			iv = imageViews.get(s);
		} else {
			iv = imageViews.get(position % imageViews.size());
		}
		// A view may still be attached from an earlier position, and a View can have only one
		// parent.
		ViewParent vp =iv.getParent();  
		if (vp!=null){  
		ViewGroup parent = (ViewGroup)vp;  
		parent.removeView(iv);  
		}
		final TJBannersEntity adDomain = bigImages.get(position
				% imageViews.size());
		P.loadResizeImage(context, adDomain.pic_url, iv,
				screenW, picH, R.drawable.tuijian_haibao);
		((ViewPager) container).addView(iv);
		return iv;
	}

}
