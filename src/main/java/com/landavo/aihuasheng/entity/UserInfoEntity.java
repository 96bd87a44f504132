/*
 * Holds another user's public profile from the nested user object, together with that user's
 * pictures. Each picture is wrapped as InfoPicturesEntity in array order.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEntity implements Serializable {

	public String avatar;
	public String follower_count;
	public String uid;
	public String is_follow;
	public String following_count;
	public String like_count;
	public String pictures_count;
	public String nick_name;
	public String introduction;

	public ArrayList<InfoPicturesEntity> pictures;

	/**
	 * Only the introduction is changed from "null" to an empty string; the other fields keep
	 * whatever text getString returns. Any missing key throws JSONException.
	 */
	public UserInfoEntity(JSONObject json) throws JSONException {
		pictures = new ArrayList<InfoPicturesEntity>();

		JSONObject jo = json.getJSONObject("user");
		avatar = jo.getString("avatar");
		follower_count = jo.getString("follower_count");
		uid = jo.getString("uid");
		is_follow = jo.getString("is_follow");
		following_count = jo.getString("following_count");
		like_count = jo.getString("like_count");
		pictures_count = jo.getString("pictures_count");
		nick_name = jo.getString("nick_name");

		introduction = jo.getString("introduction");
		if(introduction.equals("null")){
			introduction = ""; 
		}
		
		JSONArray pictures_array = json.getJSONArray("pictures");
		for (int i = 0; i < pictures_array.length(); i++) {
			InfoPicturesEntity entity = new InfoPicturesEntity(
					pictures_array.getJSONObject(i));
			pictures.add(entity);
		}
	}

}
