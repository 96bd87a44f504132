/*
 * Static accessors over SharedPreferences. User data (avatar, uid, token, alipwd) lives in the
 * userInfo file, a first-use flag in app, and a cached recommendation string in ihuasheng. Setters
 * open an editor and commit synchronously, ignoring commit's boolean result. String getters return
 * an empty string when the key was never written.
 */
package com.landavo.aihuasheng.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.landavo.aihuasheng.util.ApkTools;

public class SPBiz {
	/**
	 * commit writes before returning, so a read made right after this call sees the new value.
	 */
	public static void setAvatar(Context context, String avatar) {
		// 得到SharedPreferences
		SharedPreferences userInfoPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 实例化Editor对象
		SharedPreferences.Editor editor = userInfoPreferences.edit();
		// 存储头像地址
		editor.putString("avatar", avatar);
		// 提交更新
		editor.commit();
	}
	public static void setUid(Context context, String uid) {
		// 得到SharedPreferences
		SharedPreferences userInfoPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 实例化Editor对象
		SharedPreferences.Editor editor = userInfoPreferences.edit();
		// 存储uid
		editor.putString("uid", uid);
		// 提交更新
		editor.commit();
	}
	/**
	 * The key is the current version string from ApkTools, so the flag is kept per version. After
	 * the version string changes, getIsFirstUse returns true again until this is called.
	 */
	public static void setNotFirstUse(Context context) {
		// 得到SharedPreferences
		SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		// 实例化Editor对象
		SharedPreferences.Editor e = sp.edit();
		// 记录当前版本已使用过
		e.putBoolean(ApkTools.getLocalVersion(context), false);
		// 提交更新
		e.commit();
	}
	public static boolean getIsFirstUse(Context context) {
		// 得到SharedPreferences
		SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		// Defaults to true, so a version never marked reads as first use.
		return sp.getBoolean(ApkTools.getLocalVersion(context), true);
	}
	public static void setToken(Context context, String token) {
	    // 得到SharedPreferences
		SharedPreferences userInfoPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	    // 实例化Editor对象
		SharedPreferences.Editor editor = userInfoPreferences.edit();
		// 存储token
		editor.putString("token", token);
	    // 提交更新
		editor.commit();
	}
	public static void setAliPwd(Context context, String pwd) {
	    // 得到SharedPreferences
		SharedPreferences userInfoPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	    // 实例化Editor对象
		SharedPreferences.Editor editor = userInfoPreferences.edit();
		// 存储alipwd
		editor.putString("alipwd", pwd);
	    // 提交更新
		editor.commit();
	}
	// 获取alipwd
	public static String getAliPwd(Context context){
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("alipwd", "");
	}
	// 获取头像地址
	public static String getAvatar(Context context){
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("avatar", "");
	}
	// 获取token
	public static String getToken(Context context){
		// DialogBiz sends this value as the token header, so an unset token is sent as an empty
		// value.
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("token", "");
	}
	// 获取uid
	public static String getUid(Context context){
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "");
	}
	//推荐
	public static void setTuiJianCache(Context context, String text) {
	    // 得到SharedPreferences
		SharedPreferences sp = context.getSharedPreferences("ihuasheng", Context.MODE_PRIVATE);
	    // 实例化Editor对象
		SharedPreferences.Editor editor = sp.edit();
		// 存储推荐缓存
		editor.putString("tuijian", text);
	    // 提交更新
		editor.commit();
	}
	// 获取推荐
	public static String getTuiJianCache(Context context){
		return context.getSharedPreferences("ihuasheng", Context.MODE_PRIVATE).getString("tuijian", "");
	}
}
