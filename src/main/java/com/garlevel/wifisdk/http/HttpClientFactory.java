/*
 * Builds a HttpClient2 already pointed at the given URL, ready for post().
 */
package com.garlevel.wifisdk.http;

/**
 * 创建 HTTP 客户端。
 */
public class HttpClientFactory {

	public static HttpClient2 create(String url) {
		HttpClient2 client = new HttpClient2();
		client.setUrl(url);
		return client;
	}
}
