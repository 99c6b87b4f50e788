/*
 * Holds a URL and a string parameter map for a request stored in t_freeze, with helpers that
 * convert the map to and from JSON. getParams creates an empty map on first use, so toJson never
 * receives null. fromJson reads every key back with optString, so every value in the rebuilt map
 * is a string.
 */
package com.melvolix.image;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FrozenRequest {

	private String url;
	private HashMap<String, String> params;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getParams() {
		if (params == null)
			params = new HashMap<String, String>();
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public static JSONObject toJson(HashMap<String, String> map) {
		return new JSONObject(map);
	}

	public static HashMap<String, String> fromJson(JSONObject object) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, object.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

}
