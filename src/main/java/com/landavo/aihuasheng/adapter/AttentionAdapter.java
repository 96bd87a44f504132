/*
 * Feeds a ListView with a mixed activity stream of AttentionEntity rows, each drawn by one of five
 * layouts chosen by the entity's type field: uploaded picture sets, text replies, picture replies,
 * liked pictures and followed users. getView inflates or recycles a row, binds texts and images,
 * and attaches click handlers that either open another activity or call one of three Volley
 * request builders. Those builders, makeHTTPrequest, pinglundianzan and guanzhu, each POST an
 * action form field with a token header and, on a response code of "1", change the shared entity
 * and the clicked TextView in place, so a later rebind of that row shows the new state. Picture
 * sizes are computed once from screenW in the constructor and reused by getView and the nested
 * ImageAdapter.
 */
package com.landavo.aihuasheng.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.ImageActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.AttentionEntity;
import com.landavo.aihuasheng.ui.MyGridView;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttentionAdapter extends BaseAdapter{
	
	/**
	 * Host activity, used for inflation, resources, starting activities and the transition
	 * override after picture taps, which needs an Activity rather than a plain Context.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private int screenW;
	/**
	 * Backing list, held by reference and not copied; it is non-null after the constructor or
	 * setData because a null argument is replaced by an empty list.
	 */
	ArrayList<AttentionEntity>data;
	/**
	 * Queue that every follow, like, dislike and collect request built below is added to; supplied
	 * by the caller and shared with it.
	 */
	RequestQueue	mQueue;
	/**
	 * Cell size for each picture in the upload grid, used by ImageAdapter; with screenW 1080 both
	 * are (int)(1080/5.2) = 207.
	 */
	private int picDuofutuW;
	private int picDuofutuH;
	/**
	 * Size of the single large picture in a picture reply; with screenW 1080 the width is 540 and
	 * the height (int)(1080/4.5) = 240. The height alone is also used for both sides of the
	 * followed user's cover.
	 */
	private int picDanfutuW;
	private int picDanfutuH;
	/**
	 * Replaced by each initPopWindow call, so the popup's click handlers, which read this field
	 * when clicked, dismiss the window that was shown last.
	 */
	private PopupWindow popupWindow;

	/**
	 * Cover thumbnail size for reply, picture-reply and like rows; same 1/5.2 ratio as the grid
	 * cells, so 207 on a 1080-wide screen.
	 */
	private int picH;
	private int picW;

	/**
	 * Side of every square avatar, screenW/9, which is 120 for a 1080-wide screen.
	 */
	private int picT;
	/**
	 * Compared with "userDongtaiActivity" on every bind to hide the follow label; it must be
	 * non-null because equals is called on it.
	 */
	String	activityType;
	/*
	 * type:
	 * 0.上传图片 图集
	 * 1.投稿文字   回复
	 * 2.投稿图片    回复
	 * 3.点赞图片
	 * 4.关注用户
	 * 
	 */
	public AttentionAdapter(Activity context,int screenW,ArrayList<AttentionEntity>data,RequestQueue mQueue,String activityType) {
		// Stores the collaborators and derives every picture size from screenW once, so getView
		// does no size arithmetic. Each cast truncates toward zero, e.g. 1080/5.2 = 207.69 becomes
		// 207.
		this.activityType=activityType;
		this.context=context;
		this.mQueue=mQueue;
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.screenW=screenW;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(data==null){
			this.data=new ArrayList<AttentionEntity>();
		}else{
			this.data=data;			
		}
		picDanfutuW=(int) (screenW*1.0f/2.0f);
		picDanfutuH=(int) (screenW*1.0f/4.5);
		picDuofutuH=(int) (screenW*1.0f/5.2);
		picDuofutuW=(int) (screenW*1.0f/5.2);
		picH=(int) (screenW*1.0f/5.2);
		picW=(int) (screenW*1.0f/5.2);
		picT=(int) (screenW*1.0f/9.0f);
	}
	/**
	 * Swaps in the new list by reference and notifies the ListView, which then calls getCount and
	 * getView again; passing null empties the list.
	 */
	public void setData(ArrayList<AttentionEntity>data){
		if(data==null){
			this.data=new ArrayList<AttentionEntity>();
		}else{
			this.data=data;			
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData calls.
		return position;
	}
	
	/**
	 * The returned type must lie in 0 to 4, the range declared by getViewTypeCount, because the
	 * ListView keeps a separate pool of recycled rows per type. That pooling is what lets getView
	 * cast a recycled view's tag to the holder class matching the type.
	 */
	@Override
	public int getItemViewType(int position) {
		//根据不同item的类型，返回不同的type值，为0，1，2，3，4
		return data.get(position).type;
	}
	@Override
	public int getViewTypeCount() {
		// 有5种type，0,1,2,3,4，一共有5中视图
		return 5;
	}
	/**
	 * Builds or reuses a row in three passes: inflate and fill a holder when no view is offered,
	 * otherwise read the holder back from the tag, then bind data and listeners for the entity's
	 * type. Listeners are attached again on every call and capture this position's final entity,
	 * so a recycled row never acts on the entity it showed before. A type outside 0 to 4 leaves
	 * every holder null and binds nothing.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// 声明创建的Holder，复用控件
		ViewHolderWords vhw = null;
		ViewHolderUpload vhu = null;
		ViewHolderPicture vhp = null;
		ViewHolderLike vhl = null;
		ViewHolderFollow vhf = null;
		// Declared final so the anonymous listeners below can capture it; every request they start
		// mutates this same object.
		final AttentionEntity entity=data.get(position);
		int type=entity.type;
		// Only the holder for this row's type is created; the other four locals stay null and are
		// never read on this pass.
		if(v==null){
			switch (type) {
			case 0:
				vhu=new ViewHolderUpload();
				v=inflater.inflate(R.layout.item_attention_upload_pictures, parent,false);
				vhu.ivHead=(ImageView) v.findViewById(R.id.iv_attention_upload_pictures_head);
				vhu.ivJiantou=(TextView) v.findViewById(R.id.iv_attention_upload_pictures_jiantou);
				vhu.tvName=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_name);
				vhu.tvTime=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_time);
				vhu.tvTitle=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_title);
				vhu.tvZan=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_zan);
				vhu.tvCai=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_cai);
				vhu.tvPinglun=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_pinglun);
				vhu.tvShoucang=(TextView) v.findViewById(R.id.tv_attention_upload_pictures_shoucang);
				vhu.gvContent=(MyGridView) v.findViewById(R.id.gv_attention_upload_pictures_content);
				v.setTag(vhu);
				break;
			case 1:
				vhw=new ViewHolderWords();
				v=inflater.inflate(R.layout.item_attention_words_reply, parent,false);
				vhw.ivJiantou=(TextView) v.findViewById(R.id.iv_attention_words_reply_jiantou);
				vhw.ivHead=(ImageView) v.findViewById(R.id.iv_attention_words_reply_head);
				vhw.ivCover=(ImageView) v.findViewById(R.id.iv_attention_words_reply_cover);
				vhw.tvName=(TextView) v.findViewById(R.id.tv_attention_words_reply_name);
				vhw.tvTime=(TextView) v.findViewById(R.id.tv_attention_words_reply_time);
				vhw.tvTitle=(TextView) v.findViewById(R.id.tv_attention_words_reply_title);
				vhw.tvCoverTitle=(TextView) v.findViewById(R.id.tv_attention_words_reply_cover_title);
				vhw.tvInfo=(TextView) v.findViewById(R.id.tv_attention_words_reply_info);
				vhw.tvCoverSynosis=(TextView) v.findViewById(R.id.tv_attention_words_reply_cover_synopsis);
				vhw.tvZan=(TextView) v.findViewById(R.id.tv_attention_words_reply_zan);
				vhw.tvCai=(TextView) v.findViewById(R.id.tv_attention_words_reply_cai);
				vhw.rlXq=(RelativeLayout) v.findViewById(R.id.rl_attention_words_reply_xq);
				v.setTag(vhw);
				break;
			case 2:
				vhp=new ViewHolderPicture();
				v=inflater.inflate(R.layout.item_attention_picture_reply, parent,false);
				vhp.ivJiantou=(TextView) v.findViewById(R.id.iv_attention_pictures_reply_jiantou);
				vhp.ivHead=(ImageView) v.findViewById(R.id.iv_attention_pictures_reply_head);
				vhp.ivBigPic=(ImageView) v.findViewById(R.id.iv_attention_pictures_reply_big_pic);
				vhp.ivCover=(ImageView) v.findViewById(R.id.iv_attention_pictures_reply_cover);
				vhp.tvName=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_name);
				vhp.tvTime=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_time);
				vhp.tvTitle=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_title);
				vhp.tvCoverTitle=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_cover_title);
				vhp.tvCoverSynosis=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_cover_synopsis);
				vhp.tvZan=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_zan);
				vhp.tvCai=(TextView) v.findViewById(R.id.tv_attention_pictures_reply_cai);
				vhp.rlXq=(RelativeLayout) v.findViewById(R.id.rl_attention_pictures_reply_xq);
				v.setTag(vhp);
				break;
			case 3:
				vhl=new ViewHolderLike();
				v=inflater.inflate(R.layout.item_attention_like_pictures, parent,false);
				vhl.ivJiantou=(TextView) v.findViewById(R.id.iv_attention_like_pictures_jiantou);
				vhl.ivHead=(ImageView) v.findViewById(R.id.iv_attention_like_pictures_head);
				vhl.ivCover=(ImageView) v.findViewById(R.id.iv_attention_like_pictures_cover);
				vhl.tvName=(TextView) v.findViewById(R.id.tv_attention_like_pictures_name);
				vhl.tvTime=(TextView) v.findViewById(R.id.tv_attention_like_pictures_time);
				vhl.tvTitle=(TextView) v.findViewById(R.id.tv_attention_like_pictures_title);
				vhl.tvCoverTitle=(TextView) v.findViewById(R.id.tv_attention_like_pictures_cover_title);
				vhl.tvCoverSynosis=(TextView) v.findViewById(R.id.tv_attention_like_pictures_cover_synopsis);
				vhl.rlXq=(RelativeLayout) v.findViewById(R.id.rl_attention_like_pictures_xq);
				v.setTag(vhl);
				break;
			case 4:
				vhf=new ViewHolderFollow();
				v=inflater.inflate(R.layout.item_attention_follow_user, parent,false);
				vhf.ivHead=(ImageView) v.findViewById(R.id.iv_attention_follow_user_head);
				vhf.ivJiantou=(TextView) v.findViewById(R.id.iv_attention_follow_user_jiantou);
				vhf.ivCover=(ImageView) v.findViewById(R.id.iv_attention_follow_user_cover);
				vhf.ivFollow=(TextView) v.findViewById(R.id.iv_attention_follow_user_follow);
				vhf.tvName=(TextView) v.findViewById(R.id.tv_attention_follow_user_name);
				vhf.tvTime=(TextView) v.findViewById(R.id.tv_attention_follow_user_time);
				vhf.tvTitle=(TextView) v.findViewById(R.id.tv_attention_follow_user_title);
				vhf.tvCoverTitle=(TextView) v.findViewById(R.id.tv_attention_follow_user_cover_title);
				vhf.tvWorksCount=(TextView) v.findViewById(R.id.tv_attention_follow_user_works_count);
				vhf.tvFansCount=(TextView) v.findViewById(R.id.tv_attention_follow_user_fans_count);
				vhf.tvCoverSynosis=(TextView) v.findViewById(R.id.tv_attention_follow_user_cover_synopsis);
				vhf.rlXq=(RelativeLayout) v.findViewById(R.id.rl_attention_follow_user_xq);
				v.setTag(vhf);
				break;

			default:
				break;
			}
		}else{
			// A recycled view comes from this type's pool, so its tag is this type's holder;
			// reading it with a different type's cast would throw ClassCastException.
			switch (type) {
			case 0:
				vhu=(ViewHolderUpload) v.getTag();
				break;
			case 1:
				vhw=(ViewHolderWords) v.getTag();
				break;
			case 2:
				vhp=(ViewHolderPicture) v.getTag();
				break;
			case 3:
				vhl=(ViewHolderLike) v.getTag();
				break;
			case 4:
				vhf=(ViewHolderFollow) v.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		/*
		 *  手机视图(上传图片 图集) 0
		 */
		case 0:
			// Counts are shown as the entity's strings; makeHTTPrequest later parses and rewrites
			// these strings, so they must stay integers in text form.
			vhu.tvName.setText(entity.nick_name);
			vhu.tvTime.setText(entity.date_create);
			vhu.tvZan.setText(entity.like_count);
			vhu.tvCai.setText(entity.dislike_count);
			vhu.tvPinglun.setText(entity.reply_count);
			vhu.tvShoucang.setText(entity.collect_count);
			vhu.tvTitle.setText("#"+entity.title+"#");
			/*
			 * false(关注)、true（取消关注）、null（没登陆）
			 */
			vhu.gvContent.setFocusable(false);
			// Reset to visible first because a recycled row may still carry GONE from another
			// entity; the checks below hide it on the user activity screen or when the uid from
			// SPBiz.getUid equals creator_uid.
			vhu.ivJiantou.setVisibility(View.VISIBLE);
			if(activityType.equals("userDongtaiActivity")){
				vhu.ivJiantou.setVisibility(View.GONE);
			}
			if(SPBiz.getUid(context).equals(entity.creator_uid)){
				vhu.ivJiantou.setVisibility(View.GONE);
			}
			// Only "false" and "true" set a label; for "null" the text is left as the layout or
			// the previously shown row left it.
			if(entity.you_shang_is_follow.equals("false")){
				vhu.ivJiantou.setText("关注");
			}else if(entity.you_shang_is_follow.equals("true")){
				vhu.ivJiantou.setText("取消关注");
			}
			// The icon is chosen on every bind, in both branches, so a recycled row does not keep
			// another entity's pressed icon.
			if(entity.is_like.equals("true")){
				Drawable zan=context.getResources().getDrawable(R.drawable.zan_press);
				drawableChange(zan, vhu.tvZan);
			}else{
				drawableChange(context.getResources().getDrawable(R.drawable.zan), vhu.tvZan);
			}
			if(entity.is_dislike.equals("true")){
				Drawable cai=context.getResources().getDrawable(R.drawable.cai_hou);
				drawableChange(cai, vhu.tvCai);
			}else{
				drawableChange(context.getResources().getDrawable(R.drawable.cai), vhu.tvCai);
			}
			if(entity.is_collect.equals("true")){
				Drawable shoucang=context.getResources().getDrawable(R.drawable.guanzhu_shoucang_press);
				drawableChange(shoucang, vhu.tvShoucang);
			}else{
				drawableChange(context.getResources().getDrawable(R.drawable.guanzhu_shoucang), vhu.tvShoucang);
			}
			// The "#title#" text opens PicXiangqingActivity for this entity's uid.
			vhu.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			// Copied into a final local so the listener can capture it; guanzhu relabels exactly
			// this TextView when the request succeeds.
			final TextView tvYouGuanzhu0=vhu.ivJiantou;
			vhu.ivJiantou.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read at click time, not bind time, so after a successful follow
					// has set it to "true" the next click unfollows. A value of "null" sends the
					// user to LoginActivity instead of making a request.
					if(entity.you_shang_is_follow.equals("false")){
						guanzhu(entity,tvYouGuanzhu0,"follow",0);
					}else if(entity.you_shang_is_follow.equals("true")){
						guanzhu(entity,tvYouGuanzhu0,"unfollow",0);
					}else if(entity.you_shang_is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			// A new ImageAdapter per bind, holding entity.picArr by reference; the grid was made
			// non-focusable above so it does not take focus from the list row.
			vhu.gvContent.setAdapter(new ImageAdapter(entity.picArr));
			P.loadResizeImage(context, entity.avatar, vhu.ivHead, picT, picT,R.drawable.dongtai_touxiang_zhanweitu);
			vhu.gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					entity.picArr.get(position);
					// Opens the picture viewer at the tapped index with the whole picArr; the
					// "uid" extra is the literal string "null", not a Java null.
					Intent i=new Intent(context,ImageActivity.class);
					i.putExtra("position", position);
					i.putExtra("picArr", entity.picArr);
					i.putExtra("where", "AttentionAdapter");
					i.putExtra("uid", "null");
					context.startActivity(i);
					// Called right after startActivity, which is when an override applies; 0 means
					// no exit animation.
					context.overridePendingTransition(R.anim.article_pic_animation_in, 0);
				}
			});
			// These finals let each request's response update the counter view that was clicked.
			final TextView tvDianzan=vhu.tvZan;
			final TextView tvDiancai=vhu.tvCai;
			final TextView tvDianshoucang=vhu.tvShoucang;
			vhu.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.creator_uid);
				}
			});
			/*
			 * 赞
			 */
			vhu.tvZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// is_like picks between like and unlike; "like" as style selects the endpoint
					// path and the second argument becomes the form's action. Any flag other than
					// "false" or "true" sends nothing.
					if(entity.is_like.equals("false")){
						makeHTTPrequest("like", "like", entity,tvDianzan);
					}else if(entity.is_like.equals("true")){
						makeHTTPrequest("like", "unlike", entity,tvDianzan);					
					}
				}
			});
			/*
			 * 踩
			 */
			vhu.tvCai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.is_dislike.equals("false")){
						makeHTTPrequest("dislike", "dislike", entity,tvDiancai);
					}else if(entity.is_dislike.equals("true")){
						makeHTTPrequest("dislike", "undislike", entity,tvDiancai);					
					}
				}
			});
			/*
			 * 收藏
			 */
			vhu.tvShoucang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.is_collect.equals("false")){
						makeHTTPrequest("collect", "collect", entity,tvDianshoucang);
					}else if(entity.is_collect.equals("true")){
						makeHTTPrequest("collect", "uncollect", entity,tvDianshoucang);
					}
				}
			});
			break;
		/*
		 *  文字回复 1
		 */
		case 1:
			// Type 1 shows the title twice, with # marks and plain as the cover title, and shows
			// info as text, whereas type 2 loads info as an image URL.
			vhw.tvName.setText(entity.nick_name);
			vhw.tvTime.setText(entity.date_create);
			vhw.tvTitle.setText("#"+entity.title+"#");
			vhw.tvCoverTitle.setText(entity.title);
			vhw.tvZan.setText(entity.like_count);
			vhw.tvCai.setText(entity.dislike_count);
			vhw.tvInfo.setText(entity.info);
			vhw.tvCoverSynosis.setText(entity.introduction);
			vhw.ivJiantou.setVisibility(View.VISIBLE);
			if(activityType.equals("userDongtaiActivity")){
				vhw.ivJiantou.setVisibility(View.GONE);
			}
			// Cover at picW by picH and avatar at picT by picT, each with its own placeholder
			// drawable.
			P.loadResizeImage(context, entity.pic_url, vhw.ivCover, picW, picH,R.drawable.dongtai_z_g_zhanweitu);
			P.loadResizeImage(context, entity.avatar, vhw.ivHead, picT, picT, R.drawable.dongtai_touxiang_zhanweitu);
			/*
			 * false(关注)、true（取消关注）、null（没登陆）
			 */
			if(SPBiz.getUid(context).equals(entity.creator_uid)){
				vhw.ivJiantou.setVisibility(View.GONE);
			}
			if(entity.you_shang_is_follow.equals("false")){
				vhw.ivJiantou.setText("关注");
			}else if(entity.you_shang_is_follow.equals("true")){
				vhw.ivJiantou.setText("取消关注");
			}
			final TextView tvYouGuanzhu1=vhw.ivJiantou;
			vhw.ivJiantou.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.you_shang_is_follow.equals("false")){
						guanzhu(entity,tvYouGuanzhu1,"follow",0);
					}else if(entity.you_shang_is_follow.equals("true")){
						guanzhu(entity,tvYouGuanzhu1,"unfollow",0);
					}else if(entity.you_shang_is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			final TextView tvPzan=vhw.tvZan;
			final TextView tvPcai=vhw.tvCai;
			// Reply likes go through pinglundianzan, which addresses the reply by entity.id, while
			// upload rows use makeHTTPrequest addressed by entity.uid.
			vhw.tvZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pinglundianzan(tvPzan, entity, "like");
				}
			});
			vhw.tvCai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pinglundianzan(tvPcai, entity, "dislike");
				}
			});
			vhw.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.creator_uid);
				}
			});
			vhw.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			// Tapping the title or the rlXq block opens the same PicXiangqingActivity screen for
			// entity.uid.
			vhw.rlXq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			break;
		/*
		 *  图片回复 2
		 */
		case 2:
			// Type 2 binds like type 1 but has no tvInfo; info feeds the large picture instead.
			vhp.tvName.setText(entity.nick_name);
			vhp.tvTime.setText(entity.date_create);
			vhp.tvTitle.setText("#"+entity.title+"#");
			vhp.tvCoverTitle.setText(entity.title);
			vhp.tvCoverSynosis.setText(entity.introduction);
			vhp.tvZan.setText(entity.like_count);
			vhp.tvCai.setText(entity.dislike_count);
			vhp.ivJiantou.setVisibility(View.VISIBLE);
			if(activityType.equals("userDongtaiActivity")){
				vhp.ivJiantou.setVisibility(View.GONE);
			}
			/*
			 * false(关注)、true（取消关注）、null（没登陆）
			 */
			if(SPBiz.getUid(context).equals(entity.creator_uid)){
				vhp.ivJiantou.setVisibility(View.GONE);
			}
			if(entity.you_shang_is_follow.equals("false")){
				vhp.ivJiantou.setText("关注");
			}else if(entity.you_shang_is_follow.equals("true")){
				vhp.ivJiantou.setText("取消关注");
			}
			final TextView tvYouGuanzhu2=vhp.ivJiantou;
			vhp.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			vhp.ivJiantou.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.you_shang_is_follow.equals("false")){
						guanzhu(entity,tvYouGuanzhu2,"follow",0);
					}else if(entity.you_shang_is_follow.equals("true")){
						guanzhu(entity,tvYouGuanzhu2,"unfollow",0);
					}else if(entity.you_shang_is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			// entity.info is loaded as an image URL at picDanfutuW by picDanfutuH, e.g. 540 by 240
			// on a 1080-wide screen.
			P.loadResizeImage(context, entity.info, vhp.ivBigPic, picDanfutuW, picDanfutuH, R.drawable.dongtai_tuping);
			P.loadResizeImage(context, entity.pic_url, vhp.ivCover, picW, picH, R.drawable.dongtai_z_g_zhanweitu);
			P.loadResizeImage(context, entity.avatar, vhp.ivHead, picT, picT, R.drawable.dongtai_touxiang_zhanweitu);
			vhp.ivBigPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Wraps the single URL in a one-element list so ImageActivity receives the
					// same "picArr" and "position" extras as a grid tap, with position 0.
					ArrayList<String>bigpic=new ArrayList<String>();
					bigpic.add(entity.info);
					Intent i=new Intent(context,ImageActivity.class);
					i.putExtra("position",0);
					i.putExtra("picArr",bigpic);
					i.putExtra("where", "AttentionAdapter");
					context.startActivity(i);
					context.overridePendingTransition(R.anim.article_pic_animation_in, 0);
				}
			});
			final TextView tvPpiczan=vhp.tvZan;
			final TextView tvPpiccai=vhp.tvCai;
			vhp.tvZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pinglundianzan(tvPpiczan, entity, "like");
				}
			});
			vhp.tvCai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pinglundianzan(tvPpiccai, entity, "dislike");
				}
			});
			vhp.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.creator_uid);
				}
			});
			vhp.rlXq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			break;
		/*
		 *  点赞 3
		 */
		case 3:
			// Type 3 has no counters or like buttons; it binds only texts, the follow label, two
			// images and navigation.
			vhl.tvName.setText(entity.nick_name);
			vhl.tvTime.setText(entity.date_create);
			vhl.tvTitle.setText("#"+entity.title+"#");
			vhl.tvCoverTitle.setText(entity.title);
			vhl.tvCoverSynosis.setText(entity.introduction);
			vhl.ivJiantou.setVisibility(View.VISIBLE);
			if(activityType.equals("userDongtaiActivity")){
				vhl.ivJiantou.setVisibility(View.GONE);
			}
			/*
			 * false(关注)、true（取消关注）、null（没登陆）  0
			 */
			if(SPBiz.getUid(context).equals(entity.creator_uid)){
				vhl.ivJiantou.setVisibility(View.GONE);
			}
			if(entity.you_shang_is_follow.equals("false")){
				vhl.ivJiantou.setText("关注");
			}else if(entity.you_shang_is_follow.equals("true")){
				vhl.ivJiantou.setText("取消关注");
			}
			final TextView tvYouGuanzhu3=vhl.ivJiantou;
			vhl.ivJiantou.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.you_shang_is_follow.equals("false")){
						guanzhu(entity,tvYouGuanzhu3,"follow",0);
					}else if(entity.you_shang_is_follow.equals("true")){
						guanzhu(entity,tvYouGuanzhu3,"unfollow",0);
					}else if(entity.you_shang_is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			P.loadResizeImage(context, entity.pic_url, vhl.ivCover, picW, picH, R.drawable.dongtai_z_g_zhanweitu);
			P.loadResizeImage(context, entity.avatar, vhl.ivHead, picT, picT, R.drawable.dongtai_touxiang_zhanweitu);
			vhl.rlXq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			vhl.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PicXiangqingActivity.class);
					i.putExtra("uid", entity.uid);
					context.startActivity(i);
				}
			});
			vhl.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.creator_uid);
				}
			});
			break;
		/*
		 *  关注用户 4
		 */
		case 4:
			// Title and cover title show the followed user's name; the counts get fixed prefixes,
			// e.g. pictures_count "5" gives "作品    5".
			vhf.tvName.setText(entity.nick_name);
			vhf.tvTime.setText(entity.date_create);
			vhf.tvTitle.setText("#"+entity.follow_user_name+"#");
			vhf.tvCoverTitle.setText(entity.follow_user_name);
			vhf.tvWorksCount.setText("作品    "+entity.pictures_count);
			vhf.tvFansCount.setText("粉丝    "+entity.follower_count);
			vhf.tvCoverSynosis.setText(entity.introduction);
			vhf.ivJiantou.setVisibility(View.VISIBLE);
			if(activityType.equals("userDongtaiActivity")){
				vhf.ivJiantou.setVisibility(View.GONE);
			}
			/*
			 * false(关注)、true（取消关注）、null（没登陆）  1
			 */
			if(SPBiz.getUid(context).equals(entity.creator_uid)){
				vhf.ivJiantou.setVisibility(View.GONE);
			}
			// Two independent follow controls: ivJiantou follows the creator through
			// you_shang_is_follow, ivFollow follows the shown user through is_follow. ivFollow is
			// reset visible, then hidden when the logged-in uid equals user_uid.
			vhf.ivFollow.setVisibility(View.VISIBLE);
			if(SPBiz.getUid(context).equals(entity.user_uid)){
				vhf.ivFollow.setVisibility(View.GONE);
			}
			if(entity.you_shang_is_follow.equals("false")){
				vhf.ivJiantou.setText("关注");
			}else if(entity.you_shang_is_follow.equals("true")){
				vhf.ivJiantou.setText("取消关注");
			}
			final TextView tvYouGuanzhu4=vhf.ivJiantou;
			vhf.ivJiantou.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.you_shang_is_follow.equals("false")){
						guanzhu(entity,tvYouGuanzhu4,"follow",0);
					}else if(entity.you_shang_is_follow.equals("true")){
						guanzhu(entity,tvYouGuanzhu4,"unfollow",0);
					}else if(entity.you_shang_is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			// The label test is !equals("true"), so "null" shows the follow label too, while the
			// click handler below sends "null" to login.
			if(!entity.is_follow.equals("true")){
				vhf.ivFollow.setText("关注");
			}else{
				vhf.ivFollow.setText("取消关注");
			}
			// The followed user's avatar is square, picDanfutuH on both sides, e.g. 240 by 240 on
			// a 1080-wide screen.
			P.loadResizeImage(context, entity.follow_user_avatar, vhf.ivCover, picDanfutuH, picDanfutuH,R.drawable.dongtai_z_g_zhanweitu);
			P.loadResizeImage(context, entity.avatar, vhf.ivHead, picT, picT, R.drawable.dongtai_touxiang_zhanweitu);
			final TextView tvGuanzhu=vhf.ivFollow;
			vhf.ivFollow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(entity.is_follow.equals("false")){
						// followType 1 makes guanzhu address user_uid and toggle is_follow rather
						// than you_shang_is_follow.
						guanzhu(entity,tvGuanzhu,"follow",1);
					}else if(entity.is_follow.equals("true")){
						guanzhu(entity,tvGuanzhu,"unfollow",1);
					}else if(entity.is_follow.equals("null")){
						Intent i=new Intent(context,LoginActivity.class);
						i.putExtra("where", "GuanzhuActivity");
						context.startActivity(i);
					}
				}
			});
			vhf.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.creator_uid);
				}
			});
			// The rlXq block and the title open the followed user's page by user_uid, while the
			// avatar opens the creator's page.
			vhf.rlXq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.user_uid);
				}
			});
			vhf.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfo(entity.user_uid);
				}
			});
			break;

		default:
			break;
		}
		return v;
	}
	
	/**
	 * Posts a like or dislike for a reply to a path built from entity.id; both actions use the
	 * same path and differ only in the action form field. On "1" the matching count is parsed,
	 * increased by one and written to both entity and tv, e.g. dislike_count "3" becomes "4";
	 * "402" shows an already-liked toast; any other code shows a failure toast. The count is only
	 * ever increased here.
	 */
	public void pinglundianzan(final TextView tv,final AttentionEntity entity,final String action){
		String url="https://app-server.example/apis/reply/"+entity.id+"/like";
		StringRequest sr=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				L.i("TAG", response);
				try {
					// A body that is not a JSON object, lacks "code", or carries a non-numeric
					// count throws inside this try and shows the retry toast.
					JSONObject obj=JSONObject.parseObject(response);
					String code=obj.getString("code");
					if(code.equals("402")){
						T.showShort(context, "您已经赞过了");
					}else if(code.equals("1")){
						if(action.equals("like")){
							entity.like_count=Integer.parseInt(entity.like_count)+1+"";
							tv.setText(entity.like_count);
						}
						if(action.equals("dislike")){
							entity.dislike_count=Integer.parseInt(entity.dislike_count)+1+"";
							tv.setText(entity.dislike_count);
						}
					}else{
						T.showShort(context, "操作失败");
					}
				} catch (Exception e) {
					T.showShort(context, "获取数据失败，请重试");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "评论失败，请检查您的网络");
			}
		}){
			// Volley sends these params form-encoded as the POST body; the header reads the token
			// from SPBiz when the request is sent, not when it is built.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String,String>map=new HashMap<String, String>();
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
		// The request runs asynchronously; Volley delivers the listeners on the main thread by
		// default, so they may update views directly.
		mQueue.add(sr);
	}
	
	/**
	 * Opens UserActivity for the given uid; used by avatar taps with creator_uid and by
	 * followed-user taps with user_uid.
	 */
	protected void userInfo(String creator_uid) {
		Intent i=new Intent(context,UserActivity.class);
		i.putExtra("uid", creator_uid);
		context.startActivity(i);
	}
	
	/**
	 * Starts LoginActivity with the same "where" extra as the inline login branches in getView.
	 */
	protected void login() {
		Intent i=new Intent(context,LoginActivity.class);
		i.putExtra("where", "GuanzhuActivity");
		context.startActivity(i);
	}
	
	
	/**
	 * style picks the path segment and which flag and count to update; action is the form value
	 * and decides between increment and decrement. Example: style "collect", action "uncollect",
	 * collect_count "7" gives is_collect "false", count "6" and the plain icon.
	 */
	public void makeHTTPrequest(final String style,final String action,final AttentionEntity entity,final TextView tv){
		String url="https://app-server.example/apis/pictures/"+style+"/"+entity.uid;
		StringRequest sr=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=JSONObject.parseObject(response);
					String code=obj.getString("code");
					L.i("TAG", response);
					// Only code "1" changes state; flag, count and icon change together, so the
					// next click, which reads the flag, sends the opposite action.
					if(code.equals("1")){
							// A style other than these three leaves entity and view unchanged even
							// on success.
							if(style.equals("like")){
								if(action.equals("like")){
									entity.is_like="true";
									entity.like_count=Integer.parseInt(entity.like_count)+1+"";
									tv.setText(entity.like_count);
									Drawable zan=context.getResources().getDrawable(R.drawable.zan_press);
									drawableChange(zan,tv);
								}else{
									entity.is_like="false";
									entity.like_count=Integer.parseInt(entity.like_count)-1+"";
									tv.setText(entity.like_count);
									Drawable zan=context.getResources().getDrawable(R.drawable.zan);
									drawableChange(zan,tv);
								}
							}else if(style.equals("dislike")){
								if(action.equals("dislike")){
									entity.is_dislike="true";
									entity.dislike_count=Integer.parseInt(entity.dislike_count)+1+"";
									tv.setText(entity.dislike_count);
									Drawable cai=context.getResources().getDrawable(R.drawable.cai_press);
									drawableChange(cai,tv);
								}else{
									entity.is_dislike="false";
									entity.dislike_count=Integer.parseInt(entity.dislike_count)-1+"";
									tv.setText(entity.dislike_count);
									Drawable cai=context.getResources().getDrawable(R.drawable.cai);
									drawableChange(cai,tv);
								}
							}else if(style.equals("collect")){
								if(action.equals("collect")){
									entity.is_collect="true";
									entity.collect_count=Integer.parseInt(entity.collect_count)+1+"";
									tv.setText(entity.collect_count);
									Drawable shoucang=context.getResources().getDrawable(R.drawable.guanzhu_shoucang_press);
									drawableChange(shoucang,tv);
								}else{
									entity.is_collect="false";
									entity.collect_count=Integer.parseInt(entity.collect_count)-1+"";
									tv.setText(entity.collect_count);
									Drawable shoucang=context.getResources().getDrawable(R.drawable.guanzhu_shoucang);
									drawableChange(shoucang,tv);
								}
							}
							
						
					}else{
						T.showShort(context, "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(context, "操作失败");
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "操作失败，请检查您的网络");
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String,String>map=new HashMap<String, String>();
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
	/*
	 * 关注  followType=0 作品界面的头像关注；followType=1 推荐用户的关注按钮
	 */
	private void guanzhu(final AttentionEntity entity,final TextView tvGuanzhu,final String action,final int followType) {
		// followType 0 targets creator_uid and 1 targets user_uid; any other value leaves the URL
		// empty.
		String url="";
		if(followType==0){
			url="https://app-server.example/apis/user/follow/"+entity.creator_uid;
		}else if(followType==1){
			url="https://app-server.example/apis/user/follow/"+entity.user_uid;
		}
		StringRequest sr=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				L.i("TAG", response);
				try {
					JSONObject obj=JSONObject.parseObject(response);
					String code=obj.getString("code");
					// On success the flag is flipped from its current value rather than set from
					// action, keeping flag and label paired: "false" becomes "true" with the
					// unfollow label, and back. A flag holding "null" is left unchanged.
					if(code.equals("1")){
						if(followType==1){
							/*
							 * 推荐关注的关注
							 */
							if(entity.is_follow.equals("false")){
								entity.is_follow="true";
								tvGuanzhu.setText("取消关注");
							}else if(entity.is_follow.equals("true")){
								entity.is_follow="false";
								tvGuanzhu.setText("关注");
							}
						}else if(followType==0){
							/*
							 * 作品关注
							 */
							if(entity.you_shang_is_follow.equals("false")){
								entity.you_shang_is_follow="true";
								tvGuanzhu.setText("取消关注");
							}else if(entity.you_shang_is_follow.equals("true")){
								entity.you_shang_is_follow="false";
								tvGuanzhu.setText("关注");
							}
						}
					}else{
						T.showShort(context, "关注失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "关注失败，请检查您的网络");
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String,String>map=new HashMap<String, String>();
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
	/**
	 * Places db at the left of tv and clears the other three sides; setCompoundDrawables draws
	 * with whatever bounds the drawable has, so they are set to its minimum size first.
	 */
	private void drawableChange(Drawable db,TextView tv) {
		/// 这一步必须要做,否则不会显示.
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		tv.setCompoundDrawables(db, null, null, null);
	}
	
	/**
	 * Builds a dropdown under v with a follow toggle and a second option that only dismisses. The
	 * label test is equals("false"), so "null" shows the unfollow label, yet a click with "null"
	 * sends nothing and just dismisses.
	 */
	private void initPopWindow(View v,final AttentionEntity entity) {
		View popView = inflater.inflate(R.layout.pop_user_gengduo, null);
		final TextView popuGuanzhu=(TextView) popView.findViewById(R.id.tv_popu_user_guanzhu);
		TextView tvSixin=(TextView) popView.findViewById(R.id.tv_popu_user_sixin);
		if(entity.you_shang_is_follow.equals("false")){
			popuGuanzhu.setText("关注");
		}else{
			popuGuanzhu.setText("取消关注");
		}
		
		popuGuanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entity.you_shang_is_follow.equals("false")){
					guanzhu(entity,popuGuanzhu,"follow",0);
				}else if(entity.you_shang_is_follow.equals("true")){
					guanzhu(entity,popuGuanzhu,"unfollow",0);
				}
				popupWindow.dismiss();
			}
		});
		tvSixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Stored in popupWindow before it is shown, so both click handlers above dismiss this
		// window.
		popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popView);
		// A transparent background together with outside-touchable lets a tap outside close the
		// popup; focusable lets it receive keys such as back.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Measured with unspecified specs so the wrap-content content has a size before
		// showAsDropDown positions it.
		popView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Cached child views of a type 0 row, stored as the row's tag so findViewById runs only when a
	 * row is first inflated. ivJiantou is a TextView and carries the follow label.
	 */
	class ViewHolderUpload{
		ImageView ivHead;
		TextView tvName;
		TextView tvTime;
		TextView ivJiantou;
		TextView tvTitle;
		MyGridView gvContent;
		TextView tvZan;
		TextView tvCai;
		TextView tvPinglun;
		TextView tvShoucang;
	}
	/**
	 * Holder for type 1 rows; cached the same way, with tvInfo for the entity's info text and rlXq
	 * as the tappable detail block.
	 */
	class ViewHolderWords{
		ImageView ivHead;
		ImageView ivCover;
		TextView ivJiantou;
		TextView tvName;
		TextView tvTime;
		TextView tvTitle;
		TextView tvCoverTitle;
		TextView tvInfo;
		TextView tvCoverSynosis;
		TextView tvZan;
		TextView tvCai;
		RelativeLayout rlXq;
	}
	/**
	 * Holder for type 2 rows; ivBigPic shows the image whose URL is stored in info.
	 */
	class ViewHolderPicture{
		ImageView ivHead;
		ImageView ivBigPic;
		ImageView ivCover;
		TextView ivJiantou;
		TextView tvName;
		TextView tvTime;
		TextView tvTitle;
		TextView tvCoverTitle;
		TextView tvCoverSynosis;
		TextView tvZan;
		TextView tvCai;
		RelativeLayout rlXq;
	}
	/**
	 * Holder for type 3 rows; it has no counter views because like rows show no counts.
	 */
	class ViewHolderLike{
		ImageView ivHead;
		ImageView ivCover;
		TextView ivJiantou;
		TextView tvName;
		TextView tvTime;
		TextView tvTitle;
		TextView tvCoverTitle;
		TextView tvCoverSynosis;
		RelativeLayout rlXq;
	}
	/**
	 * Holder for type 4 rows, with two follow TextViews: ivJiantou for the creator and ivFollow
	 * for the shown user.
	 */
	class ViewHolderFollow{
		ImageView ivHead;
		TextView ivJiantou;
		ImageView ivCover;
		TextView ivFollow;
		TextView tvName;
		TextView tvTime;
		TextView tvTitle;
		TextView tvCoverTitle;
		TextView tvWorksCount;
		TextView tvFansCount;
		TextView tvCoverSynosis;
		RelativeLayout rlXq;
	}
	/**
	 * Grid adapter over one entity's picture URLs; as an inner class it reads the outer context
	 * and grid cell sizes.
	 */
	class ImageAdapter extends BaseAdapter{
		private ArrayList<String> picArr;

		/**
		 * Holds the list by reference; a null list would throw at getCount.
		 */
		public ImageAdapter(ArrayList<String> picArr) {
			this.picArr = picArr;
		}

		@Override
		public int getCount() {
			return picArr.size();
		}

		@Override
		public Object getItem(int position) {
			return picArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String pic=picArr.get(position);
			ImageView imageview;
			// New cells are plain ImageViews with wrap-content AbsListView params, centred without
			// scaling and padded 8, 8, 8, 2 pixels; reused cells only get the new image.
			if (convertView == null) {
				imageview=new ImageView(context);
				imageview.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageview.setScaleType(ImageView.ScaleType.CENTER);
				imageview.setPadding(8, 8,8, 2);
			} else {
				imageview = (ImageView) convertView;
			}
			// Every bind reloads the URL at picDuofutuW by picDuofutuH, e.g. 207 by 207 on a
			// 1080-wide screen.
			P.loadResizeImage(context, pic, imageview, picDuofutuW, picDuofutuH, R.drawable.dongtai_shangchuantupian_zhanweitu);
			return imageview;
		}
	}


}
