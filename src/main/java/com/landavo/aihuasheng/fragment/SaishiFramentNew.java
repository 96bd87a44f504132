/*
 * Shows a list of competitions. initData starts a loading animation and calls getData, which
 * fetches both groups: available competitions become cards in a list header built by createHeadVP
 * and getRemen, and unavailable ones fill the SaishiAdapter list. Pulling the footer calls
 * getMoreData, which appends later pages of unavailable competitions using the page counter.
 * getData and getMoreData share the isLoading flag, so only one of them runs at a time. The join
 * icon on each header card calls canSai, which posts join or unjoin and, on success, flips
 * entity.is_join and the icon; every request carries the stored token as a header.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.adapter.SaishiAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView.OnFooterRefreshListener;
import com.landavo.aihuasheng.ui.RoundedImageView;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initStatus and setupView must run before addListener and initData, since those use the context,
 * inflater and view fields that the first two set.
 */
public class SaishiFramentNew extends BaseFragment implements OnItemClickListener,OnClickListener{

	// 最新页码
	private int page = 1;
	private Activity context;
	LayoutInflater inflater;
	private ListView lvContent;
	private FrameLayout flAnim;
	private ImageView ivFailMsg, ivAnimMove;
	private OnlyFootRefreshView ptrf;
	/**
	 * Holds only unavailable competitions and backs the adapter; ListView positions are one higher
	 * than indexes here because of the header row.
	 */
	private ArrayList<RemenSaishiEntity> list = new ArrayList<RemenSaishiEntity>();
	/**
	 * Set before a fetch is queued and cleared at the start of its response or error callback; a
	 * call made while it is true only shows a toast.
	 */
	private boolean isLoading=false;
	/**
	 * Available competitions from the latest getData reply; createHeadVP reads this list, so it
	 * must be filled first.
	 */
	private ArrayList<RemenSaishiEntity> temp;
	/**
	 * Unavailable competitions parsed from the latest reply; createHeadVP uses its size to decide
	 * whether to show the history title.
	 */
	private ArrayList<RemenSaishiEntity> templishi;
	SaishiAdapter adapter;
	private int screenW, picW,picH;
	/**
	 * The header currently attached, kept so that a reload can remove it before adding a new one.
	 */
	private View headView;
	
	@Override
	public void initStatus() {
		context = getActivity();
		inflater = LayoutInflater.from(context);
		screenW = PhoneUtil.getScreenWidth(context);
		// Pictures fill the screen width at a ratio of 2.3 to 1; for example, a 1080 px width
		// gives picW 1080 and picH (int)(469.56) = 469.
		picW=(int) (screenW*1f);picH=(int)(screenW*1f/2.3);
				
	}

	@Override
	public void initData() {
		// Shows the loading overlay before the first request; the response and error callbacks
		// cancel the animation and hide the overlay again.
		flAnim.setVisibility(View.VISIBLE);
		ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,R.anim.loading_roll));
		getData(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void addListener(View v) {
		ivFailMsg.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
		
		ptrf.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(OnlyFootRefreshView view) {
				// The footer only ever loads more pages; a full reload happens through getData.
				getMoreData(false);
			}

		});
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.saishi_frament_new,container,false);
	}

	@Override
	public void setupView(View v) {
		flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
		ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
		ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
		ptrf = (OnlyFootRefreshView) v.findViewById(R.id.ptrf);
		lvContent = (ListView) v.findViewById(R.id.lv_saishi_content);
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	// 异步加载赛事列表内容
		private void getData(boolean isDialogShow) {
			// Refuses a second request while one is in flight, so the list and page are not
			// changed by two replies at once.
			if(isLoading){
				T.showShort(context, "正在加载，请稍后在试");
				return;
			}
			isLoading = true;
			String url = "https://app.example/apis/explore/competitions";
					JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
							null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject obj) {
									isLoading = false;
									try {
										// In this callback the fail icon is hidden only when an
										// animation is still attached.
										if (ivAnimMove.getAnimation() != null) {
											ivAnimMove.getAnimation().cancel();
											flAnim.setVisibility(View.GONE);
											ivFailMsg.setVisibility(View.GONE);
										}
										// Both indicators are ended so that the view stops showing
										// progress whichever one started the load.
										ptrf.onFooterRefreshComplete();
										ptrf.onHeaderRefreshComplete();
										int code = obj.getInt("code");
										// Any code other than 1 only shows a toast, leaving list,
										// header and page as they were; a missing key throws and
										// is caught below.
										if(code!=1){
											T.showShort(context, "获取数据失败，请重试");
										}else if(code ==1){
											JSONObject data=obj.getJSONObject("data");
											temp = new ArrayList<RemenSaishiEntity>();
											templishi = new ArrayList<RemenSaishiEntity>();
											JSONArray arr = data.getJSONArray("available_competitions");// 热门赛事
											for (int i = 0; i < arr.length(); i++) {
												RemenSaishiEntity entity = new RemenSaishiEntity(
														arr.getJSONObject(i));
												temp.add(entity);
											}
											JSONArray arr2 = data.getJSONArray("unavailable_competitions");// 历史赛事
											for (int i = 0; i < arr2.length(); i++) {
												RemenSaishiEntity entity = new RemenSaishiEntity(
														arr2.getJSONObject(i));
												templishi.add(entity);
											}
											// The list is replaced rather than appended, so a
											// reload drops any pages that getMoreData added
											// earlier.
											list.clear();
											list.addAll(templishi);
											// Without this, each reload would stack another header
											// above the list.
											if (headView != null) {
												lvContent.removeHeaderView(headView);
											}
											lvContent.addHeaderView(createHeadVP(lvContent));
											// A new adapter is built on each full load so that it
											// holds the fresh list.
											adapter = new SaishiAdapter(
													context, screenW, list);
											lvContent.setAdapter(adapter);
											// This reply is the first page; the footer goes on from the second.
											page = 2;
										}
										
										
									}catch (Exception e) {
										T.showShort(
												context,"获取数据失败，请重试");
										e.printStackTrace();
									}
									
								}


							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									isLoading = false;
									ptrf.onFooterRefreshComplete();
									ptrf.onHeaderRefreshComplete();
									if (ivAnimMove.getAnimation() != null) {
										ivAnimMove.getAnimation().cancel();
										flAnim.setVisibility(View.GONE);
									}
									// The fail icon stays visible; tapping it runs onClick, which
									// retries getData.
									ivFailMsg.setVisibility(View.VISIBLE);
									T.showShort(
											context, "加载失败，请检查您的网络");
								}
							}){
						@Override
					    public Map<String, String> getHeaders() throws AuthFailureError { 
					        HashMap<String, String> headers = new HashMap<String, String>(); 
					        // The token is read from SPBiz each time headers are built, so it uses
					        // whatever token is stored when the request is sent.
					        headers.put("token", SPBiz.getToken(context)); 
					        return headers; 
					    }
					};
					mQueue.add(jsonObjReq);
		}

		// 异步加载赛事列表内容
			private void getMoreData(boolean isDialogShow) {
				if(isLoading){
					T.showShort(context, "正在加载，请稍后在试");
					return;
				}
				isLoading = true;

				// Asks only for unavailable competitions, using the current page value.
				String url = "https://app.example/apis/competitions?available=false&page="+page;
						JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
								null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject obj) {
										isLoading = false;
										try {
											if (ivAnimMove.getAnimation() != null) {
												ivAnimMove.getAnimation().cancel();
												flAnim.setVisibility(View.GONE);
											}
											// Unlike getData, the fail icon is hidden here even
											// when no animation is attached, so a retry that
											// succeeds through the footer clears it.
											ivFailMsg.setVisibility(View.GONE);
											ptrf.onFooterRefreshComplete();
											ptrf.onHeaderRefreshComplete();
											int code = obj.getInt("code");
											if(code!=1){
												T.showLong(context, "获取数据失败，请重试");
											}else if(code ==1){
												JSONObject data=obj.getJSONObject("data");
												// Both fields are reset, so temp is empty after this
												// call even though only templishi is filled.
												temp = new ArrayList<RemenSaishiEntity>();
												templishi = new ArrayList<RemenSaishiEntity>();
												JSONArray arr2 = data.getJSONArray("competitions");// 历史赛事(拉取更多加载后面)
												for (int i = 0; i < arr2.length(); i++) {
													RemenSaishiEntity entity = new RemenSaishiEntity(
															arr2.getJSONObject(i));
													templishi.add(entity);
												}
												// Appended after the existing entries; an empty page
												// adds nothing but still advances page.
												list.addAll(templishi);
												adapter.setData(list);												
												page++;
											}
											
											
										}catch (Exception e) {
											T.showLong(
													context,"获取数据失败，请重试");
											e.printStackTrace();
										}
										
									}


								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										isLoading = false;
										ptrf.onFooterRefreshComplete();
										ptrf.onHeaderRefreshComplete();
										if (ivAnimMove.getAnimation() != null) {
											ivAnimMove.getAnimation().cancel();
											flAnim.setVisibility(View.GONE);
										}
										ivFailMsg.setVisibility(View.VISIBLE);
										T.showLong(context, "加载失败，请检查您的网络");
									}
								}){
							@Override
						    public Map<String, String> getHeaders() throws AuthFailureError { 
						        HashMap<String, String> headers = new HashMap<String, String>(); 
						        headers.put("token", SPBiz.getToken(context)); 
						        return headers; 
						    }
						};
						mQueue.add(jsonObjReq);
			}
			
			/**
			 * Position 0 is the header, so it is ignored; for example, position 3 opens
			 * list.get(2). Rows in the list always pass is_join as "false".
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position != 0){
				RemenSaishiEntity entity = list.get(position-1);
				Intent i = new Intent(getActivity(), SaishiXiangQingActivity.class);
				i.putExtra("uid", entity.uid);
				i.putExtra("is_join", "false");
				startActivity(i);
				}
				
			}
			
			/**
			 * Inflates the header, hides the history title when there are no unavailable
			 * competitions, and inserts one card per available competition at index i, in server
			 * order. On any exception it returns an empty View, so addHeaderView still receives a
			 * view.
			 */
			protected View createHeadVP(ListView lv) {
				try {
					View view =  inflater.inflate(R.layout.item_saishi_remen, lv, false);
					headView = view;
					// A ListView header needs AbsListView.LayoutParams, so these replace the
					// params that came from inflating against lv.
					view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					LinearLayout llRemenContent = (LinearLayout) view.findViewById(R.id.llitem_saishi_remen_content);
					TextView tvTitle = (TextView) view.findViewById(R.id.tv_lishisaishi_title);
					if(templishi.size() == 0){
						tvTitle.setVisibility(View.GONE);
					}	
					for(int i=0;i<temp.size();i++){
						llRemenContent.addView(getRemen(temp.get(i)),i);
					}
					return view;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return new View(context);
			}
			
			public View getRemen(final RemenSaishiEntity entity ) {
				// Inflated without a parent, so the card gets its layout params only from the
				// LinearLayout that getRemen's caller adds it to.
				final View v = inflater.inflate(R.layout.item_saishi, null);
				try {
					ImageView ivBigPic = (ImageView) v.findViewById(R.id.iv_item_saishi_pic);
					RoundedImageView ri = (RoundedImageView) v.findViewById(R.id.ri_item_saishi_touxiang);
					TextView tvName=(TextView) v.findViewById(R.id.tv_item_saishi_name);
					TextView tvZHubanfang=(TextView) v.findViewById(R.id.tv_item_saishi_zhubanfang);
					final ImageView ivCansai=(ImageView) v.findViewById(R.id.iv_item_saishi_cansai);
					TextView tvZan=(TextView) v.findViewById(R.id.tv_item_saishi_zan);
					TextView tvGuankanshu= (TextView) v.findViewById(R.id.tv_item_saishi_guankanshu);
					TextView tvShouCang= (TextView) v.findViewById(R.id.tv_item_saishi_shouji);
					
					if(entity.is_join == "true"){
						ivCansai.setImageResource(R.drawable.saishi_yicansai);
					}else{
						ivCansai.setImageResource(R.drawable.saishi_cansai);
					}
					
					tvName.setText(entity.name);
					tvZan.setText(entity.like_count);
					tvGuankanshu.setText(entity.player_count);
					tvShouCang.setText(entity.pictures_count);
					tvZHubanfang.setText(entity.nick_name);

					// The picture is loaded at the picW by picH size computed in initStatus, with
					// a placeholder shown until it arrives.
					P.loadResizeImage(context, entity.pic_url, ivBigPic, picW, picH, R.drawable.saishi_pic);
					P.loadImage(context, entity.avatar, ri, R.drawable.saishi_zhanweitu);
					
					ivBigPic.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent i = new Intent(getActivity(), SaishiXiangQingActivity.class);
							i.putExtra("uid", entity.uid);
							// Cards pass the entity's own join state, while rows in the list
							// always pass "false".
							i.putExtra("is_join", entity.is_join);
							startActivity(i);
						}					
					});
					// Tapping the avatar opens the creator's user page rather than the
					// competition.
					ri.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent i = new Intent(context,UserActivity.class);
							i.putExtra("uid", entity.creator_uid);
							context.startActivity(i);
						}					
					});
					
					ivCansai.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (entity.is_join == "true") {
								canSai(entity, "unjoin", ivCansai);
							}else if(entity.is_join == "false"){
								canSai(entity, "join", ivCansai);
							}else if(entity.is_join == "null"){
								Intent i=new Intent(context,LoginActivity.class);
								i.putExtra("where", "SaishiFrament");
								startActivity(i);
							}
							
						}
					});
				} catch (Exception e) {
				}
				return v;
			}
			
			/**
			 * Posts the action as a form field with the token header. On code "1" it toggles the
			 * entity's join state and icon, on "402" it asks the user to complete their profile,
			 * and on any other code it shows a generic failure. The entity is changed only on code
			 * "1".
			 */
			public void canSai(final RemenSaishiEntity entity,final String action,final ImageView ivCansai){
				String url="https://app.example/apis/competition/"+entity.uid+"/user";
				StringRequest sr = new StringRequest(Method.POST, url, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// A reply that is not JSON, or that has no code, ends in the catch
							// below through the parse error or a null code.
							String code = com.alibaba.fastjson.JSONObject.parseObject(response).getString("code");
							if (code.equals("1")) {
								// The toggle follows the entity's current state, not the action
								// sent; if is_join is neither "true" nor "false", nothing changes
								// and no toast is shown.
								if (entity.is_join.equals("false")) {
									entity.is_join = "true";
									ivCansai.setImageResource(R.drawable.saishi_yicansai);
									T.showLong(context,
											"参赛成功");
								} else if (entity.is_join.equals("true")) {
									entity.is_join = "false";
									ivCansai.setImageResource(R.drawable.saishi_cansai); 
									T.showLong(context,
											"取消参赛");
								}
							}else if (code.equals("402")) {
								T.showLong(context,
										"请前往个人页面完善信息");
							}else{
								T.showLong(context, "操作失败");
							}	
						} catch (Exception e) {
							e.printStackTrace();
							T.showLong(context, "操作失败，请重试");
						}						
					}					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showLong(context, "操作失败，请检查您的网络");
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// The action is "join" or "unjoin", as chosen by the icon's click handler.
						map.put("action", action);
						return map;
					}
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("token", SPBiz.getToken(context));
						return headers;
					}
				};
				mQueue.add(sr);	
			}
			
			@Override
			public void onClick(View view) {
				// Only the fail icon is handled: it brings back the loading overlay and repeats
				// the full getData load, which is also refused while another load is running.
				switch (view.getId()) {
				case R.id.iv_fragment_fail_msg:
					ivFailMsg.setVisibility(View.GONE);
					flAnim.setVisibility(View.VISIBLE);
					ivAnimMove
							.startAnimation(AnimationUtils.loadAnimation(
									context, R.anim.loading_roll));
					getData(true);
					break;
				}
			}
			
}
