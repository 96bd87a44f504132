/*
 * Turns a user profile JSON object into flat string fields. Counts, gender, nickname, avatar and
 * introduction come from the top level, while contact and location details come from the nested
 * info object. Most values that arrive as JSON null become an empty string. School, province, city
 * and area are unwrapped to the name inside their nested objects.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Serializable {
	/**
	 * 关注
	 */
	public String following_count;
	/**
	 * 粉丝
	 */
	public String follower_count;
	/**
	 * 赞的
	 */
	public String like_count;
	/**
	 * 图片
	 */
	public String pictures_count;
	/**
	 * 电话
	 */
	public String phone;
	/**
	 * 地址
	 */
	public String address;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 学校
	 */
	public String school;
	/**
	 * 真实
	 */
	public String real_name;
	/**
	 * 县区
	 */
	public String area;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 专业
	 */
	public String profession;
	/**
	 * 昵称
	 */
	public String nick_name;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 个性签名
	 */
	public String introduction;
	/**
	 * 性别 0女1男
	 */
	public String gender;

	/**
	 * The four counts and the avatar are copied as read, so a JSON null there stays as the text
	 * "null".
	 */
	public UserEntity(JSONObject json) throws JSONException {
		following_count = json.getString("following_count");
		follower_count = json.getString("follower_count");
		like_count = json.getString("like_count");
		pictures_count = json.getString("pictures_count");
		JSONObject jo = json.getJSONObject("info");
		phone = jo.getString("phone");
		// org.json reads a JSON null as the string "null". This check and the similar ones below
		// turn that into an empty string.
		if (phone.equals("null")) {
			phone = "";
		}

		// This first read only tests for null. Any other value must be an object with a name key,
		// or getJSONObject throws. For example, {"school":{"name":"X"}} yields "X".
		school = jo.getString("school");
		if (school.equals("null")) {
			school = "";
		} else {
			JSONObject oschool = jo.getJSONObject("school");
			school = oschool.getString("name");
			if (school.equals("null")) {
				school = "";
			}
		}
		email = jo.getString("email");
		if (email.equals("null")) {
			email = "";
		}

		address = jo.getString("address");
		if (address.equals("null")) {
			address = "";
		}
		real_name = jo.getString("real_name");
		if (real_name.equals("null")) {
			real_name = "";
		}
		// Province, area and city are unwrapped the same way, each to the name inside its own
		// nested object.
		province = jo.getString("province");
		if (province.equals("null")) {
			province = "";
		} else {
			JSONObject oprovince = jo.getJSONObject("province");
			province = oprovince.getString("name");
			if (province.equals("null")) {
				province = "";
			}
		}
		area = jo.getString("area");
		if (area.equals("null")) {
			area = "";
		} else {
			JSONObject oarea = jo.getJSONObject("area");
			area = oarea.getString("name");
			if (area.equals("null")) {
				area = "";
			}
		}
		city = jo.getString("city");
		if (city.equals("null")) {
			city = "";
		} else {
			JSONObject ocity = jo.getJSONObject("city");
			city = ocity.getString("name");
			if (city.equals("null")) {
				city = "";
			}
		}

		profession = jo.getString("profession");
		if (profession.equals("null")) {
			profession = "";
		}

		// Gender, nickname and introduction are read from the top-level object, not from info.
		gender = json.getString("gender");
		if (gender.equals("null")) {
			gender = "";
		}

		nick_name = json.getString("nick_name");
		if (nick_name.equals("null")) {
			nick_name = "";
		}

		avatar = json.getString("avatar");

		introduction = json.getString("introduction");
		if (introduction.equals("null")) {
			introduction = "";
		}
	}
}
