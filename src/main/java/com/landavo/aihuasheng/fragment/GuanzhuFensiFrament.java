/*
 * Shows a paged, pull-to-refresh list of users fetched from the follower endpoint, and opens a
 * user's page when a row is tapped. setupView finds the views that addListener and initData then
 * use, and initData starts the first load behind a rolling animation. getData is the single fetch
 * path for the first load, header and footer pulls and the retry image. It shares page, isLoading
 * and list with its Volley callbacks, which replace or extend list depending on page. A failed
 * request leaves a tappable failure image that restarts the same load.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class GuanzhuFensiFrament extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PullToRefreshView ptrf;
	private ListView lvContent;
	private int page = 1;
	private boolean isLoading = false;
	private ArrayList<GuanzhuFSntity> temp;
	private ArrayList<GuanzhuFSntity> list = new ArrayList<GuanzhuFSntity>();
	private GuanzhuFSAdapter adapter;
	private TextView tvZanwu;
	private ImageView ivAnimMove;
	private FrameLayout flAnim;
	private ImageView ivFailMsg;
	private Activity context;

	@Override
	public void initStatus() {
		context = getActivity();

	}

	@Override
	public void initData() {
		// The overlay and its animation are started before the request so the callbacks find a
		// running animation to cancel.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only once scrolling stops with the final row on screen, e.g. 20 rows
					// and last visible position 19; the fetch goes through ptrf rather than
					// straight to getData.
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
				// Resetting page only when idle keeps an in-flight page number intact; getData
				// then turns the overlapping call away with a toast.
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
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_guan_fensi_frament, container,
				false);
	}

	@Override
	public void setupView(View v) {
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		tvZanwu = (TextView) v.findViewById(R.id.tv_guanzhu_frament_zanwu);
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_guanzhuwode_content);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guanzhuwode_fanhui:
			context.finish();
			break;
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.loading_roll));
			getData(true);
			break;
		}
	}

	/**
	 * isDialogShow is ignored. While isLoading is set it only toasts, so at most one request from
	 * this fragment is in flight; otherwise it requests the current page and relies on the
	 * callbacks to clear isLoading.
	 */
	public void getData(boolean isDialogShow) {
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			String url = "https://app.example/apis/users/follower?page=" + page;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							// Cleared before parsing so that a malformed body, caught below, still
							// lets the next pull fetch.
							isLoading = false;
							try {
								// An animation exists only when the load began from initData or
								// the retry image; pull refreshes skip this block.
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								// Any code other than 1 leaves list and page unchanged, so the
								// same page is asked for next time.
								if (code != 1) {
									T.showShort(context, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<GuanzhuFSntity>();
									JSONArray arr = o.getJSONArray("users");
									for (int i = 0; i < arr.length(); i++) {
										GuanzhuFSntity entity = new GuanzhuFSntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}
									// Page 1 drops old rows and rebuilds the adapter; later pages
									// append, e.g. after page 1 succeeds page is 2, a footer pull
									// fetches page 2, appends it and moves page to 3.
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
									// The empty label depends on the whole list, so an empty later
									// page keeps earlier rows shown.
									if (list.size() == 0) {
										tvZanwu.setVisibility(View.VISIBLE);
									} else {
										tvZanwu.setVisibility(View.GONE);
									}
									// Advances even when the users array is empty, so each further
									// footer pull asks for a higher page.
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
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							// Unlike onResponse, the failure image is shown on every error,
							// including errors from pull refreshes.
							ivFailMsg.setVisibility(View.VISIBLE);
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							T.showShort(context, "加载失败，请检查您的网络");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The token is read each time Volley asks for this request's headers and sent
					// as the token header.
					headers.put("token", SPBiz.getToken(context));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, the same list the adapter was given.
		GuanzhuFSntity entity = list.get(position);
		Intent i = new Intent(context, UserActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}
}
