/*
 * Shows a paged list of action entries, or a login image when no uid is stored. Nothing loads in
 * initData; fetching starts when the fragment becomes visible to a signed-in user, when a login
 * broadcast arrives, or on header and footer pulls. getData shares page, isLoading and list with
 * its Volley callbacks: page 1 replaces the rows and rebuilds the adapter, and later pages append.
 * The broadcast receiver is registered on the first onResume and removed in onDestroy.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.adapter.AttentionAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.AttentionEntity;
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

/**
 * 关注fragment
 *
 */
public class GuanzhuFrament extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lvContent; // listview
	private PullToRefreshView ptrf; // 下拉刷新、上拉加载
	private ImageView ivDenglu; // 登陆
	private Activity context; // 上下文
	private int swidth; // 屏幕宽度
	private ArrayList<AttentionEntity> list = new ArrayList<AttentionEntity>(); // 总集合
	private int page = 1; // 页码
	private boolean isLoading = false;
	private boolean registered;
	ArrayList<AttentionEntity> temp; // 当前页解析出的数据
	AttentionAdapter adapter; // 适配器

	@Override
	public void initStatus() {
		context = getActivity();
		// Screen width is read once here and passed to every AttentionAdapter built for page 1.
		swidth = PhoneUtil.getScreenWidth(context);
	}

	@Override
	public void initData() {

	}

	/**
	 * 获取关注信息
	 */
	private void getData(boolean isDialogShow) {
		// isDialogShow is unused. A call while isLoading is set only toasts; otherwise the
		// callbacks clear isLoading on success, parse failure or network error.
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试"); // 防止多加载
		} else {
			isLoading = true;
			String url = "https://app.example/apis/actions?page=" + page; // 获取关注接口
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								// Pull indicators are closed before parsing so they stop even when
								// the body fails to parse.
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								if (code != 1) {
									T.showShort(context, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<AttentionEntity>();
									JSONArray arr = o.getJSONArray("actions");
									for (int i = 0; i < arr.length(); i++) {
										AttentionEntity entity = new AttentionEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}
									// E.g. a header pull sets page to 1, the reply replaces list
									// and builds a new adapter, and page becomes 2; a footer pull
									// then appends page 2 and page becomes 3.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new AttentionAdapter(context,
												swidth, list, mQueue,
												"guanzhuActivity");
										lvContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}
									// Only a code of 1 advances page, so a failed reply makes the
									// next call retry the same page.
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
			mQueue.add(jsonObjReq);
		}
	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		ivDenglu.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Triggers only when scrolling stops with the last row shown, e.g. last
					// visible position 9 of 10 rows.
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
				// page is left alone while a request is in flight, since getData will reject this
				// call anyway.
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
		return inflater.inflate(R.layout.activity_guanzhu_frament, null);
	}

	@Override
	public void setupView(View v) {
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_guanzhu_content);
		ivDenglu = (ImageView) v.findViewById(R.id.iv_guanzhu_denglu);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() needs the fragment added with its view attached and shown, so visibility
		// hints delivered before that are ignored.
		if (isVisibleToUser && isVisible()) {
			String uid = SPBiz.getUid(context);
			// A missing or empty uid counts as signed out: the login image shows and nothing is
			// fetched.
			if (uid == null || "".equals(uid)) {
				ivDenglu.setVisibility(View.VISIBLE);
			} else {
				ivDenglu.setVisibility(View.GONE);
				// Each time the page becomes visible to a signed-in user it reloads from page 1,
				// unless a load is already running.
				if (!isLoading) {
					page = 1;
				}
				getData(true);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_guanzhu_denglu:
			// Tags the login intent with this fragment's name in the where extra; after sign-in
			// the receiver below refreshes the list.
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtra("where", "GuanzhuFrament");
			startActivity(i);
			break;
		}
	}

	/**
	 * On the login action the list is fetched with whatever page currently holds, and the login
	 * image is hidden.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData(true);
			ivDenglu.setVisibility(View.GONE);
		}
	};

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ihuasheng.broadcastreceiverregister.login");
		// Maximum priority puts this receiver first among ordered-broadcast receivers for this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		// Once, until onDestroy: the login is sent while LoginActivity is on top of this page.
		if (!registered) {
			context.registerReceiver(myReceiver, filter);
			registered = true;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onResume.
		context.unregisterReceiver(myReceiver);
	}

}
