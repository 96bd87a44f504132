package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.DialogBiz;
import com.landavo.aihuasheng.util.T;

/** Region choice: province, then city, then district; returns "ssq" (the names) and "ssqCode" */
public class CityXuanzeActivity extends BaseActivity {

	private TextView tvSheng, tvShi, tvQu;
	private Button btQueding;
	private Handler handler;
	private DialogBiz dialogBiz;
	private String sheng, shi, qu;
	/** the district's id */
	private int quId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dialogBiz already exists here, because BaseActivity.onCreate has run initStatus.
		dialogBiz.showSchoolSSQ(1);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_city_xuanze);
	}

	@Override
	protected void initStatus() {
		// 39 province, 40 city, 41 district: arg1 id, obj name
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A new province clears city and district, so a district from the old province can
				// never be confirmed with it.
				case 39:
					sheng = msg.obj.toString();
					shi = null;
					qu = null;
					tvSheng.setText(sheng);
					tvShi.setText("");
					tvQu.setText("");
					dialogBiz.showSchoolSSQ(2);
					break;
				// A new city clears only the district.
				case 40:
					shi = msg.obj.toString();
					qu = null;
					tvShi.setText(shi);
					tvQu.setText("");
					dialogBiz.showSchoolSSQ(3);
					break;
				case 41:
					qu = msg.obj.toString();
					// Only the district's id is kept; it alone is returned as ssqCode.
					quId = msg.arg1;
					tvQu.setText(qu);
					break;
				}
			}
		};
		// Made after the handler, which it is given.
		dialogBiz = new DialogBiz(mContext, handler, mQueue);
	}

	@Override
	protected void setupView() {
		tvSheng = (TextView) findViewById(R.id.id_province);
		tvShi = (TextView) findViewById(R.id.id_city);
		tvQu = (TextView) findViewById(R.id.id_district);
		btQueding = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	protected void addListener() {
		tvSheng.setOnClickListener(this);
		tvShi.setOnClickListener(this);
		tvQu.setOnClickListener(this);
		btQueding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_province:
			dialogBiz.showSchoolSSQ(1);
			break;
		case R.id.id_city:
			if (sheng == null) {
				T.showShort(mContext, "请先选择省份");
			} else {
				dialogBiz.showSchoolSSQ(2);
			}
			break;
		case R.id.id_district:
			if (shi == null) {
				T.showShort(mContext, "请先选择城市");
			} else {
				dialogBiz.showSchoolSSQ(3);
			}
			break;
		case R.id.btn_confirm:
			// qu is set only after a city, and a new province or city clears it, so here all three
			// names are set.
			if (qu == null) {
				T.showShort(mContext, "请选择省市区");
			} else {
				Intent i = new Intent();
				// The names are joined by single spaces, for example "A B C".
				i.putExtra("ssq", sheng + " " + shi + " " + qu);
				i.putExtra("ssqCode", String.valueOf(quId));
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		}
	}
}
