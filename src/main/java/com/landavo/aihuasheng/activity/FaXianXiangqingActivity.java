/*
 * Lists pictures fetched page by page from a JSON API and opens a detail screen for a tapped row.
 * When the "id" extra is "remen" it fetches the hot list, and otherwise the pictures of that tag.
 * getData does all loading: it blocks overlapping requests with isLoading and sends the token
 * header. On success it either replaces the list (page 1) or appends to it, then advances page. A
 * header pull resets page to 1 before loading, while a footer pull, or stopping at the last row,
 * loads the next page. A spinner covers the first load and any retry, and a tappable failure image
 * appears on network errors.
 */
package com.landavo.aihuasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.GuangZhuAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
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
import org.json.JSONObject;

public class FaXianXiangqingActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private String id;
	private ListView lvContent;
	private ImageView ivFailMsg;
	private ImageView ivAnimMove;
	private FrameLayout flAnim;
	private TextView tvFanhui;
	private PullToRefreshView ptrf;
	private ArrayList<GuangZhuEntity> list = new ArrayList<GuangZhuEntity>();
	/**
	 * Next page to request. It starts at 1 and goes up by one only after a successful code-1
	 * response. Only a header refresh that starts while nothing is loading resets it to 1.
	 */
	private int page=1;
	ArrayList<GuangZhuEntity> temp;
	GuangZhuAdapter adapter;
	/**
	 * True from the moment a request is queued until either listener runs. While it is set,
	 * getData only shows a toast.
	 */
	private boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must already be bound when super.onCreate returns, because the spinner is
		// shown right after it.
		super.onCreate(savedInstanceState);
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lv_faxian_xiangqing_fanhui:
			finish();
			break;
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_fa_xian_xiangqing);
	}

	@Override
	protected void initStatus() {
		id=getIntent().getStringExtra("id");
	}
	private void getData(boolean isDialogShow){
		if(isLoading){
			T.showShort(mContext, "正在加载，请稍后在试");
		}else{
			isLoading=true;
			String url;
			// Uses the hot-pictures endpoint for the special "remen" id and the per-tag endpoint
			// for any other id. id must be non-null here.
			if(id.equals("remen")){
				url = "https://app.example/apis/pictures/hot?days=30&page=" + page;
			}else{
				url = "https://app.example/apis/tag/"+id+"/pictures?page=" + page;
			}
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Cleared first, so a new load can still start even if the parsing
							// below throws.
							isLoading=false;
							try {
								// The spinner and the failure image are hidden only while the
								// spinner has an animation attached.
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								// Both refresh indicators are closed, whichever one started the
								// load.
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();

								int code = response.getInt("code");
								// Any code other than 1 shows an error toast and leaves both list
								// and page unchanged.
								if (code != 1) {
									T
											.showShort(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = response.getJSONObject("data");
									temp=new ArrayList<GuangZhuEntity>();
									JSONArray arr = o.getJSONArray("pictures");
									for (int i = 0; i < arr.length(); i++) {
										GuangZhuEntity entity = new GuangZhuEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}
									// Page 1 swaps in fresh data and a new adapter, while later
									// pages append to the same list and hand it back to the
									// existing adapter. For example, two successful loads of 20
									// pictures each give 40 rows and leave page at 3.
									if(page==1){
										list.clear();
										list.addAll(temp);
										adapter=new GuangZhuAdapter(mContext,
												PhoneUtil.getScreenWidth(mContext), list,mQueue);
										lvContent.setAdapter(adapter);
									}else{
										list.addAll(temp);
										adapter.setData(list);
									}
									page ++;
								}
							} catch (Exception e) {
								T.showLong(mContext, "获取数据失败，请重试");
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Unlike the success path, this shows the failure image even when no
							// spinner was running, so the user can tap it to retry.
							isLoading=false;
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							ivFailMsg.setVisibility(View.VISIBLE);
							T.showShort(mContext, "加载失败，请检查您的网络");
						}
					}) {

				// Every request carries the saved token in a "token" header.
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token",
							SPBiz.getToken(mContext));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}
	
	}
	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		lvContent=(ListView) findViewById(R.id.lv_faxian_xiangqing_content);
		tvFanhui=(TextView) findViewById(R.id.lv_faxian_xiangqing_fanhui);
	}

	@Override
	protected void addListener() {
		ivFailMsg.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stopping the scroll with the last row visible asks the pull view to begin a
				// footer refresh.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					ptrf.footerRefreshing();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// page is reset only when no load is running, so a refresh during a load does not
				// change the page that the running request will advance. In that case getData just
				// shows its toast.
				if (!isLoading) {
					page = 1;
				}
				getData(false);
			}
		});
		ptrf.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getData(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes list directly. The tapped picture's uid goes to the detail screen as
		// the "uid" extra.
		GuangZhuEntity entity = list.get(position);
		Intent i = new Intent(this, PicXiangqingActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}

}
