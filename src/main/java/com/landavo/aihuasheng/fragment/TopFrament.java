/*
 * Shows a paged list of pictures for the competition whose uid came in with the host activity's
 * intent, fetching each page as JSON through the shared Volley queue. initStatus reads the uid,
 * setupView binds the views, addListener wires the refresh, scroll and click handlers, and
 * initData starts the loading animation and requests the first page. The page counter, the
 * accumulated list and the isLoading flag are shared by the pull-down, pull-up, scroll-to-end and
 * retry paths, which all go through getData. Tapping a row opens the detail activity for that
 * picture's uid.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.adapter.GuangZhuAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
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

public class TopFrament extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private FrameLayout flAnim;
	private ImageView ivFailMsg;

	private ImageView ivAnimMove;
	private PullToRefreshView ptrf;
	private TextView tvZanwu;
	private ListView lvContent;
	private Activity context;
	GuangZhuAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and advances only after a successful response, so a
	 * failed request retries the same page.
	 */
	private int page = 1;
	private ArrayList<GuangZhuEntity> list = new ArrayList<GuangZhuEntity>();
	private ArrayList<GuangZhuEntity> temp;
	private String uid;
	/**
	 * Set before a request is queued and cleared in both the success and error callbacks, so at
	 * most one page request is in flight.
	 */
	private boolean isLoading = false;
	@Override
	public void initStatus() {
		context = getActivity();
		// getData encodes this uid into the request URL, so initStatus has to run before any load.
		uid = context.getIntent().getStringExtra("uid");
	}

	@Override
	public void initData() {
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,R.anim.loading_roll));
		getData(true);

	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts a footer refresh once scrolling stops with the last row showing; with 20
				// rows, that is last visible position 19 == 20 - 1.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1){
					ptrf.footerRefreshing();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The page resets to 1 only when nothing is loading, so the paging of a pending
				// request is left alone; getData then just shows the busy toast.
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
		return inflater.inflate(R.layout.activity_top_frament, container, false);
	}

	@Override
	public void setupView(View v) {
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		tvZanwu = (TextView) v.findViewById(R.id.tv_top_frament_zanwu);
		lvContent = (ListView) v.findViewById(R.id.lv_top_content);
	}

	@Override
	protected String getPageName() {
		return null;
	}
	private void getData(final boolean isDialogShow) {
	    // While a request is pending, a second call only shows a toast and sends nothing.
	    if(isLoading){
	    	 T.showShort(context, "正在加载，请稍后在试");
	    }else{
	    	isLoading = true;
		String url = "https://api.example/apis/competition/"+Uri.encode(uid)+"/pictures?page="+page;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,null,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject obj) {
					try {
						isLoading = false;
						if(ivAnimMove.getAnimation() != null){
							ivAnimMove.getAnimation().cancel();
							flAnim.setVisibility(View.GONE);
							ivFailMsg.setVisibility(View.GONE);
						}
						// Both refresh indicators are closed, whichever gesture started the
						// request.
						ptrf.onFooterRefreshComplete();
						ptrf.onHeaderRefreshComplete();
						int code = obj.getInt("code");
						if (code != 1) {
							T.showShort(context, "获取数据失败，请重试");
						}else if (code == 1) {
							JSONObject o = obj.getJSONObject("data");
							temp = new ArrayList<GuangZhuEntity>();
							JSONArray arr = o.getJSONArray("pictures");
 							for (int i = 0; i < arr.length(); i++) {
 								GuangZhuEntity entity = new GuangZhuEntity(arr.getJSONObject(i));
 								temp.add(entity);
							}
	 						// Page 1 replaces the list and builds a new adapter on it. Later pages
	 						// append to the same list and hand it back to the existing adapter, so
	 						// 10 rows plus a second page of 10 become 20.
	 						if (page == 1) {
								list.clear();
								list.addAll(temp);
								adapter = new GuangZhuAdapter(context,PhoneUtil.getScreenWidth(context),list,mQueue);
								lvContent.setAdapter(adapter);
							}else {
								list.addAll(temp);
								adapter.setData(list);
							}
							// The empty-state text reflects the accumulated list, not just the
							// page that arrived.
							if(list.size() == 0){
								tvZanwu.setVisibility(View.VISIBLE);
							}else{
								tvZanwu.setVisibility(View.GONE);
							}
							// The counter advances after any code-1 reply, even one whose pictures
							// array is empty.
							page ++;
						}
					} catch (Exception e) {
						// isLoading was cleared at the top of the try, so a malformed body does
						// not block later loads.
						T.showShort(context, "获取数据失败，请重试");
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isLoading = false;
					if(ivAnimMove.getAnimation() != null){
						ivAnimMove.getAnimation().cancel();
						flAnim.setVisibility(View.GONE);
					}
					// The failure image stays visible as a tap target; onClick hides it and
					// reloads the same page.
					ivFailMsg.setVisibility(View.VISIBLE);
					ptrf.onFooterRefreshComplete();
					ptrf.onHeaderRefreshComplete();
					T.showShort(context, "加载失败，请检查您的网络");
				}
			}
		) {
			//重写getHeaders，设置请求头http
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Each request carries the stored token in a header named token.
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
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,R.anim.loading_roll));
			getData(true);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list directly, because the adapter was handed this same list.
		GuangZhuEntity entity = list.get(position);
		Intent i = new Intent(context,PicXiangqingActivity.class);
		i.putExtra("uid", entity.uid);
		startActivity(i);
	}
}
