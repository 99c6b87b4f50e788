/*
 * Static helpers that keep Banner records in the "banner" table through the shared database from
 * DatabaseManager. prepare works out whether a banner should be shown from its showType and
 * expireDate, then saves it through create, which goes through update. update writes every stored
 * column with replace, so saving the same id again overwrites the earlier row. findById reads a
 * row back by id through fromCursor, which turns the stored close time into a Long. sourceType is
 * neither written nor read, so it is lost on a round trip.
 */
package com.melvolix.poppy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BannerStore extends DatabaseManager {

	/**
	 * Projection used by findById; it must name every column that fromCursor reads, or
	 * getColumnIndex returns -1 for the missing one.
	 */
	static private String[] columns = { "_id", "IS_SHOW", "priority",
			"expire_date", "image_url", "show_type", "action", "close_time",
			"url", "page" };

	/**
	 * Set the show state of a single banner and save it
	 * 
	 * @param banner
	 */
	public static void prepare(Banner banner) {
		String showType = banner.showType;
		// Hidden is the default: a null showType, "DAC", "everyday" or any unknown type leaves
		// isShow at 0, and only the "always" branch can set it to 1.
		banner.isShow = 0;
		if (showType == null) {
		} else {
			if (showType.equals("DAC")) {
			}

			else if (showType.equals("always")) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// A null expireDate counts as never expiring (Long.MAX_VALUE). A date that
					// parses to a time before now hides the banner; a later time shows it.
					long expire_date = banner.expireDate == null ? Long.MAX_VALUE
							: format.parse(banner.expireDate).getTime();
					if (expire_date < (System.currentTimeMillis()))
						banner.isShow = 0;
					else
						banner.isShow = 1;
				} catch (ParseException e) {
					// an unparsable expire date keeps the banner shown
					banner.isShow = 1;
					e.printStackTrace();
				}
			} else if (showType.equals("everyday")) {
				// "everyday" only stamps the current time into closeTime; isShow stays 0 for this
				// type.
				banner.closeTime = System.currentTimeMillis();
			}

		}
		// The banner is saved whichever branch ran, including with a null showType.
		create(banner);
	}

	public static void create(Banner banner) {
		update(banner);
		LogUtils.logDebug("DiscoverBannerModel", "create Banner succses");
	}

	public static void update(Banner banner) {
		LogUtils.logDebug("DiscoverBannerModel", "update Banner of id:"
				+ banner.id);
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", banner.id);
		values.put("IS_SHOW", banner.isShow);
		values.put("priority", banner.priority);
		values.put("expire_date", banner.expireDate);
		values.put("image_url", banner.imageUrl);
		values.put("show_type", banner.showType);
		values.put("action", banner.action);
		values.put("close_time", banner.closeTime);
		values.put("url", banner.url);
		values.put("page", banner.page);
		// replace removes any row that clashes on a unique column, such as an existing row with
		// the same _id, and then inserts, so this call serves both as create and as update.
		db.replace("banner", "_id", values);

	}


	/**
	 * Get a Banner object by the bannerId
	 * 
	 * @param id
	 * @return Banner object
	 */
	public static Banner findById(String id) {
		SQLiteDatabase db = getDatabase();
		Banner banner = null;
		Cursor cursor = db.query("banner", columns, "_id=?",
				new String[] { id }, null, null, null);
		boolean result = cursor.moveToFirst();
		// When several rows match, the loop keeps the last one; with no match the result stays
		// null.
		while (result) {
			banner = fromCursor(cursor);

			result = cursor.moveToNext();
		}
		cursor.close();
		return banner;
	}

	/**
	 * Convert cursor to object
	 * 
	 * @param cursor
	 * @return
	 */
	public static Banner fromCursor(Cursor cursor) {
		Banner o = new Banner();
		o.id = cursor.getString(cursor.getColumnIndex("_id"));
		o.isShow =  cursor.getInt(cursor.getColumnIndex("IS_SHOW"));
		o.action = cursor.getString(cursor.getColumnIndex("action"));
		String close_time = cursor.getString(cursor
				.getColumnIndex("close_time"));
		// close_time is read as text. Null, an empty string and the literal "null" all become 0.
		// Any other value goes through Long.parseLong, which throws NumberFormatException on
		// non-numeric text.
		if(close_time == null || "".equals(close_time) || "null".equals(close_time)){
			o.closeTime =0l;
		}
		else o.closeTime = Long.parseLong(close_time);
		o.expireDate = cursor.getString(cursor.getColumnIndex("expire_date"));
		o.priority = cursor.getInt(cursor.getColumnIndex("priority"));
		o.showType = cursor.getString(cursor.getColumnIndex("show_type"));
		o.url = cursor.getString(cursor.getColumnIndex("url"));
		o.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));

		o.page = cursor.getString(cursor.getColumnIndex("page"));
		return o;
	}

	/**
	 * All access goes through static methods, so the base class gets no Context here.
	 */
	protected BannerStore() {
		super(null);
	}
}
