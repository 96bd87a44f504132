package com.landavo.aihuasheng.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school or an area: its numeric id (kept as a string) and its name. Both keys are required.
 */
public class SchoolEntity implements Serializable {

	public String id;
	public String name;

	public SchoolEntity(JSONObject obj) throws JSONException {
		// getString throws JSONException when the key is absent; a numeric id comes back as its
		// text.
		id = obj.getString("id");
		name = obj.getString("name");
	}
}
