/*
 * Holds a recommended picture with its creator's avatar and uid and its like and dislike counts.
 * It can be built from org.json or fastjson input of the same shape.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TJPicturesEntity implements Serializable {
	/**
	 * 画师头像url
	 */
	public String avatar;
	/**
	 * 创建者uid
	 */
	public String creator_uid;
	/**
	 * 作品图片url
	 */
	public String pic_url;
	/**
	 * 作品标题
	 */
	public String title;
	/**
	 * 作品的7位ID
	 */
	public String uid;
	/**
	 * 踩的次数
	 */
	public int dislike_count;
	/**
	 * 点赞次数
	 */
	public int like_count;

	public TJPicturesEntity() {

	}

	/**
	 * Reads the nested creator object first. Any missing key throws JSONException.
	 */
	public TJPicturesEntity(JSONObject json) throws JSONException {
		JSONObject jo = json.getJSONObject("creator");
		avatar = jo.getString("avatar");
		creator_uid = jo.getString("uid");
		pic_url = json.getString("pic_url");
		title = json.getString("title");
		uid = json.getString("uid");
		dislike_count = json.getInt("dislike_count");
		like_count = json.getInt("like_count");
	}

	public TJPicturesEntity(com.alibaba.fastjson.JSONObject json, String string)
			throws JSONException {
		com.alibaba.fastjson.JSONObject jo = json.getJSONObject("creator");
		avatar = jo.getString("avatar");
		creator_uid = jo.getString("uid");
		pic_url = json.getString("pic_url");
		title = json.getString("title");
		uid = json.getString("uid");
		// fastjson hands the count over as text and parseInt converts it, so "12" gives 12. A
		// missing or non-numeric value throws NumberFormatException.
		dislike_count = Integer.parseInt(json.getString("dislike_count"));
		like_count = Integer.parseInt(json.getString("like_count"));
	}

}
