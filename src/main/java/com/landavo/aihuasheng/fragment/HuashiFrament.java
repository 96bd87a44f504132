/*
 * Shows a paged list of users from the hot-users endpoint, using the same entity and adapter types
 * as the followed-users screen, with pull-down refresh, pull-up and scroll-to-end loading, and a
 * tap on a row opens the user page. getData is the one fetch path; isLoading allows one request at
 * a time, and page moves forward only after a successful parse. No loading overlay or empty-state
 * view is handled here; the callbacks only end both refresh indicators and update the list.
 */
package com.landavo.aihuasheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.adapter.GuanzhuFSAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuanzhuFSntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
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

/**
 * 话题Fragment
 */
public class HuashiFrament extends BaseFragment
		implements AdapterView.OnItemClickListener {
	private Context context;
	private TextView tvFanhui;
	/**
	 * Next page to fetch; reset to 1 by a header refresh when idle, and increased after each
	 * parsed response.
	 */
	private int page = 1;
	private PullToRefreshView ptrf;
	private ListView lvContent;
	private ArrayList<GuanzhuFSntity> temp;
	private GuanzhuFSAdapter adapter;
	/**
	 * Set by getData and cleared at the start of either callback, so an exception during parsing
	 * still lets the next load run.
	 */
	private boolean isLoading = false;
	private ArrayList<GuanzhuFSntity> list = new ArrayList<GuanzhuFSntity>();

	@Override
	protected String getPageName() {
		return null;
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public void initStatus() {
		context = getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {  
        if (isVisibleToUser) {  
            isVisible(); 
        }  
        super.setUserVisibleHint(isVisibleToUser);  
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
				// Asks for more once scrolling settles with the final row visible, e.g. 15 rows
				// and last visible position 14.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					ptrf.footerRefreshing();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()

		{
			/**
			 * 下拉刷新
			 */
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				// If a request is running, the page is kept and getData then refuses the call, so
				// the page cannot change in the middle of a load.
				if (!isLoading) {
					page = 1;
				}
				getData(false);

			}
		});

		ptrf.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()

		{
			/**
			 * 上拉加载更多
			 */
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getData(false);
			}
		});
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup c) {
		// Inflated without a parent, so the layout params on the XML root are not applied.
		return inflater.inflate(R.layout.activity_huati_frament, null);
	}

	@Override
	public void setupView(View v) {
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_huashi_content);
	}

	public void getData(boolean isDialogShow) {
		// A call during a load shows a message and returns without sending anything.
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试");
			return;
		} else {
			isLoading = true;
		}

		String url = "https://flower.example/apis/users/hot?page=" + page;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						isLoading = false;
						try {
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();

							int code = obj.getInt("code");

							// A code other than 1 only shows the message; the block below is
							// skipped, so list and page stay as they were.
							if (code != 1) {
								T.showShort(context, "获取数据失败，请重试");
							}
							if (code == 1) {
								JSONObject o = obj.getJSONObject("data");
								temp = new ArrayList<GuanzhuFSntity>();
								JSONArray arr = o.getJSONArray("users");
								for (int i = 0; i < arr.length(); i++) {
									GuanzhuFSntity entity = new GuanzhuFSntity(
											arr.getJSONObject(i));
									temp.add(entity);
								}
								// Page 1 replaces the list and sets a new adapter; later pages
								// append and call setData on the existing adapter, which exists
								// because page passes 1 only after a page-1 success. Example: a
								// first load of 12 users sets page to 2, and the next footer load
								// appends page 2.
								if (page == 1) {
									list.clear();
									list.addAll(temp);
									adapter = new GuanzhuFSAdapter(context,
											list, mQueue);
									lvContent.setAdapter(adapter);
								} else {
									list.addAll(temp);
									adapter.setData(list);
								}

								page++;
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
						// No retry view here; the user retries by pulling again, and since page is
						// unchanged the same page is requested.
						T.showShort(context, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(context));
				return headers;
			}
		};
		// 将请求添加至队列
		mQueue.add(jsonObjReq);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly, in the adapter's order; the uid extra tells UserActivity
		// which user to show.
		GuanzhuFSntity entity = list.get(position);
		Intent i = new Intent(getActivity(), UserActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}

}
