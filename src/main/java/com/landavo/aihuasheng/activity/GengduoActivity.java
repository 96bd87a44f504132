/*
 * Shows a paged list of pictures from the server's hot-pictures endpoint. Pulling down reloads
 * from the first page, and pulling up or scrolling to the end fetches the next page. All loading
 * runs through getData, which shares the page number, the isLoading flag and the backing list with
 * the refresh, scroll and click handlers. Page 1 rebuilds the adapter, later pages are appended,
 * and tapping a row opens the picture detail screen with that row's uid.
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

public class GengduoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Overlay holding the rolling loading animation, hidden once a response or error comes back.
	 */
	private FrameLayout flAnim;
	private ImageView ivFailMsg, ivAnimMove;
	private PullToRefreshView ptrf;
	/**
	 * Page sent in the next request. It begins at 1, increments after each fully parsed response,
	 * and a pull-down refresh resets it to 1.
	 */
	private int page = 1;
	private ListView lvContent;
	private TextView tvFanhui;
	GuangZhuAdapter adapter;
	/**
	 * list holds every loaded picture in display order and backs the adapter; temp holds just the
	 * rows from the most recent response.
	 */
	private ArrayList<GuangZhuEntity> list = new ArrayList<GuangZhuEntity>(),
			temp;
	/**
	 * True from the moment a request is queued until its success or error callback runs; blocks a
	 * second concurrent request.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on setupView having already assigned flAnim and ivAnimMove, since those fields
		// are set nowhere else.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils
				.loadAnimation(mContext, R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Failure image tapped: the loading overlay comes back and the same page is requested
		// again.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		case R.id.tv_gengduo_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_gengduo);
	}

	@Override
	protected void initStatus() {

	}

	@Override
	protected void setupView() {
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		lvContent = (ListView) findViewById(R.id.lv_gengduo_content);
		tvFanhui = (TextView) findViewById(R.id.tv_gengduo_fanhui);
	}

	@Override
	protected void addListener() {
		lvContent.setOnItemClickListener(this);
		ivFailMsg.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Triggers a footer refresh only when scrolling stops with the final row
					// visible; for 15 rows, last visible position 14.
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
				// If a load is running, page stays as is and getData just toasts and returns; the
				// running request later stops the header spinner.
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
	 * Only defers to the base class; nothing is reloaded when the screen returns.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Sends one GET for the current page; the callbacks below apply the result to list, adapter
	 * and page.
	 */
	private void getData(boolean isDialogShow) {

		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
			return;
		}

		isLoading = true;
		String url = "https://app-server.example/apis/pictures/hot?page=" + page;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Reset before any parsing, so a thrown exception cannot leave loading
							// stuck on.
							isLoading = false;
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
								ivFailMsg.setVisibility(View.GONE);
							}
							// The same callback handles header and footer loads, so both refresh
							// indicators are closed.
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();

							int code = response.getInt("code");
							// On a non-1 code nothing is added and page is not advanced, so a
							// later load retries that page.
							if (code != 1) {
								T.showShort(mContext, "获取数据失败，请重试");
							} else if (code == 1) {
								JSONObject o = response.getJSONObject("data");
								temp = new ArrayList<GuangZhuEntity>();
								JSONArray arr = o.getJSONArray("pictures");
								for (int i = 0; i < arr.length(); i++) {
									GuangZhuEntity entity = new GuangZhuEntity(
											arr.getJSONObject(i));
									temp.add(entity);
								}
								// For page 1 the rows are replaced and a new adapter is set. For
								// page 2 and beyond the new rows are appended and setData passes
								// the longer list to the current adapter.
								if (page == 1) {
									list.clear();
									list.addAll(temp);
									// This adapter also receives the screen width from PhoneUtil,
									// along with the list and the request queue.
									adapter = new GuangZhuAdapter(
											mContext,
											PhoneUtil
													.getScreenWidth(mContext),
											list, mQueue);
									lvContent.setAdapter(adapter);
								} else {
									list.addAll(temp);
									adapter.setData(list);
								}
								// Skipped when parsing throws; since temp joins list only after
								// the loop, a bad response adds no rows.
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
						// Shown for any failed page, including later ones; tapping it reloads that
						// page.
						ivFailMsg.setVisibility(View.VISIBLE);
						T.showShort(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// The saved token is attached as the "token" header each time Volley requests the
				// headers.
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is taken as a direct index into list, which is the adapter's data.
		GuangZhuEntity entity = list.get(position);
		// Opens the picture detail screen, passing the row's uid under the key "uid".
		Intent i = new Intent(this, PicXiangqingActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}
}
