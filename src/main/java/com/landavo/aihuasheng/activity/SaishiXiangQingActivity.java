/*
 * Hosts two fragment pages in a ViewPager under two title tabs with an underline view beneath
 * them. Tab clicks and page swipes both go through changeTitleState, which recolours the titles,
 * moves the underline by rewriting its left margin and selects the page. setupView measures the
 * tab texts once to size the underline and work out the second tab's offset. An icon opens a popup
 * with two choices; both open CanSaiActivity with the uid extra and a cansai value of "1" or "2",
 * or open LoginActivity when no token is stored. The icon is hidden when the "is_join" extra is
 * "false".
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseFragmentActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.fragment.TopFrament;
import com.landavo.aihuasheng.fragment.ZuixinFrament;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.util.ArrayList;

public class SaishiXiangQingActivity extends BaseFragmentActivity {

	private ViewPager vp;
	private TextView tvFanhui, tvTop, tvZuixin;
	private TextView tvFlag, tvTouming;
	private ImageView ivPop;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	/**
	 * Both come from the launching intent; uid is passed on to CanSaiActivity.
	 */
	private String uid, is_join;

	/**
	 * Measured widths in pixels. The underline is topwidth wide, and under the second tab its left
	 * margin is topwidth plus tomingwidth.
	 */
	private int topwidth, tomingwidth, zuixinwidth;

	private TopFrament topFrament;
	private ZuixinFrament zuixinFrament;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab clicks go through changeTitleState, which also switches the pager page.
		case R.id.tv_saishi_xq_top:
			changeTitleState(0);
			break;

		case R.id.tv_saishi_xq_zuixin:
			changeTitleState(1);
			break;

		case R.id.tv_saishi_xq_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void addListener() {
		tvTop.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvZuixin.setOnClickListener(this);
		ivPop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds and shows a new popup from the clicked icon.
				initPopWindow(v);
			}
		});
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_saishi_xq);
	}

	@Override
	protected void initStatus() {
		inflater = LayoutInflater.from(mContext);
		uid = getIntent().getStringExtra("uid");

	}

	@Override
	protected void setupView() {
		vp = (ViewPager) findViewById(R.id.vp_saishi_xq_content);
		tvFanhui = (TextView) findViewById(R.id.tv_saishi_xq_fanhui);
		tvTop = (TextView) findViewById(R.id.tv_saishi_xq_top);
		tvZuixin = (TextView) findViewById(R.id.tv_saishi_xq_zuixin);
		tvFlag = (TextView) findViewById(R.id.tv_saishi_xq_flag);
		tvTouming = (TextView) findViewById(R.id.tv_saishi_xq_touming);
		ivPop = (ImageView) findViewById(R.id.iv_saishi_xq_cansai_pop);

		is_join = getIntent().getStringExtra("is_join");
		// The intent must carry is_join, since equals is called on it; any value other than
		// "false" keeps the popup icon visible.
		if (is_join.equals("false")) {
			ivPop.setVisibility(View.GONE);
		}

		// 获取textView的宽高,采用默认参数
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs give each text view its natural size, so widths are known here before
		// any layout pass.
		tvTouming.measure(w, h);

		tvTop.measure(w, h);
		tvZuixin.measure(w, h);
		topwidth = tvTop.getMeasuredWidth();
		tomingwidth = tvTouming.getMeasuredWidth();
		zuixinwidth = tvZuixin.getMeasuredWidth();
		// 初始化下划线的长度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				topwidth, PhoneUtil.Dp2Px(mContext, 4));
		// The underline starts topwidth wide and 4dp tall with no margin, under the first tab.
		tvFlag.setLayoutParams(lp);

		topFrament = new TopFrament();
		zuixinFrament = new ZuixinFrament();

		list.add(topFrament);
		list.add(zuixinFrament);

		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vp.setAdapter(pagerAdapter);
		vp.setCurrentItem(0);

		vp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes reuse the tab logic; changeTitleState then sets the already-current page
				// again.
				changeTitleState(position);
				L.i("tag", "to->" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Callers pass only 0 or 1, matching the two tabs and the two fragments in list.
	 */
	private void changeTitleState(int index) {
		// 动态改变字体颜色
		if (index == 0) {
			tvZuixin.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
			tvTop.setTextColor(getResources()
					.getColor(R.color.maintvxuanzhong));
		} else {
			tvZuixin.setTextColor(getResources()
					.getColor(R.color.maintvxuanzhong));
			tvTop.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		}
		// 当前选中的页面索引
		int offset = vp.getCurrentItem();
		TranslateAnimation anim = null;

		if (index == 0) {// 切换到榜单
			// Both cases build a zero-distance translation with zero duration, so the visible move
			// happens in onAnimationEnd through new layout params.
			anim = new TranslateAnimation(0, 0, 0, 0);

		} else if (index == 1) {// 切换到最新
			anim = new TranslateAnimation(0, 0, 0, 0);
		}

		anim.setDuration(0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(Animation.RESTART);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the layout params are replaced.
				tvFlag.clearAnimation();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						topwidth, PhoneUtil.Dp2Px(mContext, 4));
				if (index == 0) {
					lp.leftMargin = 0;
				} else {
					// For example, topwidth 120 and tomingwidth 40 give a left margin of 160 under
					// the second tab.
					lp.leftMargin = topwidth + tomingwidth;
				}
				tvFlag.setLayoutParams(lp);
			}
		});
		tvFlag.startAnimation(anim);
		// Runs for tab clicks too, keeping the pager in step with the title colours.
		vp.setCurrentItem(index);
	}

	/**
	 * PopWindow
	 * 
	 */
	private void initPopWindow(View v) {
		// The view is inflated without a parent, so its layout params are set explicitly below.
		View popView = inflater.inflate(R.layout.item_popu_cansai, null);
		TextView popuCansai = (TextView) popView
				.findViewById(R.id.tv_popu_cansai);
		TextView popuWeiCansai = (TextView) popView
				.findViewById(R.id.tv_popu_weicansai);
		popuCansai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果没有登录，跳转到登录页面
				String token = SPBiz.getToken(mContext);
				// A null or empty token counts as logged out, and LoginActivity is told where it
				// was opened from.
				if (token == null || "".equals(token)) {
					Intent i = new Intent(mContext, LoginActivity.class);
					i.putExtra("where", "SaishiXiangQqing");
					startActivity(i);
					return;
				} else {
					Intent i = new Intent(mContext, CanSaiActivity.class);
					i.putExtra("uid", uid);
					i.putExtra("cansai", "1");
					startActivity(i);
				}

			}
		});
		popuWeiCansai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果没有登录，跳转到登录页面
				String token = SPBiz.getToken(mContext);
				if (token == null || "".equals(token)) {
					Intent i = new Intent(mContext, LoginActivity.class);
					i.putExtra("where", "SaishiXiangQqing");
					startActivity(i);
					return;
				} else {
					Intent i = new Intent(mContext, CanSaiActivity.class);
					i.putExtra("uid", uid);
					i.putExtra("cansai", "2");
					startActivity(i);
				}

			}
		});
		// 弹出菜单的布局
		popView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// 创建一个窗口

		popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 给窗口设置视图
		popupWindow.setContentView(popView);
		// 为POP窗口设定透明背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// A background drawable is set so that, with focus and outside touch enabled, a tap
		// outside closes the popup.
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 获取测量规则
		popView.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		// 展示窗口
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Serves the prebuilt fragments from the activity's list by position; the page count equals
	 * the list size.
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
			// Only adds logging around the default instantiate and destroy behaviour.
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			L.i("tag", "destory,position=" + position);
		}

	}
}
