/*
 * Holds one picture record with its creator's details, parsed from an org.json object. Avatar,
 * nickname and creator uid come from the nested "creator" object, and the rest comes from the top
 * level.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouCangEntity implements Serializable {

	public String uid;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 昵称
	 */
	public String nick_name;
	/**
	 * 如果不是画师7位的id
	 */
	public String huashi_uid;
	/**
	 * 图片
	 */
	public String pic_url;
	/**
	 * 图片时间
	 */
	public String date_create;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 简介
	 */
	public String introduction;

	/**
	 * A missing key or a missing creator object throws JSONException, so no partly filled instance
	 * is returned.
	 */
	public ShouCangEntity(JSONObject json) throws JSONException {
		JSONObject jo = json.getJSONObject("creator");
		avatar = jo.getString("avatar");
		nick_name = jo.getString("nick_name");
		// The creator's uid is stored here, apart from the picture's own uid, which is read below.
		huashi_uid = jo.getString("uid");

		pic_url = json.getString("pic_url");
		uid = json.getString("uid");

		date_create = json.getString("date_create");
		title = json.getString("title");
		introduction = json.getString("introduction");
	}
}
