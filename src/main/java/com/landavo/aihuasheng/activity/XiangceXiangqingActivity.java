package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.XiangCeXQAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.entity.Bimp;
import com.landavo.aihuasheng.entity.ImageItem;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;

import java.util.List;

/** The images of one album (extra "imagelist"); the chosen ones are added to Bimp.drr */
public class XiangceXiangqingActivity extends BaseActivity {

	private GridView gvContent;
	private Button btWancheng;
	private TextView tvQuxiao;
	private List<ImageItem> dataList;
	private XiangCeXQAdapter adapter;
	private Handler handler;
	private int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_xiangce_xiangqing);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initStatus() {
		screenW = PhoneUtil.getScreenWidth(mContext);
		// The album's images come as one Serializable list, hence the unchecked cast.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The handler is given to the adapter; message 0 shows the nine-image limit.
				case 0:
					T.showShort(mContext, "最多选择9张图片");
					break;
				}
			}
		};
	}

	@Override
	protected void setupView() {
		gvContent = (GridView) findViewById(R.id.gridview);
		btWancheng = (Button) findViewById(R.id.bt);
		tvQuxiao = (TextView) findViewById(R.id.tv_xc_quxiao);
		adapter = new XiangCeXQAdapter(mContext, screenW, dataList, handler);
		gvContent.setAdapter(adapter);
	}

	@Override
	protected void addListener() {
		btWancheng.setOnClickListener(this);
		tvQuxiao.setOnClickListener(this);
		adapter.setTextCallback(new XiangCeXQAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				// The number comes from the adapter's callback.
				btWancheng.setText("完成(" + count + ")");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			// in the album's order
			for (ImageItem item : dataList) {
				// Only paths held in adapter.map are added. Adding stops at 9 in all, counting the
				// images already in Bimp.drr.
				if (adapter.map.containsKey(item.imagePath) && Bimp.drr.size() < 9) {
					Bimp.drr.add(item.imagePath);
				}
			}
			// Closes the album list as well as this screen.
			XiangceActivity.instance.finish();
			finish();
			break;
		case R.id.tv_xc_quxiao:
			finish();
			break;
		}
	}
}
