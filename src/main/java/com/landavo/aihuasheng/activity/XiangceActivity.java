/*
 * Shows the device's image buckets in a grid sized from the screen width, and opens the tapped
 * bucket's images in XiangceXiangqingActivity. onCreate initialises the AlbumHelper with the
 * application context and loads the bucket list before it builds the adapter from dataList and
 * ScreenWith.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.XiangCeAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.entity.ImageBucket;
import com.landavo.aihuasheng.util.AlbumHelper;
import com.landavo.aihuasheng.util.PhoneUtil;

import java.io.Serializable;
import java.util.List;

public class XiangceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set to the most recently created instance in onCreate so that other code can reach it.
	 */
	public static XiangceActivity instance;
	private AlbumHelper helper;
	private GridView gvContent;
	private List<ImageBucket> dataList;
	private XiangCeAdapter adapter;
	/**
	 * Screen width read in initStatus and passed to the adapter to size the grid.
	 */
	private int ScreenWith;
	private TextView tvQuxiao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// initData must run before initView, because the adapter is built from dataList.
		initData();
		initView();
	}

	private void initView() {
		adapter = new XiangCeAdapter(this,ScreenWith,dataList);
		gvContent.setAdapter(adapter);
	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xiangce_quxiao:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_xiangce);
	}

	@Override
	protected void initStatus() {
		ScreenWith = PhoneUtil.getScreenWidth(mContext);
	}

	@Override
	protected void setupView() {
		gvContent = (GridView) findViewById(R.id.gv_xiangce_content);
		tvQuxiao = (TextView) findViewById(R.id.tv_xiangce_quxiao);
		
	}

	@Override
	protected void addListener() {
		tvQuxiao.setOnClickListener(this);
		gvContent.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, XiangceXiangqingActivity.class);
		// The tapped bucket's whole image list is passed as a Serializable extra under
		// "imagelist".
		intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
		startActivity(intent);
	}
}
