/*
 * Holds one URL's cache record together with the outgoing request data. HttpRequest sends params
 * and bodies with the request; after caching a response, it fills lastModified, etag, path and
 * timestamp for CacheManager to store.
 */
package com.melvolix.image;

import java.util.HashMap;

import org.apache.http.entity.mime.content.ContentBody;

public class CacheInfo {
	private String url;
	private String lastModified;
	private String etag;
	private String path;
	/**
	 * Milliseconds since the epoch at which the cached file was saved; loadCachedBitmap ignores
	 * files older than two days.
	 */
	private long timestamp;

	/** 请求参数 */
	private HashMap<String, String> params;
	private HashMap<String, ContentBody> bodies;

	public CacheInfo() {
		super();
	}

	public CacheInfo(String url, String lastModified, String etag, String path, long timestamp) {
		super();
		this.url = url;
		this.lastModified = lastModified;
		this.etag = etag;
		this.path = path;
		this.timestamp = timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Created on first use so callers never get null; a non-empty map makes HttpRequest send a
	 * POST.
	 */
	public HashMap<String, String> getParams() {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

	/**
	 * Any entry here makes HttpRequest send a multipart POST, which then also carries the params
	 * as string parts.
	 */
	public HashMap<String, ContentBody> getBodies() {
		if (bodies == null) {
			bodies = new HashMap<String, ContentBody>();
		}
		return bodies;
	}

	@Override
	public String toString(){
		return url != null ? url : super.toString();
	}

}
