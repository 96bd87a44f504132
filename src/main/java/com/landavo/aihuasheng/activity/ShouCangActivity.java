/*
 * Shows the user's collected pictures as a paged list fetched from the server with Volley, and
 * opens a picture's detail screen when a row is tapped. getData requests the current page with a
 * token header. On success it either rebuilds the adapter (page 1) or appends to the shared list,
 * then advances page. The isLoading flag allows one request at a time, and both Volley listeners
 * clear it and close the footer refresh. onCreate, the retry image and the footer pull each start
 * a load through getData.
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
import com.landavo.aihuasheng.adapter.ShouCangAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.ShouCangEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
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

public class ShouCangActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView ivFailMsg;
	private FrameLayout flAnim;
	private ImageView ivAnimMove;
	private TextView tvFanhui;
	private OnlyFootRefreshView ptrf;

	private boolean isLoading = false;
	private int ScreenWith;
	private TextView tvZanwu;
	private ListView lvContent;
	private ShouCangAdapter adapter;
	/**
	 * Scratch buffer that is cleared and refilled with only the entities from the latest response
	 * before being copied into list.
	 */
	private ArrayList<ShouCangEntity> temp = new ArrayList<ShouCangEntity>();
	/**
	 * Every page received so far, in order; the adapter and onItemClick both index this same list.
	 */
	private ArrayList<ShouCangEntity> list = new ArrayList<ShouCangEntity>();
	/**
	 * Next page to request; it advances only after a response with code 1, so a failed or rejected
	 * load retries the same page.
	 */
	int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flAnim and ivAnimMove must already be bound when super.onCreate returns, or these calls
		// would hit a null reference.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: hides the failure image, restarts the spinning overlay and requests the page that
		// last failed.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		case R.id.tv_shoucang_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shou_cang);
	}

	@Override
	protected void initStatus() {
		// Read once here and handed to each adapter built for page 1.
		ScreenWith = PhoneUtil.getScreenWidth(mContext);
	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		tvFanhui = (TextView) findViewById(R.id.tv_shoucang_fanhui);
		tvZanwu = (TextView) findViewById(R.id.tv_shoucang_zanwu);
		ptrf = (OnlyFootRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_shoucang_content);
	}

	@Override
	protected void addListener() {
		
		lvContent.setOnItemClickListener(this);
		tvFanhui.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		// Because page was incremented on the last success, a footer pull fetches the following
		// page and appends it.
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				getData(true);
			}
		});
	}

	private void getData(boolean isDialogShow) {
		// A tap while a request is pending only shows a toast, so a second request for the same
		// page is not sent.
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			String url = "https://app.example/apis/pictures/collect"+"?page="+page;
			JsonObjectRequest req = new JsonObjectRequest(url, null,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject obj) {
						// Cleared before parsing, so a JSONException below still lets the next
						// load start.
						isLoading = false;
					try {
						// The overlay and failure image are hidden only when the spinner image
						// still has an animation attached.
						if (ivAnimMove.getAnimation() != null) {
							ivAnimMove.getAnimation().cancel();
							flAnim.setVisibility(View.GONE);
							ivFailMsg.setVisibility(View.GONE);
						}
						// Both refresh states are closed on every response, whatever the code.
						ptrf.onFooterRefreshComplete();
						ptrf.onHeaderRefreshComplete();
						int code = obj.getInt("code");
						// Any code other than 1 shows a failure toast and leaves page and list
						// unchanged.
						if (code != 1) {
							T.showLong(mContext, "获取数据失败，请重试");
						} else if (code == 1) {
							JSONObject o = obj.getJSONObject("data");
							JSONArray arr=o.getJSONArray("pictures");
							// temp only holds the page just received
							temp.clear();
							for(int i=0;i<arr.length();i++){
								ShouCangEntity entity=new ShouCangEntity(arr.getJSONObject(i));
								temp.add(entity);
							}
							// Page 1 clears list and builds a fresh adapter on it; later pages
							// append and pass the grown list to setData. Example: a first success
							// with 10 items sets page to 2, and a footer pull then fetches page 2
							// and grows list beyond 10.
							if(page==1){
								list.clear();
								list.addAll(temp);
								adapter=new ShouCangAdapter(mContext,ScreenWith,list);
								lvContent.setAdapter(adapter);
							}else{
								list.addAll(temp);
								adapter.setData(list);
							}
							
							// The empty-state text shows only when the combined list has no items
							// at all.
							if(list.size()==0){
								tvZanwu.setVisibility(View.VISIBLE);
							}else{
								tvZanwu.setVisibility(View.GONE);
							}
							page++;
						}	
					} catch (JSONException e) {
						T.showLong(mContext, "获取数据失败，请重试");
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					isLoading = false;
					if (ivAnimMove.getAnimation() != null) {
						ivAnimMove.getAnimation().cancel();
						flAnim.setVisibility(View.GONE);
					}
					// On a network error the retry image is shown even if earlier pages are
					// already listed.
					ivFailMsg.setVisibility(View.VISIBLE);
					ptrf.onFooterRefreshComplete();
					ptrf.onHeaderRefreshComplete();
					T.showLong(mContext, "加载失败，请检查您的网络");
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Every request carries the saved token in a header named token.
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
			// position maps straight into list because the adapter was built on this same list.
			ShouCangEntity entity=list.get(position);
			Intent i=new Intent(this,PicXiangqingActivity.class);
			i.putExtra("uid",entity.uid);
			startActivity(i);
		
	}
}
