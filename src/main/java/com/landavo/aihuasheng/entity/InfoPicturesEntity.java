package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All keys are required. date_create must hold at least 10 characters in yyyy-MM-dd form.
 */
public class InfoPicturesEntity implements Serializable{
	
	public String pic_url;    //每个作品图片url
	public String is_like;    //当前用户访问（是否已点赞): 1代表已点赞; 0代表未点赞
	public String dislike_count;    //总不喜欢数
	public String is_dislike;    //当前用户访问（是否已不喜欢): 1代表已不喜欢; 0代表未不喜欢
	public String like_count;    //总喜欢数
	public String reply_count;    //总评论数
	public String uid;    //当前作品id
	public String title;    //作品标题
	public String date_create;    //作品传的日期
	public String yue;    //传的时间几月

	public String ri;    //传的几号
	
	public InfoPicturesEntity(JSONObject obj) throws JSONException {
		pic_url = obj.getString("pic_url");
		is_like = obj.getString("is_like");
		dislike_count = obj.getString("dislike_count");
		is_dislike = obj.getString("is_dislike");
		like_count = obj.getString("like_count");
		reply_count = obj.getString("reply_count");
		uid = obj.getString("uid");
		title = obj.getString("title");
		date_create = obj.getString("date_create");
		
		// "2015-03-07 ..." gives yue "3月" and ri "07", "2015-11-07 ..." gives yue "11月". A
		// shorter date throws StringIndexOutOfBoundsException.
		yue = date_create.substring(5,7);
		if(yue.substring(0, 1).equals("0")){
			yue = yue.substring(1, 2);
		}
		yue += "月";
		ri = date_create.substring(8,10);
		
	}
	
}
