/*
 * Reads a name, image url, introduction, id, and reply and picture counts from one JSON object,
 * all as strings.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FaxianDetailEntity implements Serializable {
	//发现二级下的包括视频图片显示
	public String name;    //比赛标题
	public String pic_url;    //比赛图片URL
	public String introduction;    //比赛描述
	public String id;    //参赛比赛Uid
	public String reply_count;    //比赛评论数
	public String pictures_count;    //比赛下作品总数
	
	public FaxianDetailEntity(JSONObject obj) throws JSONException {
		//发现二级下的包括视频列表显示
		name = obj.getString("name");
		pic_url = obj.getString("pic_url");
		introduction = obj.getString("introduction");
		// getString returns a JSON null as the text "null", so a null introduction becomes empty
		// here, while other fields keep "null".
		if(introduction.equals("null")){
			introduction = "";
		}
		id = obj.getString("id");
		reply_count = obj.getString("reply_count");
		pictures_count = obj.getString("pictures_count");
	}
	
}
