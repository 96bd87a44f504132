/*
 * Reads one contest card. The creator's avatar, uid and nickname come from the nested creator
 * object. The contest's image, name, id, join flag and like, picture and player counts come from
 * the root.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RemenSaishiEntity implements Serializable{
	
	/**
	 * Leaves every field null.
	 */
	public RemenSaishiEntity() {}
	public String avatar;    //创建该比赛用户头像URL
	public String creator_uid;    //创建该比赛用户ID
	public String pic_url;    //比赛图片URL
	public String name;    //比赛标题
	public String nick_name;    //创建该比赛用户nickname
	public String is_join;    //用户是否参加：1参加过，0未参加
	public String uid;    //比赛id
	public String like_count;    //比赛总获赞数量
	public String pictures_count;    //参赛数量
	public String player_count;    //(参赛)作者数量
	
	public RemenSaishiEntity(JSONObject obj) throws JSONException {
		// Reads from creator and from the root are interleaved; a missing key in either throws
		// JSONException, and no entity is built.
		JSONObject ocreator = obj.getJSONObject("creator");
		avatar = ocreator.getString("avatar");
		creator_uid = ocreator.getString("uid");
		
		pic_url = obj.getString("pic_url");
		name = obj.getString("name");
		nick_name = ocreator.getString("nick_name");
		is_join = obj.getString("is_join");
		uid = obj.getString("uid");
		like_count = obj.getString("like_count");
		pictures_count = obj.getString("pictures_count");
		player_count = obj.getString("player_count");
	}
	
}
