package com.landavo.aihuasheng.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The no-arg constructor leaves every field null and pictures empty.
 */
public class PicXQEntity implements Serializable {

	public String uid; // 当前访问比赛id
	public String collect_count; // 总收藏数
	public String like_count; // 总喜欢数
	public String dislike_count; // 总不喜欢数
	public String is_dislike; // 当前用户访问（是否已不喜欢): 1代表已不喜欢; 0代表未不喜欢
	public String is_like; // 当前用户访问（是否已点赞): 1代表已点赞; 0代表未点赞
	public String is_collect; // 当前用户访问（是否已收藏): 1代表已收藏; 0代表未收藏
	public String pic_url; // 作品图片url地址
	public String title; // 作品标题
	public String introduction; // 作品简介

	public ArrayList<PicXQ2Entity> pictures = new ArrayList<PicXQ2Entity>(); // 作品图片地址
	
	public String share_url; // 作品分享链接：share_url

	public PicXQEntity() {

	}

	/**
	 * share_url comes from the caller, not from obj. The pictures array is parsed first, so a bad
	 * element throws before any scalar field is set.
	 */
	public PicXQEntity(JSONObject obj, String share_url) throws JSONException {

		JSONArray opicturesArr = obj.getJSONArray("pictures");

		for (int i = 0; i < opicturesArr.length(); i++) {

			JSONObject opicture = opicturesArr.getJSONObject(i);

			pictures.add(new PicXQ2Entity(opicture));
		}

		this.share_url = share_url;
		uid = obj.getString("uid"); // 当前访问比赛id
		collect_count = obj.getString("collect_count"); // 总收藏数
		like_count = obj.getString("like_count"); // 总喜欢数
		dislike_count = obj.getString("dislike_count"); // 总不喜欢数
		is_dislike = obj.getString("is_dislike"); // 当前用户访问（是否已不喜欢): 1代表已不喜欢; 0代表未不喜欢
		is_like = obj.getString("is_like"); // 当前用户访问（是否已点赞): 1代表已点赞; 0代表未点赞
		is_collect = obj.getString("is_collect"); // 当前用户访问（是否已收藏): 1代表已收藏; 0代表未收藏
		pic_url = obj.getString("pic_url"); // 作品图片url地址
		
		title = obj.getString("title"); // 作品标题
		introduction = obj.getString("introduction"); // 作品简介
		

	}
}
