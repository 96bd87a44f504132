/*
 * Shows past competitions in a paged list, fetching one page per request from the competitions
 * endpoint with available=false. `page` starts at 1 and moves forward by one after each parsed
 * response. A page-1 response replaces the list and installs a new adapter, and later pages are
 * appended through setData. A pull-down resets to page 1 and reloads, while a pull-up or a scroll
 * that stops at the last row asks for the next page. `isLoading` keeps requests one at a time.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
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

public class LishiSaishiFrament extends BaseFragment  implements AdapterView.OnItemClickListener{
	private Activity context;
	private ListView lvContent;
	/**
	 * Always names the next page to request; it advances only after a response is parsed, so after
	 * a network error the retry asks for the same page again.
	 */
	private int page = 1;   //页码，从1开始
	private ArrayList<RemenSaishiEntity> temp;
	private ArrayList<RemenSaishiEntity> list = new ArrayList<RemenSaishiEntity>();
	private boolean isLoading = false;  // 验证是否正在加载数据
	SaishiAdapter adapter ; // 赛事listview适配器
	private PullToRefreshView ptrf;

	@Override
	public void initStatus() {
		context = getActivity();
	}

	@Override
	public void initData() {
		getData(true);
	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Only when scrolling stops and the last row (index getCount()-1) is on
						// screen is the footer put into its refreshing state.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							ptrf.footerRefreshing();
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The page is reset only when idle, so a pull during a running request does not
				// change the page that request's result will be filed under.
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
	
	private void getData(final boolean isShow){
		if (!isLoading) {
			isLoading = true;
			String url = "http://app.example/apis/competitions" + "?available=false" + "&page=" + page;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								// 停止显示加载条
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								if (code != 1) {
									T.showShort(context, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<RemenSaishiEntity>();
									JSONArray arr = o.getJSONArray("competitions");
									for (int i = 0; i < arr.length(); i++) {
										RemenSaishiEntity entity = new RemenSaishiEntity(arr.getJSONObject(i));
										temp.add(entity);
									}
									// Page 1 builds the adapter, and `page` can only pass 1 after
									// such a success, so the append branch always finds an
									// adapter. For example, page 1 gives 10 rows and page becomes
									// 2, then page 2 adds 10 more for 20.
									if(page ==1){
										list.clear();
										list.addAll(temp);
										adapter = new SaishiAdapter(context, PhoneUtil.getScreenWidth(context),list);
										lvContent.setAdapter(adapter);
									}else {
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
							// Clearing the flag lets the next pull or bottom-scroll retry at once.
							isLoading = false;
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							T.showShort(context, "加载失败，请检查您的网络");
						}
					});
			mQueue.add(jsonObjReq);
		} else {
			// Reached when a pull or bottom-scroll arrives during a running request; that pull's
			// indicator is left for the running request's callbacks to close.
			T.showShort(context, "正在加载，请稍后在试");
		}
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.activity_lishi_saishi, container, false);
	}

	@Override
	public void setupView(View v) {
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_lishi_content);
	}


	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}
}
