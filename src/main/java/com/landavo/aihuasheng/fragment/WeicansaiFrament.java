/*
 * Shows a paged grid of pictures for one competition, whose id comes from the activity's "uid"
 * extra, fetched as JSON with Volley using the stored user id and token. getData is the single
 * entry point for loading: it sets isLoading and requests the current page. Its callbacks clear
 * the flag, stop the loading animation and both refresh indicators, then either rebuild the list
 * on page 1 or append to it, and on success they advance page. Loads start from initData, becoming
 * visible, pull-to-refresh, scrolling to the last cell, a tap on the failure image, or a message
 * with what 1 on the handler given to the adapter. initStatus must run first because context and
 * competition_id come from it.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.WeiCansaiAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.CansaiEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.util.L;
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

public class WeicansaiFrament extends BaseFragment implements View.OnClickListener {

	private GridView mgContent;
	private PullToRefreshView ptrf;
	/**
	 * Next page to request. Page 1 makes the response replace the list, and each successful parse
	 * increments it, so the first load moves it from 1 to 2 and the next footer load asks for page
	 * 2.
	 */
	private int page = 1;
	/**
	 * True while a request is in flight, so getData shows a busy toast instead of starting
	 * another. Both callbacks clear it.
	 */
	private boolean isLoading = false;
	/**
	 * Holds the pictures from every page loaded so far; the adapter is built on this same list
	 * instance.
	 */
	private ArrayList<CansaiEntity> list = new ArrayList<CansaiEntity>();
	/**
	 * Holds only the entities parsed from the latest response until they are added to list.
	 */
	private ArrayList<CansaiEntity> temp;
	private WeiCansaiAdapter adapter;
	private FrameLayout flAnim; // 加载
	private ImageView ivAnimMove;
	private ImageView ivFailMsg;// 失败
	private String competition_id;
	Activity context;
	/**
	 * Created in setupView and passed to the adapter, which lets a message trigger a reload from
	 * outside this fragment.
	 */
	Handler handler;
	private TextView tvZanwu;

	@Override
	public void initStatus() {
		context = getActivity();
		competition_id = context.getIntent().getStringExtra("uid");
	}

	@Override
	public void initData() {
		// Loads only when the page is already visible; otherwise setUserVisibleHint starts the
		// load once it becomes visible.
		if (getUserVisibleHint()) {
			getData(true);
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may call this before the page is attached; initData loads it then
		if (isVisibleToUser && context != null) {
			// Resetting to 1 makes the response clear and rebuild the list instead of appending to
			// it.
			page = 1;
			getData(true);
		}
	}

	@Override
	public void addListener(View v) {
		ivFailMsg.setOnClickListener(this);
		mgContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts the footer refresh, which calls getData, once scrolling stops with the
				// last cell visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					ptrf.footerRefreshing();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				// While a load is in flight, page is left alone so the pending response keeps its
				// replace-or-append choice; getData then only shows the busy toast.
				if (!isLoading) {
					page = 1;
				}
				getData(false);
			}
		});

		ptrf.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView view) {
				getData(false);
			}
		});
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.frament_weicansai, container, false);
	}

	@Override
	public void setupView(View v) {
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		mgContent = (GridView) v.findViewById(R.id.gv_weicansai_content);
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		tvZanwu = (TextView) v.findViewById(R.id.tv_cansai_frament_zanwu);
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_roll));
		// A message with what 1 reloads from the first page, and other values are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					page = 1;
					getData(true);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected String getPageName() {
		return null;
	}

	private void getData(boolean isDialogShow) {
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			String user_id = SPBiz.getUid(context);
			String url = "https://contest-app.example/apis/user/" + user_id
					+ "/competition/" + competition_id + "/pictures?page="
					+ page + "&is_join=false";
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() { // 成功
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								// The overlay and the failure image are hidden only while the
								// loading animation is still attached.
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								// Both indicators are completed on every response, whichever
								// gesture started the load.
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								// Any code other than 1 leaves list and page unchanged.
								if (code != 1) {
									T.showShort(context, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<CansaiEntity>();
									JSONArray arr = o
											.getJSONArray("pictures");
									for (int i = 0; i < arr.length(); i++) {
										CansaiEntity entity = new CansaiEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}

									// Page 1 builds a fresh adapter over list, and later pages
									// append to it and pass the same list to setData.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new WeiCansaiAdapter(context,
												PhoneUtil.getScreenWidth(getActivity()), list,
												mQueue, competition_id, handler);
										mgContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}
									// 如果没有数据，显示无数据view
									 if(list.size()==0){
										 tvZanwu.setVisibility(View.VISIBLE);
									 }else{
										 tvZanwu.setVisibility(View.GONE);
									 }

									// Advances even when the page came back empty, so the next
									// footer refresh asks for the following page.
									page++;
									L.i("TAG", obj.toString());
								}
							} catch (Exception e) {
								T.showShort(context, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							// page is not changed on a network error, so a retry asks for the same
							// page again.
							isLoading = false;
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							// The failure image is clickable, and onClick restarts the animation
							// and loads again.
							ivFailMsg.setVisibility(View.VISIBLE);
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							T.showShort(context, "加载失败，请检查您的网络");
							L.e("TAG", error.getMessage());

						}
					}) {

				// 添加请求头
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Sends the token stored by SPBiz as a "token" header with this request.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", SPBiz.getToken(context));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the failure image, shows the loading overlay and retries the current page.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.loading_roll));
			getData(true);
			break;

		default:
			break;
		}
	}
}
