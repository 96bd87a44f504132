/*
 * Shows a paged list of replies for the item whose id arrives in the "uid" extra, and lets the
 * user post a new reply. getData requests one page with the stored token as a header. The
 * isLoading flag refuses overlapping requests, and page holds the next page to fetch. Page 1
 * replaces the list and rebuilds the adapter, while later pages append to it. Pulling down resets
 * page to 1, and pulling up or stopping the scroll on the last row loads the next page. fasong
 * posts the typed text and, on code "1", appends one entry to the same list and scrolls to it.
 */
package com.landavo.aihuasheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.PinglunAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.PinglunEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.ui.PullToRefreshView.OnFooterRefreshListener;
import com.landavo.aihuasheng.ui.PullToRefreshView.OnHeaderRefreshListener;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PinglunActivity extends BaseActivity {

	private FrameLayout flAnim;
	private ImageView ivAnimMove, ivFailMsg;
	private TextView tvName, tvTime, tvContent, tvFanhui, tvZanwupinglun;
	private Button btFasong;
	private EditText etShurukuang;

	private LayoutInflater inflater;

	private PullToRefreshView ptrf;
	private ListView lvContent;
	private String uid;
	private PinglunAdapter adapter;
	/**
	 * The next page to request. It starts at 1 and grows only after a response with code 1, so a
	 * failed load requests the same page again.
	 */
	private int page = 1;
	/**
	 * Set when getData queues a request and cleared by both its response and error listeners, so
	 * only one page load runs at a time.
	 */
	private boolean isLoading = false;

	/**
	 * temp is a scratch buffer that each success handler clears, fills and copies into list. list
	 * is the adapter's backing data, shared by page loads and posted replies.
	 */
	ArrayList<PinglunEntity> temp = new ArrayList<PinglunEntity>();
	ArrayList<PinglunEntity> list = new ArrayList<PinglunEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flAnim and ivAnimMove are used right after super.onCreate, so they must already be bound
		// by then.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failed load brings back the overlay. page has not moved, so the same page
		// is requested.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));
			getData(true);
			break;

		case R.id.tv_pinglun_fanhui:
			finish();
			break;

		case R.id.bt_pinglun_fasong:
			// TextUtils.isEmpty checks only for zero length, so text made only of spaces is still
			// sent.
			if (TextUtils.isEmpty(etShurukuang.getText().toString())) {
				T.showShort(mContext, "输入不能为空");
				return;
			}
			fasong();

			break;
		default:
			break;
		}
	}

	public void fasong() {
		View view = mContext.getWindow().peekDecorView();
		// The keyboard is hidden only when there is a decor view and a focused view, because
		// hideSoftInputFromWindow needs the focused view's window token.
		if (view != null && getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);

		}
		// The text is captured before the field is cleared, since getParams and onResponse run
		// later and read content.
		final String content = etShurukuang.getText().toString();
		etShurukuang.setText("");
		String url = "https://gallery.example/apis/reply/new";
		StringRequest sr = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject json = JSONObject.parseObject(response);
							L.i("TAG", response);
							// A missing "code" makes getString return null, and the equals call
							// then throws into the catch, which shows the failure toast.
							if (json.getString("code").equals("1")) {
								temp.clear();
								JSONObject reply = json.getJSONObject("data")
										.getJSONObject("reply");
								JSONObject creator = reply.getJSONObject("creator");

								// Avatar, nickname, uid and date come from the response's
								// reply.creator, while the reply text is the locally captured
								// content.
								PinglunEntity entity = new PinglunEntity();
								entity.avatar = creator.getString("avatar");
								entity.nick_name = creator.getString("nick_name");
								entity.uid = creator.getString("uid");
								entity.info = content;
								entity.date_create = reply
										.getString("date_create");
								temp.add(entity);

								list.addAll(temp);
								// No adapter exists yet if no page load has succeeded, so the
								// first posted reply creates one.
								if (adapter == null) {
									adapter = new PinglunAdapter(mContext, list);
									lvContent.setAdapter(adapter);
								} else {
									adapter.setData(list);
								}
								if (list.size() == 0) {
									tvZanwupinglun.setVisibility(View.VISIBLE);
								} else {
									tvZanwupinglun.setVisibility(View.GONE);
								}
								T.showShort(mContext, "评论成功");
								// Jumps to the reply just appended, which is the last row.
								lvContent.setSelection(list.size() - 1);
							} else {
								T.showLong(mContext, "评论失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(mContext, "评论失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mContext, "评论失败，请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("info", content);
				map.put("pictures_id", uid);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			};
		};
		mQueue.add(sr);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pinglun);
	}

	@Override
	protected void initStatus() {
		// The same id builds the replies URL in getData and the pictures_id field in fasong.
		uid = getIntent().getStringExtra("uid");
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	protected void setupView() {
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		tvFanhui = (TextView) findViewById(R.id.tv_pinglun_fanhui);
		tvZanwupinglun = (TextView) findViewById(R.id.tv_pinglun_zanwupinglun);
		ptrf = (PullToRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_pinglun_content);
		btFasong = (Button) findViewById(R.id.bt_pinglun_fasong);
		etShurukuang = (EditText) findViewById(R.id.et_pinglun_shurukuang);

	}

	@Override
	protected void addListener() {
		tvFanhui.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		btFasong.setOnClickListener(this);
		// 加载更多
		lvContent.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部执行加载
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Reacts only when scrolling has stopped with the last row visible, putting
					// ptrf into its footer-refresh state.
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
		// 下拉刷新
		ptrf.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 下拉刷新执行
				if (!isLoading) {
					page = 1;
				}
				getData(false);
			}
		});
		// 执行加载
		ptrf.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Uses the current page, which already points past the last page loaded.
				getData(false);
			}
		});

	}

	private void getData(boolean b) {
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
			return;
		} else {
			isLoading = true;
			// For example, uid "42" and page 3 give the path pictures/42/replys?page=3.
			String url = "https://gallery.example/apis/pictures/" + uid + "/replys?page="
					+ page;
			// A null request body makes this Volley request a GET.
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<org.json.JSONObject>() {

						@Override
						public void onResponse(org.json.JSONObject obj) {
							// Cleared before parsing so that an exception below does not block
							// later loads.
							isLoading = false;
							try {
								// The overlay is hidden only when the spinner animation is
								// attached, which is the case for loads started from onCreate or
								// the retry image.
								if (ivAnimMove.getAnimation() != null) {
									// 停止动画
									ivAnimMove.getAnimation().cancel();
									flAnim.setVisibility(View.GONE);
									ivFailMsg.setVisibility(View.GONE);
								}
								// Both completions are signalled because either the header or the
								// footer may have started this load.
								ptrf.onFooterRefreshComplete();
								ptrf.onHeaderRefreshComplete();
								// getInt throws if "code" is missing or not numeric, which lands
								// in the catch below.
								int code = obj.getInt("code");
								if (code != 1) {
									T.showShort(mContext, "获取数据失败，请重试");
								} else if (code == 1) {
									temp.clear();
									JSONArray arr = obj.getJSONObject(
											"data").getJSONArray("replys");
									for (int i = 0; i < arr.length(); i++) {
										PinglunEntity entity = new PinglunEntity(
												arr.getJSONObject(i));
										temp.add(entity);
									}
									// 处理数据
									if (page == 1) {
										list.clear();
										list.addAll(temp);
										adapter = new PinglunAdapter(mContext,
												list);
										lvContent.setAdapter(adapter);
									} else {
										list.addAll(temp);
										adapter.setData(list);
									}

									// The empty-state text shows only when no replies are held.
									// After this, page advances, e.g. from 1 to 2.
									if (list.size() == 0) {
										tvZanwupinglun.setVisibility(View.VISIBLE);
									} else {
										tvZanwupinglun.setVisibility(View.GONE);
									}
									// 刷新成功，页码+1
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
							// 停止动画
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							// The flag is reset here too, and the retry image becomes visible so a
							// tap can reload the same page.
							isLoading = false;
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
							}
							ivFailMsg.setVisibility(View.VISIBLE);
							T.showShort(mContext, "加载失败，请检查您的网络");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The stored token goes in a "token" header, as in fasong.
					headers.put("token", SPBiz.getToken(mContext));
					return headers;
				}
			};
			mQueue.add(jsonObjReq);
		}

	}

}
