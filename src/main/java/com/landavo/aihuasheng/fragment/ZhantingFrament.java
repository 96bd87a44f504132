/*
 * Lists competitions page by page from the server using Volley, loading more through
 * OnlyFootRefreshView's pull-up footer, and a tap on a row opens SaishiXiangQingActivity for that
 * competition. getData checks isLoading and then requests the current page. A successful response
 * either rebuilds the adapter on page 1 or appends to the list, and it advances page. A network
 * error shows the failure image, which retries when tapped. initData shows the loading animation
 * and starts the first load, so setupView must have run before it.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.adapter.SaishiAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhantingFrament extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private OnlyFootRefreshView ptrf;
	private ListView lvContent;
	/**
	 * Backs the adapter, and onItemClick reads rows from it by position.
	 */
	private ArrayList<RemenSaishiEntity> list = new ArrayList<RemenSaishiEntity>();
	/**
	 * Page to request next; it starts at 1 and rises after each successfully parsed response, for
	 * example 1 then 2 then 3 as the footer loads more.
	 */
	private int page = 1;
	private ArrayList<RemenSaishiEntity> temp;
	SaishiAdapter adapter;
	private FrameLayout flAnim; // 加载
	private ImageView ivAnimMove;
	private ImageView ivFailMsg;// 失败
	/**
	 * Stops overlapping requests, and both callbacks clear it.
	 */
	private boolean isLoading = false;
	private Activity context;

	@Override
	public void initStatus() {
		context = getActivity();
	}

	@Override
	public void initData() {
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void addListener(View v) {
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);

		// Pulling up asks for the next page, and if a request is already running getData only
		// shows a toast.
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(OnlyFootRefreshView view) {
				getData(true);
			}
		});
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.activity_yuanchuang_frament,
				container, false);
	}

	@Override
	public void setupView(View v) {
		ptrf = (OnlyFootRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_zhanting_content);
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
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
			String url = "http://contest-app.example/apis/competitions?page=" + page;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() { // 成功
						public void onResponse(JSONObject obj) {
							isLoading = false;
							try {
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								// The footer and header indicators are both completed on every
								// successful response, whatever the code.
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								int code = obj.getInt("code");
								if (code != 1) {
									T.showShort(context, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<RemenSaishiEntity>();
									JSONArray arr = o
											.getJSONArray("competitions");
									for (int i = 0; i < arr.length(); i++) {
										RemenSaishiEntity entity = new RemenSaishiEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}

									// Page 1 replaces the list and installs a new adapter; later
									// pages append and refresh it with setData.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new SaishiAdapter(context,
												PhoneUtil.getScreenWidth(context), list);
										lvContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}

									// Incremented even when the page held no competitions.
									page++;
								}
							} catch (Exception e) {
								T.showShort(context, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							isLoading = false;
							// page is not advanced on a network error, so the next attempt asks
							// for the same page.
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							ivFailMsg.setVisibility(View.VISIBLE);
							T.showShort(context, "加载失败，请检查您的网络");
						}
					});
			mQueue.add(jsonObjReq);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into list.
		RemenSaishiEntity entity = list.get(position);
		Intent i = new Intent(getActivity(), SaishiXiangQingActivity.class);
		// Passes the competition uid under the "uid" extra and is_join as the string "false".
		i.putExtra("uid", entity.uid);
		i.putExtra("is_join", "false");
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the failure image hides it, restarts the loading animation and retries the
		// current page.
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
