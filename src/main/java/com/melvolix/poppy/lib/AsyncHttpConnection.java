/*
 * Runs a form-encoded HTTP POST on a background RequestThread and reports by Message: 88881 with
 * headers, 88882 with a running offset, 88883 with the full body, 88880 for a non-200 status or
 * missing body, and 88884 with an exception. A pause keeps the text read so far in savedContent.
 * On resume, ResumeRunnable waits for the worker to stop, and RestartRunnable starts an
 * append-mode thread that sends the saved length as "offset" and puts the saved text before the
 * final body. Requests from runRequest report through RequestQueueHandler, which then runs the
 * next request stored in SharedPreferences.
 */
package com.melvolix.poppy.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolix.poppy.widget.MessageHandler;

@SuppressLint("HandlerLeak")
public class AsyncHttpConnection {

	ArrayList<NameValuePair> params;
	String url;
	/**
	 * Text kept across pauses; each pause appends to it, and a cancel or a completed download
	 * clears it.
	 */
	String savedContent = "";
	RequestThread worker;
	boolean paused;
	MessageHandler callback;

	private boolean cancelled;

	private HttpClient client;
	private int timeout;


	public AsyncHttpConnection(String theUrl, ArrayList<? extends NameValuePair> thePairs) {
		url = theUrl;
		// Copies the pairs, so later changes to the caller's list do not alter the request.
		params = new ArrayList<NameValuePair>(thePairs);
		cancelled = false;
		paused = false;
		timeout = 20 * 1000;
	}


	public void executeWithCallback(MessageHandler theCallback) {
		callback = theCallback;
		// Goes straight to the callback, so ending this request does not start a queued one.
		executeOrResume(callback, false);
	}

	public void executeOrResume(MessageHandler theCallback, boolean newRequest) {
		callback = theCallback;

		// True routes messages through RequestQueueHandler, which also drains the stored queue;
		// false sends them only to the callback.
		if (newRequest) {
			runRequest();
		} else {
			worker = new RequestThread(theCallback);
			worker.start();
		}
	}


	/* waits for the running request thread to stop, then restarts the request
	 * in append mode with the content saved so far
	*/
	public void resume() {
		LogUtils.logDebug("MHttpConnection", "resume");
		new Thread(new ResumeRunnable(this)).start();
	}


	// pause the async http request. Its content will be saved. use resume() to continue querying
	public void pause() {
		// The worker stops after its current read of up to 1024 bytes and saves what it has.
		paused = true;
	}


	// cancel the request and discard its saved content
	public void cancel() {
		// The worker discards its bytes, shuts down the client and posts no final message.
		cancelled = true;
	}


	// the small function will run a new request
	public void runRequest() {
		RequestQueueHandler handler = new RequestQueueHandler(this);
		worker = new RequestThread(handler);
		worker.start();
	}


	// retore from shared preferences if possible
	final void restoreFromPreferences() {
		// Each entry in this private preferences file is one queued request, stored as a JSON
		// string.
		final SharedPreferences prefs = MApplication.getInstance().getSharedPreferences("http_connection_async_queue", Context.MODE_PRIVATE);
		final Map<String, ?> list = prefs.getAll();

		if (!list.isEmpty()) {

			Iterator<String> it = list.keySet().iterator();
			// Only one entry is taken per call; the next one runs when this request ends and
			// RequestQueueHandler calls back here.
			if (it.hasNext()) {
				String optionType = it.next();
				String json = (String)list.get(optionType);
				SharedPreferences.Editor editor = prefs.edit();
				// Removed and committed before parsing, so an entry that fails to parse is dropped
				// rather than retried.
				editor.remove(optionType);
				editor.commit();

				try {
					JSONObject obj = new JSONObject(json);
					Iterator<?> kiter = obj.keys();

					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

					while (kiter.hasNext()) {
						String key = kiter.next().toString();
						// The "_url" key becomes the target URL; every other key becomes a form
						// field with its string value.
						if (key.equals("_url")) {
							url = obj.getString(key);
						} else {
							String value = obj.getString(key);
							pairs.add(new BasicNameValuePair(key, value));
						}
					}

					params = pairs;
					runRequest();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hands each message on to the callback. Once a request has ended (88880, 88883, 88884) the
	 * next stored request is started.
	 */
	static class RequestQueueHandler extends Handler {
		final AsyncHttpConnection conn;

		RequestQueueHandler(AsyncHttpConnection conn) {
			this.conn = conn;
		}

		@Override
		public void handleMessage(Message msg) {
			if (conn.callback != null) {
				conn.callback.handleMessage(msg);
			}
			// Runs after the callback, so the callback sees the final message before the next
			// request starts.
			if (msg.what == 88880 || msg.what == 88883 || msg.what == 88884) {
				conn.restoreFromPreferences();
			}
		}
	}

	////////////////////////////////
	// http thread to fetch content
	////////////////////////////////
	public class RequestThread extends Thread {

		private Handler handler;
		private boolean appendMode = false;
		private boolean running = false;
		private String prefix = "";

		public RequestThread(Handler h) {
			handler = h;
			appendMode = false;
		}

		public RequestThread(Handler h, boolean append, String s) {
			handler = h;
			appendMode = append;
			prefix = s;
		}

		private void postMessage(int which, Object obj) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = which;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}

		public boolean isRunning() {
			return running;
		}

		// length of the leading bytes that end on a complete UTF-8 character
		private int completeUtf8Length(byte[] b) {
			int i = b.length;
			int back = 0;
			// Steps back over at most three trailing continuation bytes (10xxxxxx) to reach the
			// lead byte. Example: a buffer ending in E4 B8 stops on E4, which needs 3 bytes, but
			// only 2 follow from it, so both are excluded. A buffer ending in plain ASCII needs 1
			// and is kept whole.
			while (i > 0 && back < 3 && (b[i - 1] & 0xC0) == 0x80) {
				i--;
				back++;
			}
			if (i == 0) {
				return b.length;
			}
			int lead = b[i - 1] & 0xFF;
			int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
			return (b.length - (i - 1) < need) ? i - 1 : b.length;
		}

		@Override
		public void run() {

			running = true;
			// Stored in the shared field so the cancel branch can shut down its connection
			// manager.
			client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
			HttpPost httpPost = new HttpPost(url);


			try {
				// Progress starts at the saved text's length, so reported offsets cover the whole
				// resumed content.
				int currentOffset = prefix.length();
				ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(params);
				if (appendMode) {
					postMessage(88882, currentOffset);
					LogUtils.logDebug("MHttpConnection", "offset" + String.valueOf(savedContent.length()));
					// Tells the server how much text is already held, as savedContent's character
					// length.
					requestParams.add(new BasicNameValuePair("offset", String.valueOf(savedContent.length())));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));


				HttpResponse response = client.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();

				// A non-200 status posts the code and reads no body.
				if (code != 200) {
					postMessage(88880, code);
				} else {
					postMessage(88881, response.getAllHeaders());

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						InputStream is = entity.getContent();
						byte[] buffer = new byte[1024];

						int rc = 0;
						// Both flags are checked before each read, so a pause or cancel takes
						// effect within one buffer.
						while (!cancelled && !paused && (rc = is.read(buffer)) != -1) {
							bos.write(buffer, 0, rc);
							currentOffset += rc;

							if (!cancelled && !paused) {
								postMessage(88882, currentOffset);
							}
						}

						LogUtils.logDebug("MHttpConnection", "closing...");
						byte[] byteArray = bos.toByteArray();

						bos.close();
						LogUtils.logDebug("MHttpConnection", "outStream closed!");
						LogUtils.logDebug("MHttpConnection", "inputStream closed!");
						LogUtils.logDebug("MHttpConnection", "all closed!");

						// Cancel and pause post no final message, so RequestQueueHandler does not
						// start the next queued request.
						if (cancelled) {
							savedContent = "";
							//cancel all
							client.getConnectionManager().shutdown();
						} else if (paused) {
							LogUtils.logDebug("MHttpConnection", "paused! saving content...");
							savedContent += new String(byteArray, 0, completeUtf8Length(byteArray), "UTF-8");
							LogUtils.logDebug("MHttpConnection", "done:" + savedContent);
						} else {
							savedContent = "";
							String szResponse = new String(byteArray, "UTF-8");
							postMessage(88883, prefix + szResponse);
						}

					} else {
						postMessage(88880, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				postMessage(88884, e);
			}

			// Cleared only after every message is posted; ResumeRunnable waits on this before
			// restarting.
			running = false;
		}
	};
}
