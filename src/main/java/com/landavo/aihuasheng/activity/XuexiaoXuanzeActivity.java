/*
 * Lists the schools of the area given in the "sf" extra, loading them page by page from the search
 * endpoint, and returns the school that is tapped. getData is the only loader: its first call runs
 * in onCreate, and later calls come from pulling the footer or tapping the failure image. The
 * isLoading flag and the page counter are shared between those calls and the response callbacks.
 * The callbacks clear the flag, stop the loading animation and then either fill the list or show
 * the failure image. Tapping a row ends the activity with RESULT_OK and the school's id and name
 * as extras.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.SchoolAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.SchoolEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.L;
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

public class XuexiaoXuanzeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView lvContent;
	private TextView tvFanhui;
	private String sf;
	private ImageView ivFailMsg;
	private ImageView ivAnimMove;
	private FrameLayout flAnim;
	private OnlyFootRefreshView ptrf;
	/**
	 * Set while a request is in flight; both listeners clear it, so a getData call in between only
	 * shows a toast.
	 */
	private boolean isLoading = false;
	/**
	 * Next page to request; it only advances after a page parses, so a failed page is asked for
	 * again.
	 */
	private int page = 1;
	/**
	 * Backs the adapter and onItemClick; page 1 replaces its contents and later pages append to
	 * it.
	 */
	private ArrayList<SchoolEntity> list = new ArrayList<SchoolEntity>();
	/**
	 * Holds only the rows parsed from the latest reply.
	 */
	private ArrayList<SchoolEntity> temp;
	private SchoolAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_xuexiao_xuanze);
	}

	@Override
	protected void initStatus() {
		// Sent as the area query value.
		sf = getIntent().getStringExtra("sf");
	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		tvFanhui = (TextView) findViewById(R.id.tv_xuexiao_xuanze_fanhui);
		lvContent = (ListView) findViewById(R.id.lv_xuexiao_xuanze_content);
		ptrf = (OnlyFootRefreshView) findViewById(R.id.ptrf);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				getData(true);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested as soon as the activity is created.
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xuexiao_xuanze_fanhui:
			finish();
			break;
		case R.id.iv_fragment_fail_msg:
			// Retry: the failure image gives way to the loading animation, which the callbacks
			// check for before hiding it.
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		}
	}

	private void getData(boolean isDialogShow) {
		if (isLoading) {
			T.showShort(this, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			// page is advanced after each parsed reply, so successive footer pulls request 1, 2, 3
			// and so on.
			String url = "https://api.example/apis/search/school?area=" + sf
					+ "&page=" + page;
			JsonObjectRequest req = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								// 关闭动画
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								// 关闭上下刷新界面
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								// Any code other than 1 leaves list and page as they were.
								if (code != 1) {
									T.showShort(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									temp = new ArrayList<SchoolEntity>();
									JSONArray arr = obj
											.getJSONObject("data")
											.getJSONArray("schools");
									for (int i = 0; i < arr.length(); i++) {
										temp.add(new SchoolEntity(arr
												.getJSONObject(i)));
									}
									// Page 1 builds a fresh adapter over list; later pages append
									// to the same list and pass it back with setData.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new SchoolAdapter(mContext,
												list);
										lvContent.setAdapter(adapter);
									} else {
										L.i("TAG", list.size());
										list.addAll(temp);
										adapter.setData(list);
									}
									page++;
									T.showShort(mContext, "获取数据成功");
								}
							} catch (JSONException e) {
								T.showShort(mContext, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError err) {
							// Cleared first so that the failure image or the footer can start a
							// new request.
							isLoading = false;
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							// 关闭动画
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							ivFailMsg.setVisibility(View.VISIBLE);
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, because the adapter shows that same list.
		String schoolId = list.get(position).id;
		String name = list.get(position).name;
		Intent i = new Intent();
		// The caller receives school_id and school_name with RESULT_OK, and this screen closes.
		i.putExtra("school_id", schoolId);
		i.putExtra("school_name", name);
		setResult(RESULT_OK, i);
		finish();
	}
}
