/*
 * Shows two child pages in a ViewPager under two tab labels, with a thin indicator under the
 * active label. setupView measures the labels, sizes the indicator and builds the pager. Label
 * clicks and page swipes both go through changeTitleState. It starts a zero-duration translate
 * animation, moves the indicator by its left margin when that ends, and selects the page. A swipe
 * recolours both labels, while a click sets only the clicked label's colour. A Handler created in
 * initStatus calls changeTitleState(1) for message code 1.
 */
package com.landavo.aihuasheng.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class GuangchangFrament extends BaseFragment implements OnClickListener{

	private TextView tvTuijian;
	private TextView tvYuanchuang;
	private TextView tvTouming;
	
	private ViewPager vp;
	private ArrayList<Fragment> list=new ArrayList<Fragment>();
	private Fragment tuijianFrament;
	private Fragment yuanchuangFrament;
	
	private TextView tvFlag;
	
	private int screenW;
	
	private int tvRemenwidth;
	private int tvTomingwidth;
	/**
	 * Index of the page last selected by a swipe. It is written only in onPageSelected.
	 */
	private int vpyeshu;

	private Context context;
	
	/**
	 * Created in initStatus with no explicit looper, so it handles messages on the thread that ran
	 * initStatus. Message what 1 switches to the second tab.
	 */
	Handler handler;
	
	@Override
	public void initStatus() {
		
		context = getActivity();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					changeTitleState(1);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void addListener(View v) {
		tvTuijian.setOnClickListener(this);
		tvYuanchuang.setOnClickListener(this);
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup containter) {
		return inflater.inflate(R.layout.activity_guangchang_frament, containter, false);
	}

	@Override
	public void setupView(View v) {
		vp = (ViewPager) v.findViewById(R.id.vp_guangchang_content);
		tvTuijian = (TextView) v.findViewById(R.id.tv_guangchang_tuijian);
		tvYuanchuang = (TextView) v.findViewById(R.id.tv_guangchang_yuanchuang);
		tvTouming = (TextView) v.findViewById(R.id.tv_guangchang_touming);
		tvFlag = (TextView) v.findViewById(R.id.tv_order_query_flag);
		
		// 获取组件宽高的方法
		int w =MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		tvTouming.measure(w,h);//主动调用measure
		tvTuijian.measure(w,h);
		tvRemenwidth = tvTuijian.getMeasuredWidth();//获得宽高
		// tvRemenwidth is the first label's natural width and also the indicator's width.
		// tvTomingwidth is tvTouming's width, and the two summed give page 1's indicator offset.
		tvTomingwidth = tvTouming.getMeasuredWidth();
		LayoutParams lp = new LayoutParams(tvRemenwidth, PhoneUtil.Dp2Px(getActivity(), 4));
		tvFlag.setLayoutParams(lp);
		
		tuijianFrament = new TuijianFrament();
		// List order fixes the page indices: TuijianFrament is 0 and ZhantingFrament is 1.
		yuanchuangFrament = new ZhantingFrament();
		
		list.add(tuijianFrament);
		list.add(yuanchuangFrament);
		
		MyFragmentPagerAdapter pagerAdapter=new MyFragmentPagerAdapter(getChildFragmentManager(), list);
		vp.setAdapter(pagerAdapter);
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTitleState(position);
				vpyeshu=position;
				L.i("tag", "to->"+position);
				if (position==0) {
					tvTuijian.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
					tvYuanchuang.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
				}else if(position==1){
					tvTuijian.setTextColor(getResources().getColor(R.color.maintvweixuanzhong));
					tvYuanchuang.setTextColor(getResources().getColor(R.color.maintvxuanzhong));
				}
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
		case R.id.tv_guangchang_tuijian:
			changeTitleState(0);
			tvTuijian.setTextColor(getResources().getColor(R.color.maintvxuanzhong));

			break;
		case R.id.tv_guangchang_yuanchuang:
			// Index 2 takes the else branch in onAnimationEnd, which puts the indicator at the
			// page-1 offset. ViewPager clamps setCurrentItem(2) to its last page.
			changeTitleState(2);
			tvYuanchuang.setTextColor(getResources().getColor(R.color.maintvxuanzhong));

			break;
		

		default:
			break;
		}

	}
	
	private void changeTitleState(int index){
		int currentIndex = vp.getCurrentItem();
		// Example: with screenW 1080, current page 0 and index 1, toDetaX is (1-0)*1080/4 = 270,
		// and the animation's end X is 270/4 = 67 px in integer division. With duration 0 that
		// jump is not seen, and the final position comes from onAnimationEnd.
		int toDetaX = (index-currentIndex)*screenW/4;
		
		TranslateAnimation anim = new TranslateAnimation(0,toDetaX/4, 0, 0);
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
				// A fresh LayoutParams replaces the old one each time, so the indicator keeps the
				// first label's width and a 4 dp height. Index 0 gives margin 0, and any other
				// index gives tvRemenwidth+tvTomingwidth.
				LayoutParams lp = new LayoutParams(tvRemenwidth, PhoneUtil.Dp2Px(context, 4));
				if (index==0) {
					lp.leftMargin =0;
				}else{
					lp.leftMargin = tvRemenwidth+tvTomingwidth;
				}
				
				tvFlag.setLayoutParams(lp);
			}

		});
		tvFlag.startAnimation(anim);
		// Setting the page last means that when the page actually changes, a click reaches
		// onPageSelected. That listener runs changeTitleState again and sets the colours of both
		// labels.
		vp.setCurrentItem(index);

	}

	/**
	 * Works like a plain FragmentPagerAdapter over the shared list. instantiateItem and
	 * destroyItem only add logging around the base behaviour.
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
