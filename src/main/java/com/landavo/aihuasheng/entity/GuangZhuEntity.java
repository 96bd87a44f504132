/*
 * Reads one work for a list. The creator's avatar and uid come from the nested "creator" object,
 * and the work's url, title, uid, counts and like and dislike flags come from the root, all kept
 * as strings.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GuangZhuEntity implements Serializable{
	
	/**
	 * Leaves every field null.
	 */
	public GuangZhuEntity() {}
	public String avatar;    //用户头像URL地址
	public String creator_uid;    //用户ID
	public String pic_url;    //作品第一张图片
	public String collect_count;    //收藏数
	public String like_count;    //喜欢数
	public String is_like;    //是否喜欢点赞
	public String reply_count;    //评论数
	public String is_dislike;    //是否反对
	public String title;    //作品标题
	public String dislike_count;    //反对数
	public String uid;    //作品UID
	
	public GuangZhuEntity(JSONObject obj) throws JSONException {
		// A missing or non-object creator throws JSONException before any field is set.
		JSONObject ocreator = obj.getJSONObject("creator");
		avatar = ocreator.getString("avatar");
		creator_uid = ocreator.getString("uid");
		
		pic_url = obj.getString("pic_url");
		collect_count = obj.getString("collect_count");
		like_count = obj.getString("like_count");
		is_like = obj.getString("is_like");
		reply_count = obj.getString("reply_count");
		is_dislike = obj.getString("is_dislike");
		title = obj.getString("title");
		dislike_count = obj.getString("dislike_count");
		uid = obj.getString("uid");
	}
	
	
	
}
