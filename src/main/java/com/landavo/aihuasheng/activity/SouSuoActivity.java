/*
 * Runs a picture search for the text passed in the launching Intent and shows the results as a
 * paged list that grows as the footer is pulled. getData URL-encodes the query together with the
 * current page and sends the request with a token header. On success it either rebuilds the
 * adapter for page 1 or appends the new page to list, then advances page. isLoading allows one
 * request at a time, and both Volley listeners clear it and close the footer refresh. addListener
 * sets no item click listener on the list.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.GuangZhuAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SouSuoActivity extends BaseActivity {
	private FrameLayout flAnim;
	private ImageView ivFailMsg;
	private ImageView ivAnimMove;
	private boolean isLoading = false;
	private TextView tvFanhui;
	private ListView lvContent;
	// 底部上拉加载部件
	private OnlyFootRefreshView ptrf;
	private TextView tvZanwu;

	/**
	 * Advances only after a response with code 1, so a failed load repeats the same page.
	 */
	private int page = 1;// 当前页
	/**
	 * Replaced by a new list on each successful response and holds only that response's entities.
	 */
	private ArrayList<GuangZhuEntity> temp;
	/**
	 * All pages loaded so far; this is the list the adapter was built on.
	 */
	private ArrayList<GuangZhuEntity> list = new ArrayList<GuangZhuEntity>();
	GuangZhuAdapter adapter;
	/**
	 * Read once from the Intent extra "content" in initStatus and reused for every page request.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flAnim and ivAnimMove must already be bound when super.onCreate returns.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragment_fail_msg:
			// Retry: hides the failure image, restarts the spinner and requests the same page
			// again.
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;
		case R.id.tv_sousuo_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_sou_suo);
	}

	@Override
	protected void initStatus() {
		content = this.getIntent().getStringExtra("content");
	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		ptrf = (OnlyFootRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_sousuo_content);
		tvFanhui = (TextView) findViewById(R.id.tv_sousuo_fanhui);
		tvZanwu = (TextView) findViewById(R.id.tv_sousuo_zanwu);
	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				// A footer pull requests whatever page is current, which is the next one after the
				// last success.
				getData(true);
			}
		});
	}

	private void getData(boolean isDialogShow) {
		// A tap while a request is pending only shows a toast, so no duplicate request for the
		// same page goes out.
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			String url = "";
			try {
				// The query is encoded as UTF-8 so spaces and non-ASCII text fit in the query
				// string; for example "a b" is sent as q=a+b.
				url = "https://app.example/apis/search/pictures" + "?q="
						+ URLEncoder.encode(content, "utf-8") + "&page=" + page;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							try {
								// Cleared as the first step inside the try, so a later parse
								// failure still lets a new load start.
								isLoading = false;
								if (ivAnimMove.getAnimation() != null) {
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();

								int code = obj.getInt("code");
								// Any code other than 1 shows a failure toast and leaves page and
								// list unchanged.
								if (code != 1) {
									T.showLong(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									JSONObject o = obj.getJSONObject("data");
									temp = new ArrayList<GuangZhuEntity>();
									JSONArray arr = o
											.getJSONArray("pictures");
									for (int i = 0; i < arr.length(); i++) {
										GuangZhuEntity entity = new GuangZhuEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}

									// Page 1 clears list and builds a new adapter on it; later
									// pages append to list and pass it to setData.
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										// The screen width is looked up again on each page-1
										// rebuild, and the adapter also receives the shared
										// request queue.
										adapter = new GuangZhuAdapter(mContext,
												PhoneUtil
														.getScreenWidth(mContext),
												list, mQueue);
										lvContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}

									// The empty-state text shows only when no page so far has
									// returned any picture.
									if (list.size() == 0) {
										tvZanwu.setVisibility(View.VISIBLE);
									} else {
										tvZanwu.setVisibility(View.GONE);
									}
									page++;
								}

							} catch (Exception e) {
								// Catches any exception from parsing or entity construction, not
								// only JSON errors, and reports it as a failed load.
								T.showLong(mContext, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError err) {
							isLoading = false;
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							// On a network error the retry image is shown even if earlier pages
							// are already listed.
							ivFailMsg.setVisibility(View.VISIBLE);
							T.showLong(mContext, "加载失败，请检查您的网络");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Every request carries the saved token in a header named token.
					headers.put("token", SPBiz.getToken(mContext));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}
	}

}
