/*
 * Shows a paged list of users, either a hot list or the current user's followed users depending on
 * the "activity" intent extra, and opens a user's profile when a row is tapped. getData builds the
 * page URL and sends a Volley request with a token header through mQueue. Its callbacks hide the
 * loading overlay, end both pull-to-refresh states and either replace or extend list. The
 * isLoading flag and the page counter are shared by the pull-down, pull-up, scroll-to-end and
 * retry paths, so only one request runs at a time.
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

public class WodeGuanzhuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Next page to request: it starts at 1, goes up by one after each successful page and goes
	 * back to 1 on a pull-down refresh.
	 */
	private int page = 1;
	/**
	 * True from sending a request until either callback runs, which blocks overlapping loads.
	 */
	private boolean isLoading = false;
	private PullToRefreshView ptrf;
	private ListView lvContent;
	/**
	 * Holds only the most recently parsed page of users before it is merged into list.
	 */
	private ArrayList<GuanzhuFSntity> temp;
	private ArrayList<GuanzhuFSntity> list = new ArrayList<GuanzhuFSntity>();
	private GuanzhuFSAdapter adapter;
	private FrameLayout flAnim;
	private ImageView ivFailMsg, ivAnimMove;
	private TextView tvFanhui;
	/**
	 * Intent extra read in initStatus; the value "remen" selects the hot-users endpoint.
	 */
	private String activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flAnim and ivAnimMove are assigned in setupView, so the base onCreate has to have run it
		// before this point; the loading roll plays until the first response arrives.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry image shown after a network error: it hides itself, replays the loading animation
		// and asks for the same page again, since page is not advanced on failure.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		case R.id.tv_wodeguanzhu_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_wode_guanzhu);
	}

	@Override
	protected void initStatus() {
		activity = this.getIntent().getStringExtra("activity");
	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		tvFanhui = (TextView) findViewById(R.id.tv_wodeguanzhu_fanhui);
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_wodeguanzhu_content);
	}

	@Override
	protected void addListener() {
		lvContent.setOnItemClickListener(this);
		ivFailMsg.setOnClickListener(this);
		tvFanhui.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only once scrolling stops with the last row visible, and asks the pull
				// view to start its footer refresh for the next page.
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
				// The reset is skipped while a request is in flight so the pending page number is
				// kept; getData then only shows the "please wait" toast.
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
			String url;
			// Any value other than "remen" takes the followed-users URL; for example, page 3 gives
			// "...following?page=3".
			if (activity.equals("remen")) {
				url = "https://flowerapp.example/apis/users/hot?days=30&page="+page;
			} else {
				url = "https://flowerapp.example/apis/users/following?page="+page;
			}
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								// Hides the full-screen loading overlay when an animation was
								// started on it by onCreate or by the retry tap.
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								// A code other than 1 leaves list and page unchanged, so the next
								// pull asks for the same page again.
								if (code != 1) {
									T.showLong(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<GuanzhuFSntity>();
									JSONArray arr = o.getJSONArray("users");
									for (int i = 0; i < arr.length(); i++) {
										GuanzhuFSntity entity = new GuanzhuFSntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}
									// Page 1 replaces the contents and installs a fresh adapter,
									// while later pages append and pass the grown list to the
									// existing adapter. For example, if pages 1 and 2 return 20
									// users each, list holds 40 and page becomes 3.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new GuanzhuFSAdapter(mContext, list, mQueue);
										lvContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}
									page++;
								}
							} catch (Exception e) {
								T.showLong(mContext, "获取数据失败，请重试");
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
							// Unlike a bad code, a transport error shows the retry image for
							// onClick to handle.
							ivFailMsg.setVisibility(View.VISIBLE);
							T.showLong(mContext, "加载失败，请检查您的网络");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every request sends the stored token in a "token" header.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", SPBiz.getToken(mContext));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes list directly, so the adapter rows must stay in the same order as list.
		GuanzhuFSntity entity = list.get(position);
		Intent i = new Intent(this, UserActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}
}
