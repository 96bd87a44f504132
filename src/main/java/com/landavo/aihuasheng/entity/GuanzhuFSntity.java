/*
 * Reads one user's profile row from a flat JSON object: avatar, nickname, uid, follow flag, and
 * picture, follower, like and following counts, all as strings.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanzhuFSntity implements Serializable{
	
	public String avatar;    //用户的头像地址URL
	public String nick_name;    //用户昵称
	public String pictures_count;    //用户参赛作品数量
	public String follower_count;    //用户粉丝数量
	public String like_count;    //用户喜欢数量
	/**
	 * Kept as text, so callers compare strings rather than numbers.
	 */
	public String is_follow;    //（0）没关注（1）已关注
	public String uid;    //用户的ID
	public String following_count;    //用户关注数量
	
	public GuanzhuFSntity(JSONObject obj) throws JSONException {
		avatar = obj.getString("avatar");
		nick_name = obj.getString("nick_name");
		pictures_count = obj.getString("pictures_count");
		follower_count = obj.getString("follower_count");
		like_count = obj.getString("like_count");
		is_follow = obj.getString("is_follow");
		uid = obj.getString("uid");
		following_count = obj.getString("following_count");
		
	}
}
