/*
 * Shows two pages of fragments in a ViewPager under two title tabs, with a thin indicator bar
 * under the selected tab. The "cansai" intent extra picks the starting page: "1" selects the first
 * and "2" the second. Tab clicks and page swipes both go through changeTitleState, which recolours
 * the titles, moves the indicator and selects the page. The indicator's width and left margin come
 * from tab widths measured once in setupView, and the transparent spacer between the tabs is
 * counted into the second tab's offset.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseFragmentActivity;
import com.landavo.aihuasheng.fragment.CansaiFrament;
import com.landavo.aihuasheng.fragment.WeicansaiFrament;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.util.ArrayList;

public class CanSaiActivity extends BaseFragmentActivity {

	/**
	 * Raw intent extra. Only "1" and "2" are handled; any other value leaves the indicator with
	 * the layout params from the XML and the pager on its default page.
	 */
	private String cansai;
	private TextView tvCanjia;
	private TextView tvFanhui;
	private TextView tvWeicanjia;
	private ViewPager vp;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private TextView tvFlag;
	/**
	 * Indicator height in pixels, which is 4dp converted for the device density.
	 */
	private int dp2px;
	private TextView tvTouming;
	/**
	 * These are the natural widths of the first tab, the spacer and the second tab, measured
	 * without constraints in setupView. Together they give the indicator's width and offset.
	 */
	private int canjiawidth;
	private int tomingwidth;
	private int weicanjiawidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cansai_canjia:
			changeTitleState(0);
			break;
		case R.id.tv_cansai_weicanjia:
			changeTitleState(1);
			break;
		case R.id.tv_cansai_fanhui:
			finish();
			break;

		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_can_sai);
	}

	@Override
	protected void initStatus() {
		cansai = getIntent().getStringExtra("cansai");
		dp2px = PhoneUtil.Dp2Px(mContext, 4);
	}

	/**
	 * Shared by setlP and every indicator move. setlP replaces this object, so callers set
	 * leftMargin after calling setlP and before applying it to tvFlag.
	 */
	private LinearLayout.LayoutParams lp;

	@Override
	protected void setupView() {
		tvCanjia = (TextView) findViewById(R.id.tv_cansai_canjia);
		tvFanhui = (TextView) findViewById(R.id.tv_cansai_fanhui);
		tvWeicanjia = (TextView) findViewById(R.id.tv_cansai_weicanjia);
		vp = (ViewPager) findViewById(R.id.vp_cansai_content);
		tvFlag = (TextView) findViewById(R.id.tv_cansai_flag);
		tvTouming = (TextView) findViewById(R.id.tv_cansai_touming);

		// UNSPECIFIED specs let each view report its content width before layout has run, when its
		// laid-out width is not yet available.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tvTouming.measure(w, h);
		tvCanjia.measure(w, h);
		tvWeicanjia.measure(w, h);

		canjiawidth = tvCanjia.getMeasuredWidth();
		tomingwidth = tvTouming.getMeasuredWidth();
		weicanjiawidth = tvWeicanjia.getMeasuredWidth();
		CansaiFrament cansaiFrament = new CansaiFrament();
		WeicansaiFrament weicansaiFrament = new WeicansaiFrament();
		list.add(cansaiFrament);
		list.add(weicansaiFrament);

		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
		if (cansai.equals("1")) {
			setlP(canjiawidth);
			lp.leftMargin = 0;
			vp.setCurrentItem(0);

			tvFlag.setLayoutParams(lp);

		} else if (cansai.equals("2")) {
			setlP(weicanjiawidth);
			// The second tab starts after the first tab and the spacer. For example, a 120 px
			// first tab and a 20 px spacer give a margin of 140 px.
			lp.leftMargin = canjiawidth + tomingwidth;
			vp.setCurrentItem(1);
			tvFlag.setLayoutParams(lp);
		}
		// Swipes also go through changeTitleState, so the titles and the indicator follow the page
		// whether it changed by swipe or by tab click.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTitleState(position);
				L.i("tag", "to->" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Index 0 selects the first tab and page, and other values select the second for the colours
	 * and the indicator. The callers shown pass only 0 or 1.
	 */
	private void changeTitleState(final int index) {
		if (index == 0) {
			tvWeicanjia.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
			tvCanjia.setTextColor(getResources()
					.getColor(R.color.maintvxuanzhong));
		} else {
			tvWeicanjia.setTextColor(getResources()
					.getColor(R.color.maintvxuanzhong));
			tvCanjia.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		}

		vp.getCurrentItem();
		// This zero-offset, zero-duration animation exists for its end callback, which does the
		// actual work. The indicator is repositioned in onAnimationEnd rather than directly here.
		TranslateAnimation anim = null;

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
				// The finished animation is cleared before the new layout params are applied, so
				// no leftover transformation stays on the view.
				tvFlag.clearAnimation();
				if (index == 0) {
					setlP(canjiawidth);
					lp.leftMargin = 0;
				} else {
					setlP(weicanjiawidth);
					lp.leftMargin = canjiawidth + tomingwidth;
				}
				tvFlag.setLayoutParams(lp);
			}
		});
		tvFlag.startAnimation(anim);
		// After a swipe the pager is already on this index. After a tab click this call moves it
		// there.
		vp.setCurrentItem(index);
	}

	@Override
	protected void addListener() {
		tvCanjia.setOnClickListener(this);
		tvWeicanjia.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);

	}

	/**
	 * Serves the fixed fragment list built in setupView. Each position maps straight to a list
	 * index, so the page order is the order of the list.add calls.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> data;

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

		/**
		 * Logs each page that the base adapter creates or reattaches, then delegates to the base
		 * adapter.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			L.i("tag", "instantiate,position=" + position);
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			L.i("tag", "destory,position=" + position);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Builds fresh params with the given width and the 4dp height. Its leftMargin starts at zero
	 * and is set afterwards by the caller.
	 */
	public void setlP(int width) {
		lp = new LinearLayout.LayoutParams(width, dp2px);
	}

}
