/*
 * Reads pic_url, title and uid from one JSON object; any missing key throws JSONException.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CansaiEntity implements Serializable{
	
	public String pic_url;    //参赛作品-图片URL
	public String title;    //每个参赛作品的title
	public String uid;    //每个参赛作品的ID
	
	public CansaiEntity(JSONObject obj) throws JSONException {
		pic_url = obj.getString("pic_url");
		title = obj.getString("title");
		uid = obj.getString("uid");
	}
	
	
}
