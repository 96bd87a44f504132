/*
 * Hosts a GuanzhuGuanzhuFrament page and a GuanzhuFensiFrament page in a ViewPager, under two
 * titles and an underline marker. The intent extra type picks the starting page. "1" opens the
 * second page and offsets the marker under the second title. "0" opens the first page. Title taps
 * and page swipes both go through changeTitleState, which recolors the titles, moves the marker by
 * rewriting its left margin and selects the page. This keeps the titles, marker and pager in step
 * whichever input was used.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseFragmentActivity;
import com.landavo.aihuasheng.fragment.GuanzhuFensiFrament;
import com.landavo.aihuasheng.fragment.GuanzhuGuanzhuFrament;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.util.ArrayList;

public class GuanZhuActivity extends BaseFragmentActivity {
	private ViewPager vp;
	private TextView tvFanhui;
	private TextView tvGuanzhu;
	private TextView tvFensi;
	private TextView tvFlag;
	private TextView tvTouming;
	/**
	 * The marker is as wide as the first title. Its offset for the second page is guanzhuwidth
	 * plus tomingwidth, the width of the spacer between the titles.
	 */
	private int guanzhuwidth;
	private int tomingwidth;
	private int fensiwidth;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private GuanzhuGuanzhuFrament guanzhuFrament;
	private GuanzhuFensiFrament fensiFrament;
	private LayoutInflater inflater;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guanzhu_guanzhu:
			changeTitleState(0);
			break;
		case R.id.tv_guanzhu_fensi:
			changeTitleState(1);
			break;
		case R.id.tv_guanzhu_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_guan_zhu);
	}

	@Override
	protected void initStatus() {
		type= getIntent().getStringExtra("type");
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	protected void setupView() {
		vp = (ViewPager) findViewById(R.id.vp_guanzhu_content);
		tvFanhui=(TextView) findViewById(R.id.tv_guanzhu_fanhui);
		tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu_guanzhu);
		tvFensi = (TextView) findViewById(R.id.tv_guanzhu_fensi);
		tvFlag=(TextView) findViewById(R.id.tv_saishi_xq_flag);
		tvTouming=(TextView) findViewById(R.id.tv_guanzhu_touming);

		// UNSPECIFIED specs let each title report its natural width before layout has run, so
		// getMeasuredWidth returns real values here in setupView.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvTouming.measure(w, h);
		tvGuanzhu.measure(w, h);
		tvFensi.measure(w, h);
		guanzhuwidth = tvGuanzhu.getMeasuredWidth();
		tomingwidth=tvTouming.getMeasuredWidth();
		fensiwidth = tvFensi.getMeasuredWidth();
		// 初始化标识位宽度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				guanzhuwidth, PhoneUtil.Dp2Px(mContext, 4));
		// Worked example: if the first title measures 120 px and the spacer 40 px, the marker
		// starts at left margin 160 for type "1". For any other value the margin stays 0.
		if (type.equals("1")) {
			lp.leftMargin = guanzhuwidth + tomingwidth;
		} 
		tvFlag.setLayoutParams(lp);
		// 初始化viewpager
		guanzhuFrament = new GuanzhuGuanzhuFrament();
		fensiFrament = new GuanzhuFensiFrament();
		list.add(guanzhuFrament);
		list.add(fensiFrament);
		// Pager positions follow add order, position 0 for guanzhuFrament and 1 for fensiFrament,
		// which is the index meaning changeTitleState relies on.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
		// A value other than "0" or "1" leaves the pager on its default first page.
		if (type.equals("1")) {
			vp.setCurrentItem(1);
		} else if (type.equals("0")) {
			vp.setCurrentItem(0);
		}
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes reuse the tap path, so a swipe and a tap on the same title end in the
				// same title colors and marker position.
				changeTitleState(position);
				L.i("tag", "to->" + position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void changeTitleState(final int index) {
		// Index 0 highlights the first title and dims the second. Any other index does the
		// reverse.
		if (index == 0) {
			tvFensi.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
			tvGuanzhu.setTextColor(getResources()
					.getColor(R.color.maintvxuanzhong));
		} else {
			tvFensi.setTextColor(getResources().getColor(
					R.color.maintvxuanzhong));
			tvGuanzhu.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		}
		vp.getCurrentItem();
		TranslateAnimation anim = null;
		// Both branches build a zero-distance, zero-duration animation. The visible move of the
		// marker comes from the margin set in onAnimationEnd.
		if (index == 0) {
			anim = new TranslateAnimation(0, 0, 0, 0);
		} else if (index == 1) {
			anim = new TranslateAnimation(0, 0, 0, 0);

		}
		anim.setDuration(0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(Animation.RESTART);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before new layout params are applied. Index 0 puts the
				// marker at margin 0, and any other index puts it at guanzhuwidth + tomingwidth,
				// the same offset setupView uses for type "1".
				tvFlag.clearAnimation();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						guanzhuwidth, PhoneUtil.Dp2Px(mContext, 4));
				if (index == 0) {
					lp.leftMargin = 0;
				} else {
					lp.leftMargin = guanzhuwidth + tomingwidth;
				}
				tvFlag.setLayoutParams(lp);
			}
		});
		tvFlag.startAnimation(anim);
		// Selecting the page here is what makes a title tap switch the pager as well as the
		// marker.
		vp.setCurrentItem(index);
	}

	@Override
	protected void addListener() {
		tvGuanzhu.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvFensi.setOnClickListener(this);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Returns fragments straight from the shared list, so the page count and order equal what
	 * setupView added. FragmentPagerAdapter keeps created fragments with the manager. The
	 * overrides below only add logging around the superclass behavior.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> data=null;
		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> data) {
			super(fm);
			this.data = data;
		}

		@Override
		public Fragment getItem(int position) {
			return data.get(position);
			
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			L.i("tag", "instantiate,position="+position);
			return super.instantiateItem(container, position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			L.i("tag", "destory,position="+position);
		}

	}

}
