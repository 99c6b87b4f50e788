/*
 * SQLite helper for the database "http_database" (version 1), which holds two tables. The t_url
 * table keeps per-URL cache metadata (last-modified, etag, file path, update time), read and
 * written through CacheInfo objects. The t_freeze table keeps frozen requests as a URL plus
 * parameters serialized to JSON by FrozenRequest. A single shared instance comes from getInstance,
 * and most methods synchronize on it. The constructor opens the database at once, so both tables
 * exist before any query.
 */
package com.melvolix.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvolix.poppy.lib.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CacheManager extends SQLiteOpenHelper {

	/**
	 * Order matters: queryUrl reads fields through COLUMNS[1] to COLUMNS[4], and index 0 is the
	 * url.
	 */
	public static final String[] COLUMNS = { "url", "last_modified", "etag",
			"filepath", "last_update" };

	/**
	 * Creates the instance on the first call; the context passed on any later call is ignored.
	 */
	public static CacheManager getInstance(Context context){
		if (instance == null)
			instance = new CacheManager(context);
		return instance;
	}
	
	private static CacheManager instance;
	private Context context;

	public CacheManager(Context context) {
		super(context, "http_database", null, 1);
		setContext(context);
		// Opening the writable database here makes SQLiteOpenHelper run onCreate during
		// construction rather than on first use.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets this run again without error; a failure is only logged, so
		// construction still completes.
		try {
			db.execSQL("create table if not exists t_url "
					+ "(_id integer primary key autoincrement,"
					+ "url text, last_modified text, etag text, filepath text, last_update integer);");
			db.execSQL("create table if not exists t_freeze "
					+ "(_id integer primary key autoincrement,"
					+ "url text, post_data text);");
		} catch (Exception e) {
			LogUtils.logDebug("NetDBHelper", "打开或创建数据库失败");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; the existing tables are left unchanged whatever the version.
		LogUtils.logDebug("NetDBHelper", "数据库更新到 version" + newVersion);
	}

	public synchronized int deleteUrl(String _url){
		SQLiteDatabase db = getWritableDatabase();
		int result;
		// Removes every row with this url, duplicates included, and returns how many went; that is
		// 0 when none matched.
		result = db.delete("t_url", "url=? ", new String[] { _url });
		LogUtils.logDebug("CacheManager", "affect +" + result + " row data， delete url =" + _url
				+ " successfully!");
		return result;
	}
	
	public synchronized int deleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		int result;
		// A null where clause empties all of t_url; t_freeze is not touched.
		result = db.delete("t_url", null, null);
		LogUtils.logDebug("NetDBHelper", "affect +" + result + " row data， delete table =t_url"
				+ " successfully!");
		return result;
	}
	
	
	public synchronized void close() {
		try {
			// Errors while closing are printed, not thrown.
			getWritableDatabase().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/*
	 * 是否存在此url
	 */
	public synchronized boolean hasUrl(String _url) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cs;
		cs = db.query("t_url", new String[] { "url" }, "url=?",
				new String[] { _url }, null, null, null);
		// True when at least one row matches; the cursor is closed before returning.
		boolean moveToFirst = cs.moveToFirst();
		cs.close();
		return moveToFirst;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails; the database is then closed, and the
	 * next getWritableDatabase call reopens it.
	 */
	public long insertRow(ContentValues initialValues) {
		SQLiteDatabase db = getWritableDatabase();
		long rowId = db.insert("t_url", null, initialValues);
		db.close();
		return rowId;
	}

	/*
	 * 插入一个url,返回是否成功
	 */
	public synchronized boolean insertUrl(CacheInfo cacheInfo) {
		// No hasUrl check is made, so two calls for the same url leave two rows; updateUrl is the
		// path that reuses an existing row.
		boolean success = false;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("url", cacheInfo.getUrl());
			initialValues.put("last_modified", cacheInfo.getLastModified());
			initialValues.put("etag", cacheInfo.getEtag());
			initialValues.put("filepath", cacheInfo.getPath());
			initialValues.put("last_update", cacheInfo.getTimestamp());

			long rowId = insertRow(initialValues);
			// -1 from insertRow and any thrown exception both end in false.
			if (rowId == -1) {
				LogUtils.logDebug("NetDBHelper", "Error from insertURL:" + rowId);
			} else {
				LogUtils.logDebug("NetDBHelper", "insertURL successful! ");
				success = true;
			}

		} catch (Exception e) {
			LogUtils.logDebug("NetDBHelper", "Error from insertURL:" + e.toString());
		}
		return success;
	}

	public void updateUrl(CacheInfo cacheInfo) {

		SQLiteDatabase db = getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		// Empty validators are skipped so that an update keeps the stored ones; for example, a
		// response with an etag but no last-modified keeps the old last_modified.
		if (!TextUtils.isEmpty(cacheInfo.getLastModified()))
			initialValues.put("last_modified", cacheInfo.getLastModified());
		if (!TextUtils.isEmpty(cacheInfo.getEtag()))
			initialValues.put("etag", cacheInfo.getEtag());

		initialValues.put("filepath", cacheInfo.getPath());
		initialValues.put("last_update", cacheInfo.getTimestamp());

		try {
			int update = db.update("t_url", initialValues, "url=?",
					new String[] { cacheInfo.getUrl() });
			// Zero rows updated means the url has no row yet, so the same values plus the url are
			// inserted; validators skipped above are then stored as null.
			if (update == 0) {
				initialValues.put("url", cacheInfo.getUrl());
				insertRow(initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when no row matches or when anything throws; if several rows match, the first
	 * returned is used.
	 */
	public synchronized CacheInfo queryUrl(String url) {
		CacheInfo cacheInfo = null;
		try {
			SQLiteDatabase db = getWritableDatabase();

			Cursor cursor = db.query("t_url", COLUMNS, "url=?",
					new String[] { url }, null, null, null);
			if (cursor.moveToFirst()) {
				String last_modified = cursor.getString(cursor
						.getColumnIndex(CacheManager.COLUMNS[1]));
				String etag = cursor.getString(cursor
						.getColumnIndex(CacheManager.COLUMNS[2]));

				String filePath = cursor.getString(cursor
						.getColumnIndex(CacheManager.COLUMNS[3]));
				long last_update = cursor.getLong(cursor
						.getColumnIndex(CacheManager.COLUMNS[4]));
				cacheInfo = new CacheInfo(url, last_modified, etag, filePath,
						last_update);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			cacheInfo = null;
		}
		return cacheInfo;
	}

	/**
	 * Deletes every t_url row whose saved file is gone.
	 */
	public synchronized void cleanInvalidCache() {
		SQLiteDatabase db = getWritableDatabase();
		// Urls are collected first and deleted only after the cursor is closed, so rows are not
		// removed while the scan is reading them.
		Cursor cursor = db.query("t_url", new String[] { "url", "filepath" }, null, null, null, null, null);
		ArrayList<String> invalid = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			// A null or empty path counts as invalid, just like a missing file; for example,
			// "/x/a.jpg" that no longer exists marks its url for deletion.
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				invalid.add(cursor.getString(0));
			}
		}
		cursor.close();
		for (String url : invalid) {
			// deleteUrl removes every row with that url, so a duplicate row whose file still
			// exists goes as well.
			deleteUrl(url);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	///////////////////////////////////////////////////////////////////////////////
	//////////////////////////////冻结提交////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 插入冻结对象
	 */
	public synchronized void insertFrozen(FrozenRequest request) {
		
		// Params go in as a JSON string; getParams never returns null, so an empty map is stored
		// as "{}". The database is closed after the insert, and errors are only logged.
		SQLiteDatabase db = getWritableDatabase();

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("url", request.getUrl());
			initialValues.put("post_data", FrozenRequest.toJson(request.getParams()).toString());

			long rowId = db.insert("t_freeze", null, initialValues);
			db.close();
			if (rowId == -1) {
				LogUtils.logDebug("NetDBHelper", "Error from insertURL:" + rowId);
			} else {
				LogUtils.logDebug("NetDBHelper", "insertURL successful! ");
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logDebug("NetDBHelper", "Error from insertURL:" + e.toString());
		}
		
	}
	
	public synchronized int deleteFrozen(String _url){
		SQLiteDatabase db = getWritableDatabase();
		int result;
		// Deletes every frozen row with this url and returns the count.
		result = db.delete("t_freeze", "url=? ", new String[] { _url });
		LogUtils.logDebug("CacheManager", "affect +" + result + " row data， delete url =" + _url
				+ " successfully!");
		return result;
	}

	
	public synchronized FrozenRequest queryFrozen(){
		FrozenRequest request = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The limit "0,1" fetches a single row; with no orderBy, it is whichever row SQLite
			// returns first.
			Cursor cursor = db.query("t_freeze", new String[] { "url", "post_data" }, null,
					null, null, null, null, "0,1");
			if (cursor.moveToFirst()) {
				
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String postData = cursor.getString(cursor.getColumnIndex("post_data"));
				
				// Text that is not valid JSON throws here, and the catch turns that into a null
				// result.
				JSONObject json = new JSONObject(postData);
				
				request = new FrozenRequest();
				request.setUrl(url);
				request.setParams(FrozenRequest.fromJson(json));
				
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			request = null;
		}
		return request;
	}

}
