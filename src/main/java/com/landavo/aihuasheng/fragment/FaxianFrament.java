/*
 * Hosts two child fragments in a ViewPager behind two tab labels, with a thin indicator view under
 * the selected label. setupView looks up the views, measures the labels, sizes the indicator and
 * builds the pager, and addListener then wires the label clicks. A tab click and a page swipe both
 * go through changeTitleState. It recolours the labels, moves the indicator by its left margin
 * once a zero-length animation ends, and selects the page. addListener and changeTitleState both
 * use views that setupView looks up, so setupView must run first.
 */
package com.landavo.aihuasheng.fragment;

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
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.util.ArrayList;

public class FaxianFrament extends BaseFragment implements OnClickListener{

	private ViewPager vpContent;

	private TextView tvHuati;
	private TextView tvSaishi;
	private TextView tvTouming;

	/**
	 * Page order matters here. Index 0 is the HuatiFrament page and index 1 the SaishiFramentNew
	 * page, matching the indices that onClick and changeTitleState use.
	 */
	private ArrayList<Fragment> list=new ArrayList<Fragment>();
	private Fragment huatiFrament;
	private Fragment saishiFrament;
	
	private int screenW;
	private TextView tvFlag;

	/**
	 * Measured natural width of the first tab label. It serves as the indicator's width and as
	 * part of the indicator's left offset for page 1.
	 */
	private int tvRemenwidth;

	/**
	 * Measured width of tvTouming. Page 1's indicator offset is tvRemenwidth plus this value.
	 */
	private int tvTomingwidth;

	@Override
	public void initStatus() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void addListener(View v) {
		tvHuati.setOnClickListener(this);
		tvSaishi.setOnClickListener(this);

	}

	@Override
	public View setContentView(LayoutInflater inflater,ViewGroup containter) {
		return inflater.inflate(R.layout.activity_faxian_frament,containter,false);
	}

	@Override
	public void setupView(View v) {
		tvFlag = (TextView) v.findViewById(R.id.tv_order_query_flag);

		tvHuati = (TextView) v.findViewById(R.id.tv_huati_huati);
		tvSaishi = (TextView) v.findViewById(R.id.tv_huati_saishi);
		tvTouming = (TextView) v.findViewById(R.id.tv_huati_touming);
		vpContent = (ViewPager) v.findViewById(R.id.vp_huati_content);
		
		
		// 屏幕宽度
		screenW = PhoneUtil.getScreenWidth(getActivity());
		// 获取组件宽高的方法
		int w =MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs with size 0 let each label measure to its natural size before layout
		// has run, so getMeasuredWidth returns a usable value here.
		tvTouming.measure(w,h);//主动调用measure
		tvHuati.measure(w,h);
		tvRemenwidth = tvHuati.getMeasuredWidth();//获得宽高
		tvTomingwidth = tvTouming.getMeasuredWidth();
		// The indicator is 4 dp high, converted to pixels, and as wide as the first label, so at
		// margin 0 it underlines that label.
		LayoutParams lp = new LayoutParams(tvRemenwidth, PhoneUtil.Dp2Px(getActivity(), 4));
		tvFlag.setLayoutParams(lp);
		
		huatiFrament = new HuatiFrament();
		saishiFrament = new SaishiFramentNew();

		list.add(huatiFrament);
		list.add(saishiFrament);

		// getChildFragmentManager makes this fragment, not the activity, own the page fragments.
		MyFragmentPagerAdapter pagerAdapter=new MyFragmentPagerAdapter(getChildFragmentManager(), list);
		vpContent.setAdapter(pagerAdapter);
		vpContent.setCurrentItem(0);
		// A swipe reports the new page here, and changeTitleState then recolours the labels and
		// moves the indicator to match.
		vpContent.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTitleState(position);
				L.i("tag", "to->"+position);

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});


	}

	@Override
	protected String getPageName() {
		return null;
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huati_huati:
			changeTitleState(0);

			break;
		case R.id.tv_huati_saishi:
			changeTitleState(1);

			break;
		

		default:
			break;
		}

	}
	
	/**
	 * Index 0 highlights the first label and any other value highlights the second. The pager is
	 * moved last, after the indicator update has been started.
	 */
	private void changeTitleState(int index){
		if (index==0) {
			tvSaishi.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
			tvHuati.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
		}else{
			tvSaishi.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
			tvHuati.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
		}
		vpContent.getCurrentItem();
		TranslateAnimation anim=null;
		if (index==0) {
			// Both branches build a zero-distance, zero-duration animation, so nothing visibly
			// slides. Its effect is to trigger onAnimationEnd, where the indicator is actually
			// repositioned.
			anim = new TranslateAnimation(0,0, 0, 0);
		}else if(index==1){
			anim = new TranslateAnimation(0,0, 0, 0);
		}
		anim.setDuration(0);
		/*意思为匀速*/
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
				tvFlag.clearAnimation();
				LayoutParams lp = new LayoutParams(tvRemenwidth, PhoneUtil.Dp2Px(getActivity(), 4));
				// Example: if the first label measures 200 px and tvTouming 40 px, page 1 puts the
				// indicator at leftMargin 240 and page 0 at 0.
				if (index==0) {
					lp.leftMargin =0;
				}else{
					lp.leftMargin = tvRemenwidth+tvTomingwidth;
				}
				
				tvFlag.setLayoutParams(lp);
			}

		});
		tvFlag.startAnimation(anim);
		vpContent.setCurrentItem(index);

	}

	/**
	 * Serves pages straight from the shared list, so any position passed to getItem must lie
	 * within 0 to size-1. The FragmentPagerAdapter base keeps created page fragments in the
	 * manager and only detaches them in destroyItem.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		private ArrayList<Fragment> data;
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> data) {
			super(fm);
			this.data=data;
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
