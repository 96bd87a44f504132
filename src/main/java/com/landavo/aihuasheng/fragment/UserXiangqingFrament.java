/*
 * Shows one user's profile header above a paged list of that user's pictures, and lets the viewer
 * follow or unfollow that user. initStatus reads the user id from the host activity's intent.
 * initData starts a loading animation and calls getProfileData, which builds the header with
 * createHeadVP and sets the adapter. Pulling up the footer calls getMoreData, which appends later
 * pages. Both loaders share the isLoading guard and the page counter, and guanzhu posts follow
 * changes and flips is_follow locally when the server accepts.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.adapter.UserInfoAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.InfoPicturesEntity;
import com.landavo.aihuasheng.entity.UserInfoEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserXiangqingFrament extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity context;
	private ListView lvContent;
	private FrameLayout flAnim;
	private ImageView ivAnimMove;
	private ImageView ivFailMsg;
	/**
	 * Id of the profile being shown, used in every URL; createHeadVP calls uid.equals on it, so it
	 * must be non-null by then.
	 */
	private String uid;
	private int ScreenWith;
	/**
	 * Shared by getProfileData and getMoreData: set before a request is queued and cleared in both
	 * its success and error callbacks, so a second load while one is in flight only shows a toast.
	 */
	private boolean isLoading = false;
	private OnlyFootRefreshView ptrf;
	LayoutInflater inflater;
	private View headView;
	private ImageView ivGuanzhu;
	private TextView popuGuanzhu;
	private TextView tvSixin;
	private UserInfoEntity entity;
	private PopupWindow popupWindow;
	/**
	 * Next page to request, starting at 1 and advanced only after a successful load. For example,
	 * the first profile load runs with page 1 and leaves page at 2, so the first footer refresh
	 * asks for ?page=2.
	 */
	private int page = 1;
	/**
	 * Holds only the newest batch, while list accumulates every picture the adapter shows.
	 */
	private ArrayList<InfoPicturesEntity> temp = new ArrayList<InfoPicturesEntity>();
	private ArrayList<InfoPicturesEntity> list = new ArrayList<InfoPicturesEntity>();

	private UserInfoAdapter adapter;

	@Override
	public void initStatus() {
		context = getActivity();
		uid = context.getIntent().getStringExtra("uid");
		inflater = LayoutInflater.from(context);
		ScreenWith = PhoneUtil.getScreenWidth(context);
	}

	@Override
	public void initData() {
		// Item clicks map into list through onItemClick, which offsets by one for the header row.
		lvContent.setOnItemClickListener(this);
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_roll));
		getProfileData(true);

	}

	@Override
	public void addListener(View v) {
		// Tapping the failure image retries the profile load through onClick.
		ivFailMsg.setOnClickListener(this);
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				getMoreData(true);
			}
		});
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_user_xiangqing_frament,
				container, false);
	}

	@Override
	public void setupView(View v) {
		// 加载动画
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		// 加载失败信息
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		ptrf = (OnlyFootRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_user_content);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * 第一次加载数据
	 */
	private void getProfileData(boolean isDialogShow) {
		// Rejects the call while any load, profile or page, is still running.
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试");
			return;
		}
		isLoading = true;
		String url = "https://pictures.example/apis/user/" + uid + "/profile/with/pictures";
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						isLoading = false;
						try {
							// The animation is only cancelled if one is running; otherwise the
							// overlay visibility is left as it is.
							if (ivAnimMove.getAnimation() != null) {
								ivAnimMove.getAnimation().cancel();
								flAnim.setVisibility(View.GONE);
								ivFailMsg.setVisibility(View.GONE);
							}
							// Both refresh states are ended so the footer indicator stops
							// whichever way this load was started.
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							int code = response.getInt("code");
							// Any code other than 1 keeps the current list and page unchanged.
							if (code != 1) {
								T.showShort(context, "获取数据失败，请重试");
								return;
							} else if (code == 1) {
								JSONObject data = response.getJSONObject("data");
								entity = new UserInfoEntity(data);
								temp.clear();
								// After this assignment, temp and entity.pictures are the same
								// list, so the temp.clear() at the top of getMoreData also empties
								// entity.pictures.
								temp = entity.pictures;
								// On the first page the list is rebuilt from scratch and any
								// earlier header is removed first, so a repeated profile load does
								// not stack a second header. addHeaderView runs before setAdapter,
								// which ListView required before Android 4.4.
								if (page == 1) {
									list.clear();
									list.addAll(temp);
									if (headView != null) {
										lvContent.removeHeaderView(headView);
									}
									adapter = new UserInfoAdapter(context,
											ScreenWith, list, mQueue);
									lvContent
											.addHeaderView(createHeadVP(lvContent));
									lvContent.setAdapter(adapter);
								} else {
									list.addAll(temp);
									adapter.setData(list);
								}
								page++;
							}
						} catch (JSONException e) {
							// A missing or mistyped key lands here; isLoading is already cleared,
							// so a new load can start.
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
						if (ivAnimMove.getAnimation() != null) {
							ivAnimMove.getAnimation().cancel();
							flAnim.setVisibility(View.GONE);
						}
						// Unlike getMoreData's error path, this shows the failure image so the
						// user can tap to retry.
						ivFailMsg.setVisibility(View.VISIBLE);
						T.showShort(context, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> head = new HashMap<String, String>();
				// Every request sends the stored token as a "token" header.
				head.put("token", SPBiz.getToken(context));
				return head;
			}
		};

		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * 加载更多数据
	 */
	private void getMoreData(boolean isDialogShow) {
		// temp is emptied before the busy check, so even a rejected call clears it.
		temp.clear();
		if (isLoading) {
			T.showShort(context, "正在加载，请稍后在试");
			return;
		}
		// Until the profile has loaded there is no list to add to: load the profile first.
		if (adapter == null) {
			// This starts a profile load instead, which fills page 1 and creates the adapter.
			getProfileData(true);
			return;
		}
		isLoading = true;
		// Asks for the page the counter currently holds. On success the counter advances; on error
		// it stays the same, so the next footer pull retries that page.
		String url = "https://pictures.example/apis/user/" + uid + "/pictures?page=" + page;
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						isLoading = false;
						try {
							ptrf.onFooterRefreshComplete();
							ptrf.onHeaderRefreshComplete();
							int code = response.getInt("code");
							if (code != 1) {
								T.showShort(context, "获取数据失败，请重试");
								return;
							} else if (code == 1) {
								JSONObject data = response.getJSONObject("data");
								JSONArray pictures = data
										.getJSONArray("pictures");
								// Each picture object is parsed into temp and then appended to
								// list as one batch.
								for (int i = 0; i < pictures.length(); i++) {
									InfoPicturesEntity entity = new InfoPicturesEntity(
											pictures.getJSONObject(i));
									temp.add(entity);
								}
								list.addAll(temp);
								adapter.setData(list);
								page++;
							}
						} catch (JSONException e) {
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
				HashMap<String, String> head = new HashMap<String, String>();
				head.put("token", SPBiz.getToken(context));

				return head;
			}
		};

		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * Builds the profile header from entity, which must already be set by getProfileData. If
	 * anything fails, it shows a toast and returns an empty View, so addHeaderView still gets a
	 * view. headView is kept so the next first-page load can remove it.
	 */
	protected View createHeadVP(ListView listView) {
		View view;
		try {
			view = inflater.inflate(R.layout.item_user_heard, listView,
					false);
			headView = view;
			headView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			ImageView riTouxiang = (ImageView) headView
					.findViewById(R.id.ri_item_user_touxiang);
			TextView tvName = (TextView) headView
					.findViewById(R.id.tv_item_user_name);
			TextView tvQianming = (TextView) headView
					.findViewById(R.id.tv_item_user_qianming);
			TextView tvzan = (TextView) headView
					.findViewById(R.id.tv_item_user_zan);
			ivGuanzhu = (ImageView) headView
					.findViewById(R.id.iv_user_heard_guanzhu);
			TextView tvzuopinshu = (TextView) headView
					.findViewById(R.id.tv_item_user_zuopinshu);
			TextView tvGuanzhushu = (TextView) headView
					.findViewById(R.id.tv_item_user_guanzhu);
			TextView tvFensi = (TextView) headView
					.findViewById(R.id.tv_item_user_fensi);

			tvName.setText(entity.nick_name);
			tvQianming.setText(entity.introduction);
			tvzan.setText(entity.like_count);
			tvzuopinshu.setText(entity.pictures_count);
			tvGuanzhushu.setText(entity.following_count);
			tvFensi.setText(entity.follower_count);
			// On the viewer's own profile the follow button is hidden.
			if (uid.equals(SPBiz.getUid(context))) {
				ivGuanzhu.setVisibility(View.GONE);
			}

			P.loadImage(context, entity.avatar, riTouxiang,
					R.drawable.user_touxiang_zhanweitu);
			// is_follow is a string. "true" shows the unfollow image, and any other value shows
			// the follow image.
			if (entity.is_follow.equals("true")) {
				ivGuanzhu.setImageResource(R.drawable.user_quxiaoguanzhu);
			} else {
				ivGuanzhu.setImageResource(R.drawable.user_u_guanzhu);
			}
			ivGuanzhu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// "false" sends a follow request, "true" sends an unfollow request, and "null"
					// opens LoginActivity with where=UserActivity instead of calling the server.
					if (entity.is_follow.equals("false")) {
						guanzhu("follow");
					} else if (entity.is_follow.equals("null")) {
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("where", "UserActivity");
						context.startActivity(i);
					} else if (entity.is_follow.equals("true")) {
						guanzhu("unfollow");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(context, "获取数据失败，请重试");
			view = new View(context);
		}
		return view;
	}

	private void initPopWindow(View v, final UserInfoEntity userEntity) {
		View popView = inflater.inflate(R.layout.pop_user_gengduo, null);
		popuGuanzhu = (TextView) popView
				.findViewById(R.id.tv_popu_user_guanzhu);
		tvSixin = (TextView) popView.findViewById(R.id.tv_popu_user_sixin);
		// Any value other than "false", including "null", labels the item as unfollow.
		if (userEntity.is_follow.equals("false")) {
			popuGuanzhu.setText("关注");
		} else {
			popuGuanzhu.setText("取消关注");
		}
		popuGuanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (userEntity.is_follow.equals("false")) {
					guanzhu("follow");
				} else if (userEntity.is_follow.equals("null")) {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("where", "UserActivity");
					context.startActivity(i);
				} else if (userEntity.is_follow.equals("true")) {
					guanzhu("unfollow");
				}
				// The popup is dismissed whichever branch ran.
				popupWindow.dismiss();
			}
		});

		tvSixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				popupWindow.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popView.setLayoutParams(params);
		popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popView);

		// A background plus focusable and outside-touchable lets a tap outside the popup dismiss
		// it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popView.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWindow.showAsDropDown(v);
	}

	/**
	 * 关注或取消关注用户
	 */
	private void guanzhu(final String typeGuanzhu) {
		// Posts to the profile owner's follow URL, with the action carried as a form parameter by
		// getParams.
		String url = "https://pictures.example/apis/user/follow/" + entity.uid;
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
									.parseObject(s);
							String code = jsonObject.getString("code");
							// On code "1", is_follow is toggled from its current local value
							// rather than from typeGuanzhu, and only the header button's image is
							// updated.
							if (code.equals("1")) {
								if (entity.is_follow.equals("false")) {
									entity.is_follow = "true";
									ivGuanzhu.setImageResource(R.drawable.user_quxiaoguanzhu);
									T.showShort(context, "已关注");
								} else {
									entity.is_follow = "false";
									ivGuanzhu
											.setImageResource(R.drawable.user_u_guanzhu);
									T.showShort(context, "取消关注");
								}

							} else {
								T.showShort(context, "关注失败");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						T.showShort(context, "评论失败，请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", typeGuanzhu);
				return map;
			};

			// 添加head
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> head = new HashMap<String, String>();
				head.put("token", SPBiz.getToken(context));
				return head;
			};
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: hides the failure image, restarts the loading animation and reloads the profile.
		// page is still 1 if no earlier load succeeded, so the list is built fresh.
		case R.id.iv_fragment_fail_msg:
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.loading_roll));
			getProfileData(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row, so position n maps to list index n - 1.
		if (position != 0) {
			InfoPicturesEntity enti = list.get(position - 1);
			Intent i = new Intent(context, PicXiangqingActivity.class);
			// The picture's uid field is passed to PicXiangqingActivity under the "uid" extra.
			i.putExtra("uid", enti.uid);
			startActivity(i);
		}
	}
}
