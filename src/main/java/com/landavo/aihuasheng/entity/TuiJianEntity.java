/*
 * Gathers a recommendation page into four lists: banners, pictures, official recommended pictures
 * and hot users. Each list is built by passing every array element to that item type's
 * constructor. One constructor reads fastjson input and one reads org.json; both fill the lists in
 * the same order and expect all four arrays to be present. The no-argument constructor gives four
 * empty lists, so a freshly built instance has no null list.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class TuiJianEntity implements Serializable {
	public ArrayList<TJBannersEntity> banners;
	public ArrayList<TJPicturesEntity> pictures;
	public ArrayList<TuiJianHuaShiEntity> hot_users;
	public ArrayList<TJPicturesEntity> official_recmd_pictures;

	public TuiJianEntity() {
		banners = new ArrayList<TJBannersEntity>();
		pictures = new ArrayList<TJPicturesEntity>();
		hot_users = new ArrayList<TuiJianHuaShiEntity>();
		official_recmd_pictures = new ArrayList<TJPicturesEntity>();
	}

	/**
	 * This path calls each item's two-argument constructor. fastjson's getJSONArray yields null
	 * for a missing key, so each of the four arrays must exist or the size() call fails.
	 */
	public TuiJianEntity(com.alibaba.fastjson.JSONObject json, String cache)
			throws JSONException {
		banners = new ArrayList<TJBannersEntity>();
		pictures = new ArrayList<TJPicturesEntity>();
		hot_users = new ArrayList<TuiJianHuaShiEntity>();
		official_recmd_pictures = new ArrayList<TJPicturesEntity>();
		// Elements keep the order of the source array. An empty array leaves its list empty.
		com.alibaba.fastjson.JSONArray pictures_array = json
				.getJSONArray("pictures");
		for (int i = 0; i < pictures_array.size(); i++) {
			TJPicturesEntity entity = new TJPicturesEntity(
					pictures_array.getJSONObject(i), "cache");
			pictures.add(entity);
		}
		com.alibaba.fastjson.JSONArray banners_array = json
				.getJSONArray("banners");
		for (int i = 0; i < banners_array.size(); i++) {
			TJBannersEntity entity = new TJBannersEntity(
					banners_array.getJSONObject(i), "cache");
			banners.add(entity);
		}
		// Official recommendations reuse TJPicturesEntity, so they need the same creator, like and
		// dislike fields as ordinary pictures.
		com.alibaba.fastjson.JSONArray res_array = json
				.getJSONArray("official_recmd_pictures");
		for (int i = 0; i < res_array.size(); i++) {
			TJPicturesEntity entity = new TJPicturesEntity(
					res_array.getJSONObject(i), "cache");
			official_recmd_pictures.add(entity);
		}
		com.alibaba.fastjson.JSONArray array = json.getJSONArray("hot_users");
		for (int i = 0; i < array.size(); i++) {
			TuiJianHuaShiEntity entity = new TuiJianHuaShiEntity(
					array.getJSONObject(i), "cache");
			hot_users.add(entity);
		}
	}

	/**
	 * Same layout as the fastjson constructor. Here org.json throws JSONException at the first
	 * missing array or bad element, and the whole object is abandoned.
	 */
	public TuiJianEntity(org.json.JSONObject json) throws JSONException {
		banners = new ArrayList<TJBannersEntity>();
		pictures = new ArrayList<TJPicturesEntity>();
		hot_users = new ArrayList<TuiJianHuaShiEntity>();
		official_recmd_pictures = new ArrayList<TJPicturesEntity>();
		org.json.JSONArray pictures_array = json.getJSONArray("pictures");
		for (int i = 0; i < pictures_array.length(); i++) {
			TJPicturesEntity entity = new TJPicturesEntity(
					pictures_array.getJSONObject(i));
			pictures.add(entity);
		}
		org.json.JSONArray banners_array = json.getJSONArray("banners");
		for (int i = 0; i < banners_array.length(); i++) {
			TJBannersEntity entity = new TJBannersEntity(
					banners_array.getJSONObject(i));
			banners.add(entity);
		}
		org.json.JSONArray res_array = json.getJSONArray("official_recmd_pictures");
		for (int i = 0; i < res_array.length(); i++) {
			TJPicturesEntity entity = new TJPicturesEntity(
					res_array.getJSONObject(i));
			official_recmd_pictures.add(entity);
		}
		org.json.JSONArray array = json.getJSONArray("hot_users");
		for (int i = 0; i < array.length(); i++) {
			TuiJianHuaShiEntity entity = new TuiJianHuaShiEntity(
					array.getJSONObject(i));
			hot_users.add(entity);
		}
	}
}
