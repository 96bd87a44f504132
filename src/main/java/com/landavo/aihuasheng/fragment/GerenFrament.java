/*
 * Shows the signed-in user's profile page: counts, nickname, introduction and avatar, plus entries
 * that open follow, fans, favourites, upload, settings and detail screens. setupView first draws
 * the avatar from the locally stored URL. Each onResume then clears the cached UserEntity and
 * refetches the profile through getData. getData fills the text views, stores the new avatar URL
 * and reloads the image. The two entries that pass the UserEntity on are refused with a loading
 * toast until that fetch has succeeded.
 */
package com.landavo.aihuasheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.GuanZhuActivity;
import com.landavo.aihuasheng.activity.SheZhiActivity;
import com.landavo.aihuasheng.activity.ShenXingActivity;
import com.landavo.aihuasheng.activity.ShouCangActivity;
import com.landavo.aihuasheng.activity.TuPianShangChuanActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.activity.XiuGaiZLActivity;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.UserEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GerenFrament extends BaseFragment implements OnClickListener {
	private RelativeLayout rlXiugai;
	private TextView tvName;
	private TextView tvQianming;
	private TextView tvZan;
	private TextView tvZuopin;
	private LinearLayout llZuopinshu;
	private LinearLayout llGuanzhu;
	private LinearLayout llFensi;
	private ImageView ivTupianshangchuan;
	private TextView tvGuanzhu;
	private TextView tvFensi;
	private TextView tvShoucang;
	private TextView tvGuanzhuXq;
	private TextView tvGerenziliao;
	private TextView tvShenxing;
	private TextView tvShezhi;

	/**
	 * Host activity, captured in initStatus and null until then. setupView's avatar load and all
	 * navigation depend on initStatus having run first.
	 */
	Context context;

	private ImageView riTouxiang;// 头像

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initStatus() {
		context = getActivity();
	}

	@Override
	public void initData() {

	}

	@Override
	public void addListener(View v) {
		rlXiugai.setOnClickListener(this);
		riTouxiang.setOnClickListener(this);
		tvShoucang.setOnClickListener(this);
		tvShenxing.setOnClickListener(this);
		tvGuanzhuXq.setOnClickListener(this);
		tvShezhi.setOnClickListener(this);
		ivTupianshangchuan.setOnClickListener(this);
		tvGerenziliao.setOnClickListener(this);
		llZuopinshu.setOnClickListener(this);
		llGuanzhu.setOnClickListener(this);
		llFensi.setOnClickListener(this);
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup containter) {
		return inflater.inflate(R.layout.activity_geren_frament, containter,
				false);
	}

	@Override
	public void setupView(View v) {

		rlXiugai = (RelativeLayout) v.findViewById(R.id.rl_geren_xiugaiziliao);
		tvName = (TextView) v.findViewById(R.id.tv_geren_name);
		tvQianming = (TextView) v.findViewById(R.id.tv_geren_qianming);
		tvZan = (TextView) v.findViewById(R.id.tv_geren_zan);
		tvZuopin = (TextView) v.findViewById(R.id.tv_geren_zuopinshu);
		llZuopinshu = (LinearLayout) v.findViewById(R.id.ll_geren_zuopinshu);
		llGuanzhu = (LinearLayout) v.findViewById(R.id.ll_geren_guanzhu);
		llFensi = (LinearLayout) v.findViewById(R.id.ll_geren_fensi);
		ivTupianshangchuan = (ImageView) v
				.findViewById(R.id.iv_geren_tupianshangchuan);
		tvGuanzhu = (TextView) v.findViewById(R.id.tv_geren_guanzhu);
		tvFensi = (TextView) v.findViewById(R.id.tv_geren_fensi);
		tvShoucang = (TextView) v.findViewById(R.id.tv_geren_wodeshoucang);
		tvGuanzhuXq = (TextView) v.findViewById(R.id.tv_geren_guanzhu_xq);
		tvGerenziliao = (TextView) v.findViewById(R.id.tv_geren_gerenziliao);
		tvShenxing = (TextView) v.findViewById(R.id.tv_geren_shenxing);
		tvShezhi = (TextView) v.findViewById(R.id.tv_geren_shezhi);
		riTouxiang = (ImageView) v.findViewById(R.id.ri_geren_touxiang);
		// Shows the stored avatar URL right away, with geren_touxiang_zhanweitu as placeholder, so
		// an image appears before the network reply arrives.
		P.loadImage(context, SPBiz.getAvatar(context), riTouxiang,
				R.drawable.geren_touxiang_zhanweitu);
	}

	/**
	 * Last profile parsed by getData. It is reset to null on each onResume, and while it is null
	 * the personal-details and ShenXing entries only show a toast.
	 */
	private UserEntity entity;

	/**
	 * Passing null as the request body makes Volley send a GET. Volley delivers the reply on the
	 * main thread, which lets the listeners below update views directly.
	 */
	public void getData() {
		String url = "https://app.example/apis/user/profile";
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						try {
							// getInt throws if code is missing or not numeric. That exception
							// lands in the catch below and shows the same failure toast as a code
							// other than 1.
							int code = obj.getInt("code");

							if (code != 1) {
								T.showShort(context, "获取数据失败，请重试");
							} else if (code == 1) {
								// The expected reply shape is {code:1, data:{user:{...}}}. A
								// missing data or user object also throws into the catch.
								JSONObject datas = obj.getJSONObject("data");
								JSONObject user = datas.getJSONObject("user");
								
								entity = new UserEntity(user);
								tvGuanzhu.setText(entity.following_count);
								tvZuopin.setText(entity.pictures_count);
								tvFensi.setText(entity.follower_count);
								tvZan.setText(entity.like_count);
								tvName.setText(entity.nick_name);
								tvQianming.setText(entity.introduction);
								// The avatar URL is saved before the image is reloaded, so the
								// next setupView starts from the newest avatar.
								SPBiz.setAvatar(context, entity.avatar);//保存头像到本地
								P.loadImage(context,
										SPBiz.getAvatar(context), riTouxiang,
										R.drawable.saishi_yuantouxiang);

							}

						} catch (Exception e) {
							T.showShort(context, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures, timeouts and non-2xx statuses are delivered here
						// instead of to onResponse, so no view is updated.
						T.showShort(context, "加载失败，请检查您的网络");
						L.e("TAG", error.getMessage());

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(context));
				return headers;
			}

		};
		mQueue.add(jsonObjReq);

	}

	@Override
	protected String getPageName() {

		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_geren_tupianshangchuan:
			// 图片上传
			Intent intent = new Intent(context, TuPianShangChuanActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_geren_xiugaiziliao:
			// 修改资料
			Intent intent02 = new Intent(context, UserActivity.class);
			intent02.putExtra("uid", SPBiz.getUid(context));
			context.startActivity(intent02);
			break;
		case R.id.ll_geren_zuopinshu:
			// 跳到我的详情
			Intent intent4 = new Intent(context, UserActivity.class);
			intent4.putExtra("uid", SPBiz.getUid(context));
			context.startActivity(intent4);
			break;
		case R.id.ll_geren_guanzhu:
			// 跳到关注界面
			Intent intent5 = new Intent(context, GuanZhuActivity.class);
			// The follow entries send type "0" and the fans entry sends "1". That extra is the
			// only thing that differs between these GuanZhuActivity launches.
			intent5.putExtra("type", "0");
			context.startActivity(intent5);
			break;
		case R.id.ll_geren_fensi:
			// 跳到粉丝界面
			Intent intent6 = new Intent(context, GuanZhuActivity.class);
			intent6.putExtra("type", "1");
			context.startActivity(intent6);
			break;
		case R.id.tv_geren_gerenziliao:
			// 跳到个人资料界面
			if(entity==null){
				T.showShort(context, "正在加载中,请稍等....");
				return;
			}
			Intent intent02_ = new Intent(context, XiuGaiZLActivity.class);
			Bundle bundle_ = new Bundle();
			// The entity travels through Java serialization, so UserEntity has to remain
			// Serializable for this call to compile.
			bundle_.putSerializable("entity", entity);
			intent02_.putExtras(bundle_);
			startActivity(intent02_);
			break;
		case R.id.tv_geren_wodeshoucang:
			// 跳转到我的收藏
			Intent intent03 = new Intent(context, ShouCangActivity.class);
			startActivity(intent03);
			break;
		case R.id.tv_geren_guanzhu_xq:
			// 跳转到关注界面
			Intent intent04 = new Intent(context, GuanZhuActivity.class);
			intent04.putExtra("type", "0");
			startActivity(intent04);
			break;
		case R.id.tv_geren_shenxing:
			if(entity==null){
				T.showShort(context, "正在加载中,请稍等....");
				return;
			}
			Intent intent05 = new Intent(context, ShenXingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", entity);
			intent05.putExtras(bundle);
			startActivity(intent05);
			break;
		case R.id.tv_geren_shezhi:
			// 跳转到设置界面
			Intent intent06 = new Intent(context, SheZhiActivity.class);
			startActivity(intent06);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Clearing entity before refetching means a resumed screen never hands out the previous
		// profile, and detail clicks wait for the new reply. getData runs on every resume,
		// including returns from the screens this fragment opens.
		entity = null;
		getData();
		super.onResume();
	}

}
