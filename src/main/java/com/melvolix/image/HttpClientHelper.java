/*
 * Executes a single Apache HttpClient request on a new DefaultHttpClient, so no connections or
 * cookies carry over between calls. Failures surface as the IOException thrown by execute.
 */
package com.melvolix.image;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs one request of HttpRequest on a client of its own, with 20 s connect and read timeouts.
 * The caller reads the response entity.
 */
public class HttpClientHelper {
	private static final int TIMEOUT = 20 * 1000;

	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// setConnectionTimeout bounds the connect, and setSoTimeout bounds each wait for data;
		// both are 20000 ms.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return client.execute(request);
	}
}
