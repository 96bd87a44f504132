/*
 * Holds one comment's info text read from a JSON object; a missing key throws JSONException.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureReplysEntity implements Serializable{
	
	//用户评论
	
	public String info;    //评论内容
	
	public PictureReplysEntity(JSONObject obj) throws JSONException {
		
		info = obj.getString("info");
	}
	
}
