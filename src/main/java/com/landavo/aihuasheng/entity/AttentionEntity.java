/*
 * Parses one feed item into a flat object. The "type" string picks one of five layouts, sets the
 * int type to 0 through 4, and fills only the fields that layout carries, leaving the rest null.
 * Every layout reads the acting user from "user" and date_create from the root. The rest comes
 * from "pictures", from "reply" and its nested "pictures", or from "follow_user". A missing key
 * throws JSONException from getString, so no half-built entity is returned. An unknown type string
 * leaves type at 0, the same as upload_pictures, with every string field null and picArr empty.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionEntity implements Serializable{
	
	/**
	 * Set by the constructor from the JSON "type" text; 0 is also the value left for an
	 * unrecognised type.
	 */
	public int type;//0~4分别对应upload_pictures、words_reply、picture_reply、like_pictures、follow_user
	public String avatar;    //用户头像URL地址
	public String date_create;   //信息发表日期（yyyy-MM-dd HH:mm:ss）
	public String nick_name;   //用户昵称
	/**
	 * The acting user's is_follow, read from "user" in every layout. It is kept apart from
	 * is_follow, which in layout 4 belongs to the followed user.
	 */
	public String you_shang_is_follow;    //是否关注
	public String creator_uid;    //用户id
	/**
	 * In layouts 1 and 2, like_count and dislike_count come from the reply; in layout 0 they come
	 * from the work.
	 */
	public String like_count;    //喜欢人数
	public String collect_count;    //收藏人数

	public String title;    //作品标题
	public String uid;    //作品id
	public String is_collect;    //是否收藏,当前用户（收藏）
	public String is_dislike;    //是否反对,当前用户（吐槽）
	public String is_like;    //是否点赞,当前用户（加油）
	public String dislike_count;    //反对人数
	public String reply_count;    //回复人数
	public String pic_url;    //作品第一张图片
	
	public String info;    //评论内容
	public String id;    //回复id
	public String introduction;    //作品简介
	
	public String follow_user_avatar;    //被关注用户头像URL地址
	public String user_uid;    //用户ID
	public String is_follow;    //是否关注
	public String pictures_count;    //作品数量//参赛作品
	public String follower_count;    //粉丝数量
	public String follow_user_name;    //用户昵称
	
	
	/**
	 * Filled only in layout 0: the cover pic_url comes first, then each pic_url in
	 * pictures.pictures in array order.
	 */
	public ArrayList<String> picArr = new ArrayList<String>();
	
	public AttentionEntity(JSONObject obj) throws JSONException {
		
		String type = obj.getString("type");
		
		// Branches compare the raw string with equals, so a type differing in case or spacing
		// matches no branch.
		if(type.equals("upload_pictures")){
			this.type = 0;
			JSONObject ouser = obj.getJSONObject("user");
			JSONObject opictures = obj.getJSONObject("pictures");
			JSONArray opicturesArr = opictures.getJSONArray("pictures");
			
			date_create = obj.getString("date_create");
			nick_name = ouser.getString("nick_name");
			avatar = ouser.getString("avatar");
			you_shang_is_follow = ouser.getString("is_follow");
			creator_uid = ouser.getString("uid");
			
			
			title = opictures.getString("title");
			uid = opictures.getString("uid");
			is_collect = opictures.getString("is_collect");
			is_dislike = opictures.getString("is_dislike");
			is_like = opictures.getString("is_like");
			like_count = opictures.getString("like_count");
			dislike_count = opictures.getString("dislike_count");
			reply_count = opictures.getString("reply_count");
			collect_count = opictures.getString("collect_count");
			pic_url = opictures.getString("pic_url");
			
			// The cover is added before the array, so cover A with array [A, B] gives [A, A, B].
			picArr .add(pic_url);
			
			for(int i = 0;i<opicturesArr.length();i++){
				JSONObject opicture = opicturesArr.getJSONObject(i);
				picArr.add(opicture.getString("pic_url"));
			}
			
		}else if(type.equals("words_reply")){
			this.type = 1;
			
			JSONObject ouser = obj.getJSONObject("user"); 
			JSONObject oreply = obj.getJSONObject("reply");
			// In the two reply layouts, the work sits inside "reply" rather than at the root.
			JSONObject opictures = oreply.getJSONObject("pictures");
			
			
			you_shang_is_follow = ouser.getString("is_follow");
			
			date_create = obj.getString("date_create");
			info = oreply.getString("info");
			id = oreply.getString("id");
			
			dislike_count = oreply.getString("dislike_count");
			like_count = oreply.getString("like_count");
			
			title = opictures.getString("title");
			uid = opictures.getString("uid");
			introduction = opictures.getString("introduction");
			pic_url = opictures.getString("pic_url");
			
			nick_name = ouser.getString("nick_name");
			creator_uid = ouser.getString("uid");
			avatar = ouser.getString("avatar");
			
			
			
		}else if(type.equals("picture_reply")){
			this.type = 2;
			JSONObject ouser = obj.getJSONObject("user"); 
			JSONObject oreply = obj.getJSONObject("reply");
			JSONObject opictures = oreply.getJSONObject("pictures");
			
			
			you_shang_is_follow = ouser.getString("is_follow");
			
			
			
			date_create = obj.getString("date_create");
			
			nick_name = ouser.getString("nick_name");
			avatar = ouser.getString("avatar");
			creator_uid = ouser.getString("uid");
			
			info = oreply.getString("info");
			id = oreply.getString("id");
			
			dislike_count = oreply.getString("dislike_count");
			like_count = oreply.getString("like_count");
			
			pic_url = opictures.getString("pic_url");
			title = opictures.getString("title");
			uid = opictures.getString("uid");
			introduction = opictures.getString("introduction");
			
			
			
		}else if(type.equals("like_pictures")){
			this.type = 3;
			JSONObject ouser = obj.getJSONObject("user"); 
			JSONObject opictures = obj.getJSONObject("pictures");
			
			you_shang_is_follow = ouser.getString("is_follow");
			
			
			date_create = obj.getString("date_create");
			nick_name = ouser.getString("nick_name");
			avatar = ouser.getString("avatar");
			creator_uid = ouser.getString("uid");
			
			pic_url = opictures.getString("pic_url");
			title = opictures.getString("title");
			uid = opictures.getString("uid");
			introduction = opictures.getString("introduction");
		}else if(type.equals("follow_user")){
			this.type = 4;
			JSONObject ouser = obj.getJSONObject("user"); 
			// Layout 4 reads the followed user's profile, and its introduction is that user's, not
			// a work's.
			JSONObject ofollow_user = obj.getJSONObject("follow_user");
			
			you_shang_is_follow = ouser.getString("is_follow");
			
			date_create = obj.getString("date_create");
			nick_name = ouser.getString("nick_name");
			avatar = ouser.getString("avatar");
			creator_uid = ouser.getString("uid");
			
			follow_user_avatar = ofollow_user.getString("avatar");
			user_uid = ofollow_user.getString("uid");
			is_follow = ofollow_user.getString("is_follow");
			pictures_count = ofollow_user.getString("pictures_count");
			follower_count = ofollow_user.getString("follower_count");
			follow_user_name = ofollow_user.getString("nick_name");
			introduction = ofollow_user.getString("introduction");
			
		}
		
		
	}

	
	
	
}
