/*
 * Shows a swipeable, zoomable gallery of image URLs passed in the launching Intent, and its edit
 * button saves the current image to the media store and opens HuaHuaActivity on it. initStatus
 * reads the extras, rewrites each URL into pathArr, builds one screen-sized PhotoView per URL in
 * viewList and creates the handler. setupView and addListener read where, pathArr and viewList, so
 * they need initStatus to have run first. The save runs on a worker thread that reaches the UI
 * only through handler messages 1 to 4, and isjiazai blocks a second save until message 2, 3 or 4
 * clears it.
 */
package com.landavo.aihuasheng.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.util.HttpTools;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.SdcardUtil;
import com.landavo.aihuasheng.util.T;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/** 大图显示的界面 */
public class ImageActivity extends BaseActivity {

	/***保存到相册后图片的uri地址*/
	private String uriFileName; 
	/**
	 * Created by message 1 and dismissed by messages 2, 3 and 4. Message 1 is queued before the
	 * worker thread starts, so the dialog exists when the others arrive.
	 */
	private ProgressDialog progressBar;
	/** 话话传递过来的数据 */
	private ArrayList<String> qianPath;
	private TextView tvLCount, tvRCount;
	private ImageView ivFanhui, ivBianji;
	private Handler handler;
	/**照片的位置*/
	private int index;
	/**查看大图时候开启界面的信息*/
	private String uid,where;
	private ArrayList<PhotoView> viewList = new ArrayList<PhotoView>();
	/**
	 * Display URLs derived from qianPath, index-aligned with viewList and with the pager
	 * positions.
	 */
	private ArrayList<String> pathArr = new ArrayList<String>();
	ViewPager vp;
	/**
	 * True from an edit click until the handler finishes the save, so repeated clicks in between
	 * only show a toast.
	 */
	private boolean isjiazai=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_image_fanhui:
			finish();
			break;
		case R.id.iv_image_bianji:
			/** 处理数据 */
			String token = SPBiz.getToken(mContext);
			// A missing or empty token sends the user to LoginActivity, with where set to
			// ImageActivity, instead of saving.
			if (token == null || "".equals(token)) {
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("where", "ImageActivity");
				startActivityForResult(i, 1);
			} else {
				if (isjiazai) {
					T.showShort(mContext, "加载中...");
				} else {
					isjiazai = true;
					// The URL is read on the UI thread at click time, so swiping during the
					// download does not change which image is saved.
					final String url = pathArr.get(vp.getCurrentItem());
					sendMSG(handler, 1, 0, 0, null);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								isjiazai = true;
								
								Bitmap bm = HttpTools.downBitmapByHttp(url);
								String filename = url.substring(url.lastIndexOf("/"));
								if (SdcardUtil.isSDCardAvailable()) {
									// Returns the content URI string of the new gallery entry, or null
									// when nothing was stored; case 2 opens that URI in the editor.
									uriFileName = MediaStore.Images.Media.insertImage(getContentResolver(), bm, filename, "");
									
									sendMSG(handler, uriFileName == null ? 4 : 2, 0, 0, null);
								} else {
									/** 没有可用的SD卡 */
									sendMSG(handler, 3, 0, 0, null);
								}
							} catch (Exception e) {
								// Any throw in download or insert ends up here.
								sendMSG(handler, 4, 0, 0, null);
							}
						}
					}).start();

				}
			}
			break;
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_image);
	}

	@Override
	protected void initStatus() {
		 qianPath=getIntent().getExtras().getStringArrayList("picArr");//记得泛型
		 index=getIntent().getExtras().getInt("position");
		 where=getIntent().getExtras().getString("where");
		 uid=getIntent().getExtras().getString("uid");
		 for (int i = 0; i < qianPath.size(); i++) {
			 String path=qianPath.get(i);
			 String newStr;
			 // replaceAll takes a regular expression and replaces every match. For where "tuping",
			 // "x/ones.tiny/p.jpg" becomes "x/ones.large/p.jpg"; any other where gives
			 // "x/ones.light/p.jpg"; a path without the segment is kept as is.
			 if(where.equals("tuping")){
				 newStr=path.replaceAll("ones.tiny", "ones.large");
			 }else{
				 newStr=path.replaceAll("ones.tiny", "ones.light");
			 }
			 L.i("TAG", newStr);
			 pathArr.add(newStr);
		 }
		// One PhotoView per URL, each laid out at full screen width and height, so
		// viewList.get(position) pairs with pathArr.get(position).
		for (int i = 0; i < pathArr.size(); i++) {
			// 准备viewArr
			PhotoView pv = new PhotoView(mContext);
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = PhoneUtil.getScreenWidth(mContext);
			lp.height = PhoneUtil.getScreenHeight(mContext);
			pv.setLayoutParams(lp);
			viewList.add(pv);
		}
		// Created without a looper argument, so it binds to the thread running initStatus, and its
		// cases run there rather than on the download thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressBar = new ProgressDialog(mContext);
					progressBar.setCancelable(true);
					progressBar.setMessage("加载中 ...");
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressBar.setProgress(0);
					progressBar.setMax(100);
					progressBar.show();
					break;
				case 2:
					// Before the new entry is opened, API 18 and lower broadcast a mount event for
					// all external storage, while newer versions scan only the public DCIM
					// directory.
					if (Build.VERSION.SDK_INT<=18) {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"+Environment.getExternalStorageDirectory())));
					} else {	
						MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStoragePublicDirectory(
				    			Environment.DIRECTORY_DCIM).getPath()}, null, null);//上面的insert函数已经处理过了图片的名字问题所以这里最后两个属性可以传null
						}
					// Non-null here because the worker sends 2 only when insertImage returned a
					// URI.
					Uri mUri = Uri.parse(uriFileName);
					Intent i = new Intent(mContext, HuaHuaActivity.class);
					i.setData(mUri);
					i.putExtra("uid", uid);
					progressBar.dismiss();
					startActivity(i);
					// Clearing the flag in each of cases 2, 3 and 4 lets the edit button start
					// another save.
					isjiazai = false;
					break;
				case 3:
					progressBar.dismiss();
					isjiazai = false;
					T.showShort(mContext, "请先插入sd卡");
					break;
				case 4:
					progressBar.dismiss();
					isjiazai = false;
					T.showShort(mContext, "图片加载失败");
					break;
				}
			}
		};

	}

	@Override
	protected void setupView() {
		tvLCount = (TextView) findViewById(R.id.tv_image_l);
		tvRCount = (TextView) findViewById(R.id.tv_image_r);
		ivFanhui = (ImageView) findViewById(R.id.iv_image_fanhui);
		ivBianji = (ImageView) findViewById(R.id.iv_image_bianji);
		vp = (ViewPager) findViewById(R.id.vp_image_viewpager);
		// The edit button is only shown for where "tuping", the same case that loads the large
		// URLs.
		if(where.equals("tuping")){
			ivBianji.setVisibility(View.VISIBLE);
		}
		// The counter reads current/total; onPageSelected later rewrites the left part with
		// position plus one.
		tvLCount.setText("1");
		tvRCount.setText("/"+ pathArr.size());
	}

	@Override
	protected void addListener() {
		ivFanhui.setOnClickListener(this);
		ivBianji.setOnClickListener(this);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tvLCount.setText("" + (position + 1));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the PhotoView returned by instantiateItem, so an
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {

				return pathArr.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is only detached; it stays in viewList and is added again when its page
				// comes back.
				container.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView currentItem = viewList.get(position);
				// A tap anywhere on the image closes the screen, with no enter animation and the
				// exit animation.
				currentItem.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						finish();
						overridePendingTransition(0, R.anim.article_pic_animation_out);
					}
				});
				container.addView(currentItem);
				P.loadImage(mContext, pathArr.get(position), currentItem, R.drawable.dongtai_datu_zhanweitu);
				// This unconstrained measure feeds only the log line below and leaves the layout
				// params set in initStatus unchanged.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				currentItem.measure(w, h);
				int height = currentItem.getMeasuredHeight();
				int width = currentItem.getMeasuredWidth();
				L.i("TAG", "高："+height+"宽："+width);
				return currentItem;
			}
		});
		// Opens on the position passed in the extras.
		vp.setCurrentItem(index);
	}

}
