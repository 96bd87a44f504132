/*
 * Shows a paged list of users from the server's hot-users endpoint. Pulling down reloads from the
 * first page, and pulling up or scrolling to the bottom fetches the next page. Every load goes
 * through getData, which shares the page counter, the isLoading flag and the backing list with the
 * refresh, scroll and click handlers. A successful page 1 replaces the list and builds a new
 * adapter, while later pages are appended. Tapping a row opens that user's screen by uid.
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

public class GengDuoHuaShiActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Loading overlay, shown with a rolling animation until a response or error arrives.
	 */
	private FrameLayout flAnim;
	private ImageView ivFailMsg, ivAnimMove;
	private PullToRefreshView ptrf;
	/**
	 * Next page to request. It starts at 1, goes up only after a successful parse, and is reset to
	 * 1 by a pull-down refresh.
	 */
	private int page = 1;
	private ListView lvContent;
	/**
	 * Stops requests from overlapping. It is set when a request is queued and cleared in both the
	 * success and the error callback.
	 */
	private boolean isLoading = false;
	private TextView tvFanhui;
	private GuanzhuFSAdapter adapter;
	/**
	 * list backs the adapter and keeps every loaded row in order; temp holds only the rows parsed
	 * from the latest response.
	 */
	private ArrayList<GuanzhuFSntity> list = new ArrayList<>(), temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// flAnim and ivAnimMove are assigned only in setupView, so this line needs setupView to
		// have run during super.onCreate.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failed load: the failure image is swapped for the loading overlay and the
		// current page is requested again, so a failed page 3 retries page 3.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		case R.id.tv_huashi_fanhui:
			finish();
			break;

		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_geng_duo_hua_shi);
	}

	@Override
	protected void initStatus() {

	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_huashi_content);
		tvFanhui = (TextView) findViewById(R.id.tv_huashi_fanhui);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Fires once the list comes to rest on its final row; with 20 rows, that is
					// when the last visible position is 19.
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
				// While a request is in flight the page is kept and getData only shows the busy
				// toast. The header spinner stops when the pending request completes.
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

	/**
	 * Queues one GET for the current page. The Volley callbacks then update list, adapter and
	 * page.
	 */
	public void getData(boolean isDialogShow) {
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
			return;
		}
		isLoading = true;
		String url = "https://app-server.example/apis/users/hot?page=" + page;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Cleared first, so an exception below still lets the next request run.
						isLoading = false;
						try {
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
								ivFailMsg.setVisibility(View.GONE);
							}
							// Both spinners are stopped because this one callback serves header
							// and footer refreshes alike.
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							int code = response.getInt("code");
							// A code other than 1 leaves list and page untouched, so the next load
							// asks for the same page.
							if (code != 1) {
								T.showShort(mContext, "获取数据失败，请重试");
							} else if (code == 1) {
								JSONObject o = response.getJSONObject("data");
								temp = new ArrayList<GuanzhuFSntity>();
								JSONArray arr = o.getJSONArray("users");
								for (int i = 0; i < arr.length(); i++) {
									GuanzhuFSntity entity = new GuanzhuFSntity(
											arr.getJSONObject(i));
									temp.add(entity);
								}
								// Page 1 (first load or pull-down) replaces the rows and attaches
								// a fresh adapter. Later pages are appended and the grown list is
								// handed to the existing adapter.
								if (page == 1) {
									list.clear();
									list.addAll(temp);
									adapter = new GuanzhuFSAdapter(mContext,
											list, mQueue);
									lvContent.setAdapter(adapter);
								} else {
									list.addAll(temp);
									adapter.setData(list);
								}
								// Reached only after the whole array parses. A parse exception
								// skips this step and leaves list unchanged, because temp is added
								// only after the loop.
								page++;
							}
						} catch (Exception e) {
							T.showShort(mContext, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						ptrf.onFooterRefreshComplete();
						ptrf.onHeaderRefreshComplete();
						if (ivAnimMove.getAnimation() != null) {
							ivAnimMove.getAnimation().cancel();
							flAnim.setVisibility(View.GONE);
						}
						// The failure image also appears when a later page fails, and clicking it
						// retries that page.
						ivFailMsg.setVisibility(View.VISIBLE);
						T.showShort(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// Each request sends the stored token under the "token" header, read each time
				// Volley asks for headers.
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes straight into list, the same list the adapter displays.
		GuanzhuFSntity entity = list.get(position);
		Intent i = new Intent(mContext, UserActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}
}
