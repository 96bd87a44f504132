package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.SchoolAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.SchoolEntity;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** School choice, first step: the province; XuexiaoXuanzeActivity then lists its schools */
public class XueXiaoSFActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView tvFanhui;
	private ListView lvContent;
	private ArrayList<SchoolEntity> list = new ArrayList<SchoolEntity>();
	private SchoolAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// adapter already exists here, because setupView ran inside super.onCreate.
		getData();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_xue_xiao_sf);
	}

	@Override
	protected void initStatus() {
	}

	@Override
	protected void setupView() {
		tvFanhui = (TextView) findViewById(R.id.tv_xuexiao_sf_fanhui);
		lvContent = (ListView) findViewById(R.id.lv_xuexiao_sf_content);
		adapter = new SchoolAdapter(mContext, list);
		lvContent.setAdapter(adapter);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xuexiao_sf_fanhui:
			finish();
			break;
		}
	}

	// the provinces
	private void getData() {
		String url = "https://api.example/apis/search/area?q=&level=1";
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						try {
							// A code other than 1 fails. A missing field throws JSONException and
							// takes the same path.
							int code = obj.getInt("code");
							if (code != 1) {
								T.showShort(mContext, "获取数据失败，请重试");
							} else {
								JSONArray arr = obj.getJSONObject("data")
										.getJSONArray("areas");
								// Cleared first, so a repeated response adds no duplicates. This
								// is the adapter's own list, and onItemClick indexes into it, so
								// positions match.
								list.clear();
								for (int i = 0; i < arr.length(); i++) {
									list.add(new SchoolEntity(arr.getJSONObject(i)));
								}
								// It is the same list; this call is what refreshes the rows.
								adapter.setData(list);
							}
						} catch (JSONException e) {
							T.showShort(mContext, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						T.showShort(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(req);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, XuexiaoXuanzeActivity.class);
		// The chosen province's id goes to the next screen as "sf".
		i.putExtra("sf", list.get(position).id);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and a cancel from the school list, leave this screen open to pick
		// another province.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent i = new Intent();
			// Both values are passed on unchanged, so the caller gets one result for both steps.
			i.putExtra("school_id", data.getStringExtra("school_id"));
			i.putExtra("school_name", data.getStringExtra("school_name"));
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
