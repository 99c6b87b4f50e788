/*
 * Fetches banner ads from a caller-supplied URL and turns a JSON array of banner objects into
 * Banner models. loadAds sends a string request and passes both this manager and the caller's
 * listener to a BannerCallback. parseBanners walks the array in index order and builds one Banner
 * per element through parseBanner.
 */
package com.melvolix.poppy.manager;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.Banner;
import com.melvolix.poppy.lib.ContextHolder;

public class AdManager extends ContextHolder {
	public AdManager(Context context) {
		super(context);
		appContext = context;
	}

	public void loadAds(Context context, String url,
			final ResultCallback listener) {

		ApiRequest request = ApiRequest.create(context, url, true);

		request.requestString(new BannerCallback(this, listener));
	}

	/**
	 * Keeps the server's order. An empty array gives an empty list.
	 */
	protected ArrayList<Banner> parseBanners(JSONArray array) {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject ele = array.optJSONObject(i);

			Banner b = parseBanner(ele);

			banners.add(b);
		}
		return banners;
	}

	private Banner parseBanner(JSONObject ele) {
		Banner b = new Banner();
		// The opt accessors return "" or 0 for missing keys instead of throwing, so a sparse
		// banner object still yields a Banner.
		b.id = ele.optString("id");
		b.expireDate = ele.optString("expire_date");
		b.page = ele.optString("page");
		b.showType = ele.optString("show_type");
		b.imageUrl = ele.optString("image_url");
		b.priority = ele.optInt("priority");
		b.action = ele.optString("action");
		b.url = ele.optString("url");
		// Every banner built here gets sourceType 1, whatever the JSON holds.
		b.sourceType = 1;
		return b;
	}

	private Context appContext;

}
