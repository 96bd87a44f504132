/*
 * Shows a paged list of hot tags fetched with Volley, and opens SouSuoActivity with the tapped
 * tag's name. onCreate shows a spinning loading overlay and asks for page 1. Pull-down resets the
 * page to 1, and pull-up or stopping a scroll on the last row asks for the next page. The shared
 * isLoading flag lets just one request run at a time. Each successful parse replaces or extends
 * list and advances page, while a network error reveals a tappable retry image.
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
import com.landavo.aihuasheng.adapter.FaxianAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.entity.FaxianDetailEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GengduoFaxianActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private TextView tvFanhui;
	private ListView lvContent;
	private PullToRefreshView ptrf;
	private FrameLayout flAnim;
	private ImageView ivAnimMove;
	private ImageView ivFailMsg;
	private int screenWidth;
	/**
	 * Set before a request is queued and cleared in both response callbacks. While it is true,
	 * getData only shows a toast, so taps, pulls and scroll-end events during a load are dropped,
	 * not queued.
	 */
	private boolean isLoading=false;
	private FaxianAdapter adapter;
	
	
	/**
	 * Next page to request. Starts at 1, is reset to 1 by a header refresh and is incremented only
	 * after a successful parse, so a failed page is requested again.
	 */
	private int page=1;
	/**
	 * Scratch buffer holding only the latest response's rows before they are merged into list.
	 */
	private ArrayList<FaxianDetailEntity> temp=new ArrayList<FaxianDetailEntity>();
	/**
	 * Backing list given to the adapter. onItemClick indexes it by row position, so its order must
	 * match the displayed rows.
	 */
	private ArrayList<FaxianDetailEntity> list=new ArrayList<FaxianDetailEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flAnim and ivAnimMove must already be assigned by setupView when super.onCreate returns,
		// or these calls fail.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_roll));
		getData(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failed load: hide the failure image, restart the spinner and request the
		// current page again, which the failure did not advance.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_roll));
			getData(true);
			break;
		case R.id.lv_gengduo_faxian_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_gengduo_faxian);
	}

	@Override
	protected void initStatus() {
		// Kept for FaxianAdapter, which is built when page 1 arrives.
		screenWidth=PhoneUtil.getScreenWidth(mContext);
	}

	@Override
	protected void setupView() {
		flAnim=(FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg=(ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove=(ImageView) findViewById(R.id.iv_fragment_anim_move);
		ptrf=(PullToRefreshView) findViewById(R.id.ptrf);
		lvContent=(ListView) findViewById(R.id.lv_gengduo_faxian_content);
		tvFanhui=(TextView) findViewById(R.id.lv_gengduo_faxian_fanhui);
	}

	@Override
	protected void addListener() {
		lvContent.setOnItemClickListener(this);
		ivFailMsg.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==SCROLL_STATE_IDLE) {

					// Fires only once scrolling stops with the final row in view. For example,
					// with 20 rows getCount()-1 is 19, so the footer refresh starts when row 19 is
					// the last visible one.
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						ptrf.footerRefreshing();
					}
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
				// During a load the page is left alone, so the running response still lands on its
				// own page and getData below just shows the busy toast.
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
	private void getData(boolean isDialogShow){
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
		}else {
		isLoading=true;
		String url="http://app.example/apis/tags/hot?page="+page;
		JsonObjectRequest req=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				isLoading=false;
				try {
					// The spinner has an animation only during the first load or a retry, so
					// responses to pull refreshes skip hiding the overlay.
					if (ivAnimMove.getAnimation()!=null) {
						ivAnimMove.getAnimation().cancel();
						flAnim.setVisibility(View.GONE);
						ivFailMsg.setVisibility(View.GONE);
					}
					// Both refresh indicators are closed whichever gesture started the request.
					ptrf.onFooterRefreshComplete();
					ptrf.onHeaderRefreshComplete();
					int code = obj.getInt("code");
					if (code != 1) {
						T.showShort(mContext, "获取数据失败，请重试");
					} else if (code == 1) {
						JSONObject o=obj.getJSONObject("data");
						temp.clear();
						JSONArray arr=o.getJSONArray("tags");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject object=arr.getJSONObject(i);
							temp.add(new FaxianDetailEntity(object));
						}
						// Page 1 replaces all rows and builds a fresh adapter. Later pages append
						// to the same list and pass it through setData. For example, after two
						// pages of 10 rows each, list holds 20 rows and page is 3.
						if (page==1) {
							list.clear();
							list.addAll(temp);
							adapter=new FaxianAdapter(mContext, screenWidth, list);
							lvContent.setAdapter(adapter);
						}else {
							list.addAll(temp);
							adapter.setData(list);
						}
						page++;
					}
				} catch (JSONException e) {
					// A malformed body leaves page unchanged, so the next pull asks for the same
					// page.
					T.showLong(mContext, "获取数据失败，请重试");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError err) {
				isLoading=false;
				ptrf.onFooterRefreshComplete();
				ptrf.onHeaderRefreshComplete();
				if (ivAnimMove.getAnimation() != null) {
					ivAnimMove.getAnimation().cancel();
					flAnim.setVisibility(View.GONE);
				}
				// Unlike the success path, the retry image is shown on every network error, even
				// one that follows a pull refresh.
				ivFailMsg.setVisibility(View.VISIBLE);
				T.showShort(mContext, "加载失败，请检查您的网络");
			}
		});
		mQueue.add(req);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The list view gets no header rows here, so position maps straight into list. The tag
		// name becomes the content extra for the search screen.
		FaxianDetailEntity entity=list.get(position);
		Intent i=new Intent(this, SouSuoActivity.class);
		i.putExtra("content", entity.name);
		startActivity(i);
	}

}
