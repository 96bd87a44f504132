/*
 * Pages through hot competitions from a JSON endpoint into a pull-to-refresh list. getData loads
 * all pages: it is guarded by isLoading, requests the current page through Volley and, on code 1,
 * either replaces the list when page is 1 or appends to it, then advances page. Pulling the header
 * resets page to 1, while pulling the footer or scrolling to the last row fetches the next page.
 * Tapping an item opens the detail screen with the item's uid and is_join.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.adapter.SaishiAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemenSaishiFrament extends BaseFragment implements AdapterView.OnItemClickListener {
  private	PullToRefreshView ptrf;
  /**
   * The next page to request, starting at 1. It advances only after a parsed success, so a failed
   * request is retried with the same page number.
   */
  private int page = 1;
  private ListView lvContent;
  private Activity context;
  private ArrayList<RemenSaishiEntity> list = new ArrayList<>();
  private ArrayList<RemenSaishiEntity> temp;
  /**
   * Set before each request and cleared in both Volley callbacks. While it is true, getData
   * refuses to start another request.
   */
  private boolean isLoading = false;
  SaishiAdapter adapter;

	@Override
	public void initStatus() {
		context =  getActivity();
		 
	}

	@Override
	public void initData() {
		getData(true);
	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底部
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// When the list stops scrolling with its last row in view, footer refreshing
					// starts, which leads to the next page being loaded.
					if(view.getLastVisiblePosition()==(view.getCount()-1)){
						//滚动到底部
							ptrf.footerRefreshing();
					}
			}
		}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 刷新数据--也就是把page变成1
				if(!isLoading){
					page=1;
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
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.activity_remen_saishi, container, false);
	}

	@Override
	public void setupView(View v) {
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_remen_content);
		
	}

	@Override
	protected String getPageName() {
		return null;
	}
	/**
	 * 获取数据
	 */
	private void getData(boolean isDialogShow) {
		if(isLoading){
			T.showShort(context, "正在加载，请稍后在试");
			return;
		}		
		isLoading = true;
		String url = "http://app.example/apis/competitions?available=true&page=" +page ;

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						isLoading = false;
						try {
							// Both indicators are stopped no matter which pull started the
							// request.
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							int code = obj.getInt("code");
							// Any code other than 1 leaves list and page unchanged.
							if (code!=1) {// 失败
							   T.showShort(context, "获取数据失败，请重试");
							}
							else if (code == 1) {// 成功

								JSONObject o = obj.getJSONObject("data");
								temp = new ArrayList<RemenSaishiEntity>();
								// 热门赛事
								JSONArray arr = o.getJSONArray("competitions");
								for (int i = 0; i < arr.length(); i++) {
									RemenSaishiEntity entity = new RemenSaishiEntity(arr.getJSONObject(i));
									temp.add(entity);
								}
								
								//判断page
								if(page==1){
								list.clear();
								list.addAll(temp);
								adapter= new SaishiAdapter(context, PhoneUtil.getScreenWidth(context), list);
								lvContent.setAdapter(adapter);
								
								}else{
									list.addAll(temp);
									adapter.setData(list);
								}
								page = page+1;
							}
						} catch (Exception e) {
								T.showShort(context, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						ptrf.onFooterRefreshComplete();
						ptrf.onHeaderRefreshComplete();
						T.showShort(context, "加载失败，请检查您的网络");
						
					}
				});
		mQueue.add(jsonObjReq);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header, so the position indexes list directly.
		RemenSaishiEntity entity = list.get(position);
		 Intent i = new Intent(getActivity(), SaishiXiangQingActivity.class);
		 i.putExtra("uid", entity.uid);
		 i.putExtra("is_join", entity.is_join);
			startActivity(i);
	}

}
