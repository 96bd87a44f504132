/*
 * Wraps one picture url read from pic_url; PicXQEntity builds one for each entry of its pictures
 * array.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PicXQ2Entity implements Serializable{
	
	public String pic_url;    //每个作品图片url
	
	public PicXQ2Entity(JSONObject obj) throws JSONException {
		pic_url = obj.getString("pic_url");
	}
	
}
