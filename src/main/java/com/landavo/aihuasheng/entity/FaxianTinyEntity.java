/*
 * Reads a name and an id from one JSON object; a missing key throws JSONException.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FaxianTinyEntity  implements Serializable{
	//发现二级下的包括视频图片显示
	public String name;    //模版名字
	public String id;    //模板id
	
	
	public FaxianTinyEntity(JSONObject obj) throws JSONException {
		//发现二级下的包括视频列表显示
		name = obj.getString("name");
		id = obj.getString("id");
	}
	
	
	
}
