package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.entity.Bimp;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/** Preview of the picked images (Bimp.drr), starting at extra "ID"; the shown one can be deleted */
public class PhotoActivity extends BaseActivity {

	private ViewPager vp;
	private Button btExit, btDel, btEnter;
	private PagerAdapter adapter;
	private int screenW, screenH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate because vp is made in setupView. ViewPager clamps an
		// out-of-range "ID".
		vp.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_photo);
	}

	@Override
	protected void initStatus() {
		screenW = PhoneUtil.getScreenWidth(mContext);
		screenH = PhoneUtil.getScreenHeight(mContext);
	}

	@Override
	protected void setupView() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		btExit = (Button) findViewById(R.id.photo_bt_exit);
		btDel = (Button) findViewById(R.id.photo_bt_del);
		btEnter = (Button) findViewById(R.id.photo_bt_enter);
		adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				// Read live from the shared Bimp.drr, so any change to it needs
				// notifyDataSetChanged.
				return Bimp.drr.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(mContext);
				// Sized to the screen with centerInside, so a large file is decoded smaller and
				// keeps its aspect.
				Picasso.with(mContext).load(new File(Bimp.drr.get(position)))
						.resize(screenW, screenH).centerInside()
						.placeholder(R.drawable.xiangce_tupian).into(iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// after a delete every page is made again
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		vp.setAdapter(adapter);
	}

	@Override
	protected void addListener() {
		btExit.setOnClickListener(this);
		btDel.setOnClickListener(this);
		btEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
		case R.id.photo_bt_enter:
			finish();
			break;
		case R.id.photo_bt_del:
			// This removes from the shared list, so the screens that read Bimp.drr see the delete.
			Bimp.drr.remove(vp.getCurrentItem());
			// With no image left the pager would be empty, so the screen closes.
			if (Bimp.drr.size() == 0) {
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
