/*
 * Holds one recommended artist entry: avatar, nickname, picture and follower counts, follow flag
 * and uid. All values are kept as strings.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianHuaShiEntity implements Serializable {
	/**
	 * 画师头像url
	 */
	public String avatar;
	/**
	 * 昵称
	 */
	public String nick_name;
	/**
	 * 图片数量
	 */
	public String pictures_count;
	/**
	 * 粉丝数
	 */
	public String follower_count;
	/**
	 * 是否关注
	 */
	public String is_follow;
	/**
	 * 7位uid
	 */
	public String uid;

	/**
	 * Every value is read as a string, so callers must parse the counts and the follow flag
	 * themselves. A missing key throws JSONException.
	 */
	public TuiJianHuaShiEntity(JSONObject json) throws JSONException {
		avatar = json.getString("avatar");
		nick_name = json.getString("nick_name");
		pictures_count = json.getString("pictures_count");
		follower_count = json.getString("follower_count");
		is_follow = json.getString("is_follow");
		uid = json.getString("uid");
	}

	/**
	 * Mirrors the org.json constructor, except that fastjson gives null for a missing key instead
	 * of throwing.
	 */
	public TuiJianHuaShiEntity(com.alibaba.fastjson.JSONObject json,
			String string) throws JSONException {
		avatar = json.getString("avatar");
		nick_name = json.getString("nick_name");
		pictures_count = json.getString("pictures_count");
		follower_count = json.getString("follower_count");
		is_follow = json.getString("is_follow");
		uid = json.getString("uid");
	}

}
