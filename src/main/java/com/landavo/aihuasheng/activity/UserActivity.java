/*
 * Shows a user's page as two tabs backed by a ViewPager with two fragments. Tapping a tab title
 * and swiping a page both go through changeTitleState. That method recolors the titles, moves the
 * underline view tvFlag under the chosen title, and selects the matching page. The underline's
 * width and offsets come from the titles' natural widths, measured once in setupView.
 */
package com.landavo.aihuasheng.activity;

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
import com.landavo.aihuasheng.fragment.UserDongtaiFrament;
import com.landavo.aihuasheng.fragment.UserXiangqingFrament;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.util.ArrayList;

public class UserActivity extends BaseFragmentActivity{
	private TextView tvXiangqing;
	private TextView tvDongtai;
	private TextView tvFlag;
	private ViewPager vpContent;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private Fragment xiangqingFrament;
	private Fragment dongtaiFrament;
	private TextView tvTouming;
	private String uid;
	private TextView tvFanhui;
	private TextView popuGuanzhu;
	LayoutInflater inflater;
	private int screenW;
	/**
	 * Natural width of the first title, used as the underline's width; tvTomingwidth is the width
	 * of the spacer view that sits between the two titles.
	 */
	private int tvXiangqingwidth;
	private int tvTomingwidth;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_user_fanhui:
			finish();
			break;
		case R.id.tv_user_xiangqing:
			changeTitleState(0);
			break;
		case R.id.tv_user_dongtai:
			changeTitleState(1);
			break;
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_user);
	}
	@Override
	protected void initStatus() {
		uid = getIntent().getStringExtra("uid");
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	protected void setupView() {
		tvFlag = (TextView) findViewById(R.id.tv_order_query_flag);
		tvXiangqing = (TextView) findViewById(R.id.tv_user_xiangqing);
		tvDongtai = (TextView) findViewById(R.id.tv_user_dongtai);
		tvTouming = (TextView) findViewById(R.id.tv_user_touming);
		vpContent = (ViewPager) findViewById(R.id.vp_user_content);
		tvFanhui = (TextView) findViewById(R.id.tv_user_fanhui);
		screenW=PhoneUtil.getScreenWidth(mContext);
		
    	// UNSPECIFIED specs let the views report their natural size before any layout pass, when
    	// getWidth would still be 0.
    	int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvTouming.measure(w, h);
		tvXiangqing.measure(w, h);
		tvXiangqingwidth = tvXiangqing.getMeasuredWidth();
		tvTomingwidth = tvTouming.getMeasuredWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				tvXiangqingwidth, PhoneUtil.Dp2Px(mContext, 4.0F));
		tvFlag.setLayoutParams(lp);
		xiangqingFrament = new UserXiangqingFrament();
		dongtaiFrament = new UserDongtaiFrament();
		// List order sets the page indices: 0 is the detail fragment and 1 is the activity-feed
		// fragment, matching the indices changeTitleState handles.
		list.add(xiangqingFrament);
		list.add(dongtaiFrament);
		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vpContent.setAdapter(pagerAdapter);// 绑定frament适配器
		vpContent.setCurrentItem(0);// 设置为当前页
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the titles and underline in step with swipes. When a tab tap calls
				// changeTitleState, its setCurrentItem lands here once more. The second
				// setCurrentItem targets the page already shown, so no further callback fires and
				// the repetition stops.
				changeTitleState(position);
				L.i("tag", "to->" + position);
			}
		});
	}
	/**
	 * Accepts 0 or 1, the two page indices; anim is created only for these values.
	 */
	private void changeTitleState(final int index) {
		if (index == 0) {
			tvDongtai.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
			tvXiangqing.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
		} else {
			tvDongtai.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
			tvXiangqing.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
		}
		vpContent.getCurrentItem();
		TranslateAnimation anim = null;
		// Both translations are zero and the duration is 0, so the animation only serves to reach
		// onAnimationEnd, where the underline is actually repositioned.
		if (index == 0) {
			anim = new TranslateAnimation(0, 0,0,0);
		} else if (index == 1) {
			anim = new TranslateAnimation(0, 0,0,0);
		}
		anim.setDuration(0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(Animation.RESTART);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				tvFlag.clearAnimation();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						tvXiangqingwidth, PhoneUtil.Dp2Px(mContext, 4.0F));
				if (index == 0) {
					lp.leftMargin = 0;
				} else {
					// For tab 1, the offset skips the first title and the spacer. For example, a
					// 120px title and a 40px spacer give a left margin of 160px.
					lp.leftMargin = tvXiangqingwidth+tvTomingwidth;
				}
				tvFlag.setLayoutParams(lp);
			}
		});
		tvFlag.startAnimation(anim);
		vpContent.setCurrentItem(index);
	}
	@Override
	protected void addListener() {
		tvXiangqing.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvDongtai.setOnClickListener(this);
	}
	/**
	 * Serves fragments straight from the shared list by position, so the page count is the list
	 * size, which is two here.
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
}
