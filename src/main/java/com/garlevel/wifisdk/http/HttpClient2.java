/*
 * Sends one POST per call to the URL set beforehand, so setUrl must come before post, or new
 * URL(null) fails. Instances come from HttpClientFactory because the constructor is
 * package-private. Each call opens its own connection and always disconnects it in the outer
 * finally, with 15 s connect and read timeouts.
 */
package com.garlevel.wifisdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 简单的 HTTP 客户端：POST 一段 UTF-8 文本并读回应答。
 */
public class HttpClient2 {

	private static final int TIMEOUT = 15000;

	private String url;

	HttpClient2() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 以 application/json 提交 body，返回应答正文；非 2xx 应答抛出 IOException。
	 */
	public String post(String body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Extra headers are set after Content-Type, so a caller's Content-Type entry replaces
			// the default.
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// A null body is sent as an empty body. The byte count is known up front, so
			// fixed-length streaming sends exactly that Content-Length.
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				// The whole response is collected before decoding, so multi-byte UTF-8 characters
				// split across 4096-byte reads still decode correctly.
				return buf.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
