/*
 * Loads and shows a paged list of one user's activity entries from the server, for the user id
 * taken from the hosting activity's intent. Every load goes through getData, called from initData,
 * from the retry image and from the pull-down and pull-up refresh listeners. getData sends a
 * Volley request carrying the stored token as a header, and its response handler parses the
 * "actions" array into entities. The fields page and isLoading hold the paging state: page 1
 * replaces the list and builds a new adapter, later pages append to it, and isLoading stops a
 * second request from starting while one is still in flight.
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

public class UserDongtaiFrament extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	AttentionAdapter adapter;
	private Activity context;
	private PullToRefreshView ptrf;
	private ImageView ivDenglu,ivFailMsg,ivAnimMove;
	private FrameLayout flAnim;
	private int swidth;
	private ListView lvContent;
	/**
	 * The adapter is given this same list instance, so appending pages to it and then calling
	 * setData keeps the adapter and the fragment working on one collection.
	 */
	private ArrayList<AttentionEntity> list = new ArrayList<AttentionEntity>();
	/**
	 * Holds the next page to request. It grows only after a response parses, so a failed load asks
	 * for the same page again; after two successful loads it is 3.
	 */
	private int page=1;
	/**
	 * Set when a request is queued and cleared in both the response and the error handler.
	 */
	private boolean isLoading=false;
	private String uid;
	
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.activity_guanzhu_frament, null);
	}
	@Override
	public void initStatus() {
		context = getActivity();
		uid = context.getIntent().getStringExtra("uid");
		swidth = PhoneUtil.getScreenWidth(context);
	}
	
	@Override
	public void setupView(View v) {
		ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		lvContent = (ListView) v.findViewById(R.id.lv_guanzhu_content);
		ivDenglu = (ImageView) v.findViewById(R.id.iv_guanzhu_denglu);
		
		ivDenglu.setVisibility(View.GONE);
		
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void initData() {
		// Shows the loading overlay before the first request; onResponse or onErrorResponse hides
		// it again.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
		getData(true);
	}

	/**
	 * Holds only the entities of the page just received and is rebuilt on every successful
	 * response.
	 */
	ArrayList<AttentionEntity> temp;

	private void getData(boolean isDialogShow){
		// A call made while loading is refused with a toast rather than queued.
		if(isLoading){
			T.showShort(context, "正在加载，请稍后在试");
			return;
		}
		isLoading = true;
		String url = "https://app.example/apis/actions/"+uid+"?page="+page;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject obj) {
				isLoading = false;
				try{
					if(ivAnimMove.getAnimation()!=null){
						ivAnimMove.getAnimation().cancel();
						flAnim.setVisibility(View.GONE);
						ivFailMsg.setVisibility(View.GONE);
					}
					// Both refresh indicators are completed, whichever one started the load.
					ptrf.onFooterRefreshComplete();
					ptrf.onHeaderRefreshComplete();
					int code = obj.getInt("code");
					// Any code other than 1 leaves the list and page unchanged, so the next pull
					// asks for the same page.
					if(code != 1){
						T.showShort(context, "获取数据失败，请重试");
						return;
					}else if(code == 1){
						JSONObject o = obj.getJSONObject("data");
						temp = new ArrayList<AttentionEntity>();
						JSONArray arr = o.getJSONArray("actions");
						for(int i=0;i<arr.length();i++){
							AttentionEntity entity = new AttentionEntity(arr.getJSONObject(i));
							temp.add(entity);
						}
						// The first page clears old rows and sets a fresh adapter; later pages
						// append to the list and pass it to the existing adapter.
						if(page == 1){
							list.clear();
							list.addAll(temp);
							adapter = new AttentionAdapter(context, swidth, list, mQueue,"userDongtaiActivity");
							lvContent.setAdapter(adapter);
						}else{
							list.addAll(temp);
							adapter.setData(list);
						}
						// For example, after page 1 succeeds the next footer refresh requests
						// page=2.
						page++;
					}
				}catch(Exception e){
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
				if(ivAnimMove.getAnimation()!=null){
					ivAnimMove.getAnimation().cancel();
					flAnim.setVisibility(View.GONE);
				}
				// A failed request shows the retry image; page keeps its value, so retrying asks
				// for the same page.
				ivFailMsg.setVisibility(View.VISIBLE);
				T.showShort(context, "加载失败，请检查您的网络");
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
			    // The token is read again for each request, so a token changed between requests is
			    // picked up.
			    headers.put("token", SPBiz.getToken(context));
			    return headers;
			}
		};
		mQueue.add(jsonObjReq);
	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
		ivDenglu.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// When scrolling stops on the last row, a footer refresh starts, which loads
					// the next page through getData.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						ptrf.footerRefreshing();
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Page is reset only when no load is running; during a load the following getData
				// call just shows the busy toast and the in-flight page is kept.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_guanzhu_denglu://登录
				Intent i = new Intent(context,LoginActivity.class);
				i.putExtra("where", "GuanzhuFrament");
				startActivity(i);
				break;
			case R.id.iv_fragment_fail_msg://重试
				// Retry hides the failure image, shows the overlay again and repeats the load at
				// the current page.
				ivFailMsg.setVisibility(View.GONE);
				flAnim.setVisibility(View.VISIBLE);
				ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
				getData(true);
				break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
