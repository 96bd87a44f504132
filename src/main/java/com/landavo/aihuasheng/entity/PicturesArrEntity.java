/*
 * Holds one picture url, either read from a JSON object's pic_url or left null by the no-arg
 * constructor.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PicturesArrEntity implements Serializable{
	
	public String pic_url;
	
	public PicturesArrEntity() {
		
	}
	public PicturesArrEntity(JSONObject obj) throws JSONException {
		pic_url = obj.getString("pic_url");
	}
	
}
