/*
 * Shows one picture post: a list of its pictures under a title header, a grid footer of picture
 * replies, and buttons for like, dislike, collect, comment, share and back. getData fetches the
 * post and the first page of replies, builds the list adapter, header and footer, then advances
 * page. Each foot refresh calls getTupingGengduo, which appends the next reply page to
 * entityPictureReplysG, the list the footer grid adapter shows. The like, dislike and collect
 * buttons post an action through makeHTTPrequest, and on success the first Handler flips the
 * entity's flag, icon and count locally. showTishi saves a picture to the gallery on a worker
 * thread and reports back through handler2, which opens HuaHuaActivity with the saved image.
 */
package com.landavo.aihuasheng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.PicXQAdapter;
import com.landavo.aihuasheng.adapter.TuPingAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.DialogBiz;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.PicXQ2Entity;
import com.landavo.aihuasheng.entity.PicXQEntity;
import com.landavo.aihuasheng.entity.PictureReplysEntity;
import com.landavo.aihuasheng.entity.ShareBean;
import com.landavo.aihuasheng.ui.MyGridView;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.util.HttpTools;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.SdcardUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicXiangqingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Stays null until the first successful getData; onClick ignores the post's buttons while it
	 * is null.
	 */
	private PicXQEntity entity;
	private PicXQAdapter adapter;
	private String uid;
	private TuPingAdapter tupingAdapter;
	LayoutInflater inflater;
	private int screenWidth;
	private MyGridView gvTuping;
	private DialogBiz biz;
	private String type;
	private TextView tv_Zan;
	private TextView tv_Cai;
	private TextView tv_Shoucang;
	private View footerView;
	private View headerView;
	/**
	 * Receives what 1, 2 or 3 after a successful like, dislike or collect request and toggles that
	 * state on screen.
	 */
	Handler handler;
	private Handler handler2;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Written on the save thread in showTishi and read by handler2 case 2 only after the message 2
	 * that follows the write.
	 */
	private String uriFileName;
	private FrameLayout flAnim;
	private ImageView ivAnimMove;
	private ImageView ivFailMsg;
	private ListView lvContent;
	private TextView tvPinglun;
	private TextView tvFengxiang;
	private TextView tvFanhui;
	private RelativeLayout rlTitle;
	private OnlyFootRefreshView ptrf;
	private boolean scrollFlag = false;// 标记是否滑动
	private int  lastVisibleItemPosition = 0;//标记上次滑动位置
	/**
	 * Next reply page to request; while it is 1, a successful getData rebuilds the header, footer
	 * and grid data instead of keeping them.
	 */
	private int page = 1;
	/**
	 * Scratch list holding only the replies from the latest response; it is cleared before each
	 * parse.
	 */
	private ArrayList<PictureReplysEntity> entityPictureReplys = new ArrayList<>();
	/**
	 * Accumulated replies shown by the footer grid; tupingAdapter is built around this same list.
	 */
	private ArrayList<PictureReplysEntity> entityPictureReplysG = new ArrayList<>();// 大Tuping
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects flAnim and ivAnimMove to be bound by the time super.onCreate returns, since the
		// loading animation starts here.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loading_roll));// 开始动画
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Fetches the post plus its first replies; the same URL is used for the first load, the
		// retry button and onRestart.
		String url = "https://picshare.example/apis/pictures/" + uid;
		L.i("TAG", url);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,

		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {

				try {
					// getInt throws if "code" is missing, which lands in the catch below and shows
					// the failure toast.
					int code = obj.getInt("code");
					// 获取数据成功以后清除动画，隐藏控件。
					if (ivAnimMove.getAnimation() != null) {
						// Cancelling only when an animation is attached leaves the views unchanged
						// if the loading state was already cleared.
						ivAnimMove.getAnimation().cancel();
						flAnim.setVisibility(View.GONE);
						ivFailMsg.setVisibility(View.GONE);
					}
					// code不为1的时候，提示失败
					if (code != 1) {
						T.showShort(mContext, "获取数据失败，请重试");
					} else if (code == 1) {// 请求成功
						// 解析数据，创建adapter
						JSONObject o = obj.getJSONObject("data");
						JSONObject pictures = o.getJSONObject("pictures");
						JSONArray replys = o.getJSONArray("picture_replys");
						// The entity gets the pictures object and a share link built from uid.
						entity = new PicXQEntity(pictures, "http://picshare.example/pictures/" + uid);
							// Cleared before parsing so a reload does not add the same replies
							// twice.
							entityPictureReplys.clear();
							for (int i = 0; i < replys.length(); i++) {
								entityPictureReplys.add(new PictureReplysEntity(replys.getJSONObject(i)));

							}

						adapter = new PicXQAdapter(mContext,
								PhoneUtil.getScreenWidth(mContext),
								entity.pictures);

						tv_Zan.setText(entity.like_count);
						tv_Cai.setText(entity.dislike_count);
						tv_Shoucang.setText(entity.collect_count);

						// The flags are strings; only "true" switches to the filled icon, and
						// "false" or "null" keep the layout's default.
						if (entity.is_like.equals("true")) {
							Drawable zan = getResources().getDrawable(
									R.drawable.zan_hou);
							drawableChange(zan, tv_Zan);
						}
						if (entity.is_dislike.equals("true")) {
							Drawable cai = getResources().getDrawable(
									R.drawable.cai_hou);
							drawableChange(cai, tv_Cai);
						}
						if (entity.is_collect.equals("true")) {
							Drawable shoucang = getResources().getDrawable(
									R.drawable.shoucang_hou);
							drawableChange(shoucang, tv_Shoucang);
						}
						// On the first page the grid data is replaced, and any old header and
						// footer are removed so repeated reloads do not stack them.
						if (page == 1) {
							entityPictureReplysG.clear();
							entityPictureReplysG.addAll(entityPictureReplys);
							// 为listView添加头和尾
							if (footerView != null) {
								lvContent.removeFooterView(footerView);
							}
							if (headerView != null) {
								lvContent.removeHeaderView(headerView);
							}
							// Header and footer are added before setAdapter, which older Android
							// versions require.
							lvContent.addHeaderView(createHeadVP(lvContent));
							lvContent.addFooterView(createFooterVP(lvContent));
							lvContent.setAdapter(adapter);
						}
						// After the first load page becomes 2, so the first foot refresh asks for
						// page 2.
						page++;
					}
				} catch (Exception e) {
					T.showShort(mContext, "获取数据失败，请重试");
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(mContext, "加载失败，请检查您的网络");
				// 加载失败隐藏动画，显示重新加载界面图片
				if (ivAnimMove.getAnimation() != null) {
					ivAnimMove.getAnimation().cancel();
					flAnim.setVisibility(View.GONE);
				}
				// The retry image is shown even if no animation was running; tapping it calls
				// getData again through onClick.
				ivFailMsg.setVisibility(View.VISIBLE);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// Each request reads the token from SPBiz at send time.
				headers.put("token",SPBiz.getToken(mContext));
				return headers;
			}

		};
		// 把JsonObjectRequest加到队列中去
		mQueue.add(jsonObjReq);
	}

	private boolean isLoading = false;// 标记是否正在加载
	/**
	 * 获取图评更多
	 */
	private void getTupingGengduo() {
		// isLoading stops a second foot refresh from sending an overlapping request for the same
		// page.
		if (isLoading) {
			T.showShort(mContext, "正在加载，请稍后在试");
		} else {
			isLoading = true;
			// For uid "42" and page 2 this asks for .../pictures/42/replys?type=picture&page=2.
			String url = "https://picshare.example/apis/pictures/" + uid + "/replys?type=picture&page=" + page;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							// Reset before parsing, so a bad response does not block later loads.
							isLoading = false;
							try {
								entityPictureReplys.clear();
								// Both refresh indicators are ended whatever the response code is,
								// so the foot spinner never stays on.
								ptrf.onFooterRefreshComplete();// 完成footerview的加载
								ptrf.onHeaderRefreshComplete();// 完成headerview的加载
								int code = obj.getInt("code");
								// code不为1的时候，提示失败
								if (code != 1) {
									T.showShort(mContext, "获取数据失败，请重试");
								} else if (code == 1) {// 请求成功
									// 解析数据，追加到图评列表
									JSONObject o = obj.getJSONObject("data");
									JSONArray arr = o.getJSONArray("replys");
									for (int i = 0; i < arr.length(); i++) {
										entityPictureReplys.add(new PictureReplysEntity(arr.getJSONObject(i)));
									}
									// Appends the new page to the shown list; page only advances
									// on success, so a failed page is asked for again next time.
									entityPictureReplysG.addAll(entityPictureReplys);
									tupingAdapter.setData(entityPictureReplysG);
									page++;
								}
							} catch (Exception e) {
								T.showShort(mContext, "获取数据失败，请重试");
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// The error path also clears isLoading and ends the refresh, so the
							// user can pull again.
							isLoading = false;
							ptrf.onFooterRefreshComplete();// 完成footerview的加载
							ptrf.onHeaderRefreshComplete();// 完成headerview的加载
							T.showShort(mContext, "加载失败，请检查您的网络");
						}
					}

					) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<>();
					headers.put("token",SPBiz.getToken(mContext));

					return headers;
				}

			};

			// 把JsonObjectRequest加到队列中去
			mQueue.add(jsonObjReq);
		}
	}

	/**
	 * 创建尾部
	 * 
	 * @return
	 */
	protected View createFooterVP(ListView lv) {
		View view;
		try {
			// Inflated with the list as parent but not attached; addFooterView attaches it.
			view = inflater.inflate(R.layout.item_pic_xiangqing_tuping, lv, false);
			// Kept so the next first-page load in getData can remove this footer before adding a
			// new one.
			footerView = view;
			// 设置LayoutParams参数
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			gvTuping = (MyGridView) view.findViewById(R.id.gv_pic_xiangqing_tuping_content);
			// The adapter wraps entityPictureReplysG itself, so later appends appear once setData
			// is called.
			tupingAdapter = new TuPingAdapter(mContext, screenWidth,entityPictureReplysG);
			gvTuping.setAdapter(tupingAdapter);
			gvTuping.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Grid index equals list index, so position points straight at the clicked
					// reply's info in arr.
					ArrayList<String> arr = new ArrayList<>();
					for (int i = 0; i < entityPictureReplysG.size(); i++) {
						arr.add(entityPictureReplysG.get(i).info);
					}
					Intent i = new Intent(PicXiangqingActivity.this, ImageActivity.class);
					i.putExtra("position", position);
					i.putExtra("picArr", arr);
					i.putExtra("where", "");
					// This path passes an empty "where" and the literal string "null" as uid,
					// unlike the picture list's onItemClick.
					i.putExtra("uid", "null");
					startActivity(i);
					overridePendingTransition(R.anim.article_pic_animation_in,0);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to an empty View so addFooterView still gets a view when inflating fails.
			view = new View(mContext);
		}
		return view;
	}

	private void drawableChange(Drawable db, TextView tv) {
		// setCompoundDrawables draws using the drawable's bounds, so without setBounds the icon
		// would have zero size.
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		tv.setCompoundDrawables(db, null, null, null);
	}

	@Override
	public void onClick(View v) {
		// The work's own buttons need its details, which arrive with the first load.
		if (entity == null && v != ivFailMsg && v != tvFanhui) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_fragment_fail_msg:
			// Retry repeats onCreate's steps: hide the failure image, show the animation, then
			// fetch again.
			ivFailMsg.setVisibility(View.GONE);
			flAnim.setVisibility(View.VISIBLE);
			ivAnimMove.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.loading_roll));// 开始动画
			getData();
			break;
		case R.id.tv_xiangqing_fanhui:
			finish();
			break;

		case R.id.tv_xiangqing_shoucang:
			// A "null" flag sends the user to log in instead of posting the action.
			if(entity.is_collect.equals("null")){
				loginnull();
			}else{
			// type must be set before makeHTTPrequest, which builds its URL from this field; what
			// 3 matches the handler's collect case.
			type = "collect";
			if (entity.is_collect.equals("false")) {
				// "false" posts collect; any other value, such as "true", posts uncollect.
				makeHTTPrequest(3,"collect");
			} else {
				makeHTTPrequest(3,"uncollect");
			}
			}
			break;
		case R.id.tv_xiangqing_cai:
			if(entity.is_dislike.equals("null")){
				loginnull();
			}else{
			type = "dislike";
			if (entity.is_dislike.equals("false")) {
				makeHTTPrequest(2,"dislike");
			} else {
				makeHTTPrequest(2,"undislike");
			}
			}
			break;
		case R.id.tv_xiangqing_zan:
			if(entity.is_like.equals("null")){
				loginnull();
			}else{
			type = "like";
			if (entity.is_like.equals("false")) {
				makeHTTPrequest(1,"like");
			} else {
				makeHTTPrequest(1,"unlike");
			}
			}
			break;
		case R.id.tv_xiangqing_pinglun:
			Intent pinglun = new Intent(this, PinglunActivity.class);
			pinglun.putExtra("uid", entity.uid);
			startActivity(pinglun);
			break;
		case R.id.tv_xiangqing_fengxiang:
			// Share content is built from the loaded entity.
			biz.showShare(ShareBean.getInstance(entity), new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, final Throwable t) {
					// onError and onCancel post through handler so their toasts run on the thread
					// that owns handler; onComplete shows its toast directly.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(mContext, "分享失败");
							L.e("TAG", t.getMessage());
						}
					});
				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					T.showShort(mContext, "分享成功");
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(mContext, "分享取消");
						}
					});
				}
			});
			break;
		}
	}

	public void loginnull() {
		// The "where" extra names this activity for the login screen.
		Intent i = new Intent(mContext, LoginActivity.class);
		i.putExtra("where", "PicXiangqingActivity");
		startActivity(i);
	}
	
	/**
	 * 赞、踩、收藏
	 * @param what
	 * @param action
	 */
	public void makeHTTPrequest(final int what, final String action) {

		// The path uses the type field while the body carries action; type "like", uid "42" and
		// action "unlike" post to .../pictures/like/42 with action=unlike.
		String url = "https://picshare.example/apis/pictures/" +type+ "/" + uid;

		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSONObject.parseObject(response);
							// code is compared as the string "1"; any other code, or a parse
							// failure, shows a failure toast and leaves the local state unchanged.
							if (o.getString("code").equals("1")) {
								// On success the on-screen state is flipped through handler by
								// what rather than by reloading the post.
								sendMSG(handler, what, 0, 0, type);
								T.showShort(mContext, "操作成功");
							} else {
								T.showShort(mContext, "操作失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(mContext, "操作失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showShort(mContext, "操作失败，请检查您的网络");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// action goes in the POST form body.
				map.put("action", action);
				return map;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("token",SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(sr);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pic_xiangqing);
	}

	@Override
	protected void initStatus() {
		// uid comes from the launching intent and is part of every URL this screen requests.
		uid = getIntent().getStringExtra("uid");
		screenWidth = PhoneUtil.getScreenWidth(mContext);
		inflater = LayoutInflater.from(mContext);
		biz = new DialogBiz(mContext, handler, mQueue);
		//第一个handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 赞
					// The toggle follows the local flag: is_like "true" with like_count "12"
					// becomes "false" and "11" with the plain icon.
					if (entity.is_like.equals("true")) {
						entity.is_like = "false";
						Drawable zan = getResources().getDrawable(
								R.drawable.zan);
						drawableChange(zan, tv_Zan);
						// The count must be a decimal integer string, or parseInt throws inside
						// the handler.
						entity.like_count = ((Integer.parseInt(entity.like_count) - 1) + "");
						tv_Zan.setText(entity.like_count);
					} else {
						entity.is_like = "true";
						Drawable zan = getResources().getDrawable(
								R.drawable.zan_hou);
						drawableChange(zan, tv_Zan);
						entity.like_count = ((Integer.parseInt(entity.like_count) + 1) + "");
						tv_Zan.setText(entity.like_count);
					}
					break;

				case 2:// 踩
					if (entity.is_dislike.equals("true")) {
						entity.is_dislike = "false";
						Drawable cai = getResources().getDrawable(
								R.drawable.cai);
						drawableChange(cai, tv_Cai);
						entity.dislike_count = ((Integer.parseInt(entity.dislike_count) - 1) + "");
						tv_Cai.setText(entity.dislike_count);
					} else {
						entity.is_dislike = "true";
						Drawable cai = getResources().getDrawable(
								R.drawable.cai_hou);
						drawableChange(cai, tv_Cai);
						entity.dislike_count = ((Integer.parseInt(entity.dislike_count) + 1) + "");
						tv_Cai.setText(entity.dislike_count);
					}
					break;

				case 3://收藏
					if (entity.is_collect.equals("true")) {
						// Un-collecting restores the xiangqing_shoucang icon and not a plain
						// variant of shoucang.
						Drawable shoucang = getResources().getDrawable(
								R.drawable.xiangqing_shoucang);
						drawableChange(shoucang, tv_Shoucang);
						entity.is_collect = "false";
						entity.collect_count = ((Integer.parseInt(entity.collect_count) - 1) + "");
						tv_Shoucang.setText(entity.collect_count);
					} else {
						entity.is_collect = "true";
						Drawable shoucang = getResources().getDrawable(
								R.drawable.shoucang_hou);
						drawableChange(shoucang, tv_Shoucang);
						entity.collect_count = ((Integer.parseInt(entity.collect_count) + 1) + "");
						tv_Shoucang.setText(entity.collect_count);
					}
					break;
				}
			}
		};
		handler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					// At SDK 18 or lower, a media-mounted broadcast over external storage triggers
					// the rescan; newer versions scan the DCIM directory.
					if (Build.VERSION.SDK_INT <= 18) {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
					} else {
						MediaScannerConnection.scanFile(mContext, new String[] { Environment
								.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM)
								.getPath() }, null, null);
					}
					// uriFileName is the content URI string returned by insertImage on the save
					// thread.
					Uri mUri = Uri.parse(uriFileName);
					Intent i = new Intent(mContext,
							HuaHuaActivity.class);
					i.setData(mUri);
					i.putExtra("uid", uid);
					startActivity(i);
					break;
					
				case 3:
					// Message 3 is sent when no SD card is available at save time.
					T.showShort(mContext, "请先插入sd卡");
					break;
					
				case 4:
					// Message 4 covers both a null insertImage result and any exception during
					// download or save.
					T.showShort(mContext, "图片加载失败");
					break;
				}
			};
		};
		
	}
	
	@Override
	protected void onRestart() {
		// Resetting page to 1 before getData makes the reload rebuild the header, footer and grid
		// data instead of appending.
		page = 1;
		getData();
		super.onRestart();
	}
	@Override
	protected void setupView() {
		// Binds every view that onCreate, getData and the listeners use.
		ptrf = (OnlyFootRefreshView) findViewById(R.id.ptrf);
		lvContent = (ListView) findViewById(R.id.lv_guanzhu_content);
		tvPinglun = (TextView) findViewById(R.id.tv_xiangqing_pinglun);
		tvFengxiang = (TextView) findViewById(R.id.tv_xiangqing_fengxiang);
		tvFanhui = (TextView) findViewById(R.id.tv_xiangqing_fanhui);
		flAnim = (FrameLayout) findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) findViewById(R.id.iv_fragment_anim_move);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_xiangqing_title);
		tv_Zan = (TextView) findViewById(R.id.tv_xiangqing_zan);
		tv_Cai = (TextView) findViewById(R.id.tv_xiangqing_cai);
		tv_Shoucang = (TextView) findViewById(R.id.tv_xiangqing_shoucang);

	}

	@Override
	protected void addListener() {
		// Taps on list rows go to onItemClick, and the buttons go to onClick.
		lvContent.setOnItemClickListener(this);
		tvFanhui.setOnClickListener(this);
		tvFengxiang.setOnClickListener(this);
		ivFailMsg.setOnClickListener(this);
		tv_Zan.setOnClickListener(this);
		tv_Cai.setOnClickListener(this);
		tv_Shoucang.setOnClickListener(this);
		tvPinglun.setOnClickListener(this);
		// Each foot refresh loads the next reply page.
		ptrf.setOnFooterRefreshListener(new OnlyFootRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				getTupingGengduo();
			}
		});
		// ptrf and lvContent get the same swipe logic and share the x1..y2 fields; a vertical move
		// over 50 pixels shows or hides the title bar.
		ptrf.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//当按下的时候
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//记录按下时候的坐标
					x1 = event.getX();
					y1 = event.getY();
				}
				//当松开的时候
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//记录松开时候的坐标
					x2 = event.getX();
					y2 = event.getY();
					//向上滑动超过50的时候，就显示title
					if (y1 - y2 > 50) {
						rlTitle.setVisibility(View.VISIBLE);
					} 
					//向下滑动超过50的时候，就隐藏title
					else if (y2 - y1 > 50) {
						rlTitle.setVisibility(View.GONE);
					} 
					else if (x1 - x2 > 50) {
					}
				}
				// Returning false leaves the event to the view, so scrolling, refresh and clicks
				// keep working.
				return false;
			}
		});
		lvContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//当按下的时候
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//记录按下时候的坐标
					x1 = event.getX();
					y1 = event.getY();
				}
				//当松开的时候
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//记录松开时候的坐标
					x2 = event.getX();
					y2 = event.getY();
					//向上滑动超过50的时候，就显示title
					if (y1 - y2 > 50) {
						rlTitle.setVisibility(View.VISIBLE);
					} 
					//向下滑动超过50的时候，就隐藏title
					else if (y2 - y1 > 50) {
						rlTitle.setVisibility(View.GONE);
					} 
					else if (x1 - x2 > 50) {
					}
				}
				// Like the ptrf listener, false keeps list scrolling and item clicks working.
				return false;
			}
		});
	}
	
	//记录按下、松开的坐标
	float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Position 0 is the title header, so pictures start at 1; position 3 opens picture index
		// 2.
		if (position != 0) {
			int weizhi = position - 1;
			ArrayList<PicXQ2Entity> arrpic = entity.pictures;
			ArrayList<String> arr = new ArrayList<>();
			for (int i = 0; i < arrpic.size(); i++) {
				arr.add(arrpic.get(i).pic_url);
			}
			Intent i = new Intent(this, ImageActivity.class);
			i.putExtra("position", weizhi);
			i.putExtra("picArr", arr);
			// The picture list opens ImageActivity with where "tuping" and the real uid.
			i.putExtra("where", "tuping");
			i.putExtra("uid", uid);
			startActivity(i);
			overridePendingTransition(R.anim.article_pic_animation_in,0);
		}

	}

	/**
	 * 创建图评头
	 * 
	 * @return
	 */
	protected View createHeadVP(ListView lv) {
		View view;
		try {
			// The header shows only the post title.
			view = inflater.inflate(R.layout.item_pic_xiangqing_titile, lv, false);
			headerView = view;
			// 设置LayoutParams参数
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			TextView tv = (TextView) view.findViewById(R.id.item_pic_xq_title_biaoti);
			// entity must already be set; getData calls this only after building it.
			tv.setText(entity.title);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to an empty View so addHeaderView still gets a view when inflating fails.
			view = new View(mContext);
		}
		return view;
	}

	public void showTishi(final String url) {
		// Asks for confirmation before saving the picture at url to the gallery.
		final Dialog dialog = new Dialog(mContext,R.style.RH_Dialog);
		RelativeLayout  layout = (RelativeLayout) inflater.inflate(R.layout.dialog_queren_bianjitupian, null);
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		Button btQuren = (Button) layout.findViewById(R.id.bt_dialog_xiugai_queren);
		Button btQquxiao = (Button) layout.findViewById(R.id.bt_dialog_xiugai_quxiao);
		btQquxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btQuren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendMSG(handler2, 1, 0, 0, null);
				// Download and insert run off the main thread; the outcome returns to handler2 as
				// message 2, 3 or 4.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
							try {
								Bitmap bm = HttpTools.downBitmapByHttp(url);
								// The name keeps the slash: ".../p/abc.jpg" gives "/abc.jpg".
								String filename = url.substring(url.lastIndexOf("/"));
								if (SdcardUtil.isSDCardAvailable()) {
									uriFileName = MediaStore.Images.Media.insertImage(getContentResolver(), 
											bm, filename, "");
									// insertImage returns null when it cannot store the image,
									// which becomes message 4.
									sendMSG(handler2, uriFileName == null ? 4 : 2, 0, 0, null);
								} else {
									sendMSG(handler2, 3, 0, 0, null);
								}
							} catch (Exception e) {
								sendMSG(handler2, 4, 0, 0, null);
							}
					}
				}).start();
				// The dialog closes at once while the save continues on its thread.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
