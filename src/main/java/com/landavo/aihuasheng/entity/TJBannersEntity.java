/*
 * Wraps a single banner picture URL, filled from either an org.json or a fastjson object.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TJBannersEntity implements Serializable {
	/**
	 * 图片url
	 */
	public String pic_url;

	public TJBannersEntity() {
	}

	public TJBannersEntity(JSONObject json) throws JSONException {
		pic_url = json.getString("pic_url");
	}

	/**
	 * With fastjson, a missing pic_url leaves the field null instead of throwing.
	 */
	public TJBannersEntity(com.alibaba.fastjson.JSONObject json, String string)
			throws JSONException {
		pic_url = json.getString("pic_url");
	}

}
