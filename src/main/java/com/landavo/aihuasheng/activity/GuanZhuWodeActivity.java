/*
 * Shows a paged list of users fetched with a Volley request that carries a stored token header,
 * and loads page 1 on creation. Pull-down resets the page to 1, while pull-up or stopping a scroll
 * on the last row fetches the next page. The isLoading flag lets one request run at a time. Each
 * successful parse either rebuilds the adapter for page 1 or appends rows and advances page.
 * Errors only close the refresh indicators and show a toast.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.GuanzhuFSAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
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

public class GuanZhuWodeActivity extends BaseActivity {
	private TextView tvFanhui;
	/**
	 * Next page to request. It advances only after a successful parse, so a failed page is
	 * requested again on the next pull.
	 */
	private int page=1;
	/**
	 * Set before a request is queued and cleared in both callbacks. While it is set, getData only
	 * shows a toast.
	 */
	private boolean isLoading = false;
	/**
	 * Replaced on each successful response so it holds only that page's rows before they join
	 * list.
	 */
	private ArrayList<GuanzhuFSntity> temp;
	private GuanzhuFSAdapter adapter;
	private ArrayList<GuanzhuFSntity> list = new ArrayList<GuanzhuFSntity>();
	private ListView lvContent;
	private PullToRefreshView ptrf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ptrf and lvContent, used by the callbacks, must already be assigned by setupView when
		// super.onCreate returns.
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guanzhuwode_fanhui:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_guan_zhu_wode);
	}

	@Override
	protected void initStatus() {

	}

	@Override
	protected void setupView() {
		tvFanhui = (TextView) findViewById(R.id.tv_guanzhuwode_fanhui);
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_guanzhuwode_content);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {

					// With 15 rows, the footer refresh starts when scrolling stops and row 14 is
					// the last visible one.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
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
				// Mid-load the page is not reset, so the running request keeps its page and
				// getData below only shows the busy toast.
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

	public void getData(boolean isDialogShow) {
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			String url = "https://app.example/apis/users/follower?page="+page;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								if (code != 1) {
									T.showShort(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<GuanzhuFSntity>();
									JSONArray arr = o.getJSONArray("users");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject object = arr.getJSONObject(i);
										GuanzhuFSntity entity = new GuanzhuFSntity(
												object);
										temp.add(entity);
									}
									// Page 1 replaces all rows with a new adapter that also
									// receives the shared request queue. Later pages append and
									// pass the grown list through setData. For example, two pages
									// of 10 rows leave 20 rows and page at 3.
									if (page==1) {
										list.clear();
										list.addAll(temp);
										adapter = new GuanzhuFSAdapter(mContext,
												list, mQueue);
										lvContent.setAdapter(adapter);
									}else {
										list.addAll(temp);
										adapter.setData(list);
									}
									page++;
								}
							} catch (Exception e) {
								// Catching Exception covers JSON errors and any runtime error
								// while building rows. In either case page is not advanced.
								T.showShort(mContext, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							isLoading = false;
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							// This screen has no retry overlay, so a network error leaves the
							// current rows on screen.
							T.showShort(mContext, "加载失败，请检查您的网络");
						}
					}) {
				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Volley asks for headers when it sends the request, so the token is read from
					// SPBiz at that moment.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token",
							SPBiz.getToken(mContext));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}

	}

}
