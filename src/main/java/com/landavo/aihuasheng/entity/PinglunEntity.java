/*
 * Reads one comment: the date and text come from the root object, and the commenter's avatar,
 * nickname and uid come from the nested creator object.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PinglunEntity implements Serializable{
	
	public PinglunEntity() {}
	public String date_create;    //评论创建日期
	public String avatar;    //当前用户头像URL
	public String nick_name;    //当前用户昵称
	public String uid;    //当前用户ID
	public String info;    //当前用户评论内容
	
	public PinglunEntity(JSONObject obj) throws JSONException {
		// creator is fetched first, so a missing creator throws JSONException before the date or
		// text is read.
		JSONObject ocreator = obj.getJSONObject("creator");
		
		date_create = obj.getString("date_create");
		avatar = ocreator.getString("avatar");
		nick_name = ocreator.getString("nick_name");
		uid = ocreator.getString("uid");
		info = obj.getString("info");
	}
	
	
	
}
