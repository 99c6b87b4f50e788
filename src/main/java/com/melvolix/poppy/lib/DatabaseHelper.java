/*
 * Manages the app's SQLite database. onCreate builds seven tables (chat, message, square_letter,
 * friends, notification, banner, commontable), and the upgrade and downgrade paths reset them by
 * dropping and recreating. dropTables removes six of them and never commontable. Because every
 * create uses if not exists, commontable keeps its existing rows and columns across resets.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens melvolix.db at schema version 5100; raising that number triggers onUpgrade, lowering it
 * triggers onDowngrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

	public DatabaseHelper(Context context)
	{
		super(context, "melvolix.db", null, 5100);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		synchronized (db)
		{
			// If any statement throws, the remaining creates are skipped and the error is only
			// printed, so the database still opens with whichever tables were made.
			try
			{
				// Because of the UNIQUE ... on conflict ignore clauses, an insert whose kid,
				// message_id, oid or _kid already exists is skipped silently rather than raising
				// an error.
				db.execSQL("create table if not exists chat(_id integer primary key autoincrement, kid text, mid integer, nickname text, avatar text, relation integer, badge integer, status integer, update_time integer, UNIQUE(kid) on conflict ignore)");
				db.execSQL("create table if not exists message(_id integer primary key autoincrement, message_id text, sender text, receiver text, status integer, type integer, body text, is_time_visible integer, " +
						"create_time integer, update_time integer, view_count integer, captured_count integer, UNIQUE( message_id ) on conflict ignore)");
				db.execSQL("create table if not exists square_letter(_id integer primary key autoincrement, oid integer, kid text, nickname text, avatar text, heart integer, flower integer, mtype integer, " +
						"is_same_city integer, has_audio integer, image_tiny text, status integer, source integer not null default (0), UNIQUE(oid) on conflict ignore);");
				db.execSQL("create table if not exists friends(_id integer primary key autoincrement, avatar text, _kid text, nickname text, relation integer, gender integer, pinyin text, " +
						"lastimage_time integer, charm_level integer, charm_type text, is_real_user integer, UNIQUE( _kid ) on conflict ignore)");
				db.execSQL("create table if not exists notification(_id integer primary key autoincrement, catalog integer, title text, details text, brief text, more text, more_value text, time integer, is_read integer)");
				db.execSQL("create table if not exists banner(_id integer primary key autoincrement, action text, expire_date text, image_url text, priority integer, show_type text, IS_SHOW integer, page text, close_time text, url text)");
				db.execSQL("create table if not exists commontable(bssid text primary key, ssid text, level INTEGER, longtitude text, latitude text, open INTEGER, time text, server text )");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Steps run in order from oldVersion, and each raises it so later checks see the new floor.
	 * Any version below 4003 ends with the last step dropping and recreating all six tables. For
	 * example, from 3000 the tables are dropped, friends is dropped again and all are recreated,
	 * then all are dropped and recreated once more. From 4003 up to 5099 nothing runs, so existing
	 * data and schema are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 3500)
		{
			dropTables(db);
			oldVersion = 3500;
		}

		if (oldVersion < 3900)
		{
			dropTable(db, "friends");
			onCreate(db);
			oldVersion = 3900;
		}

		if (oldVersion < 4003)
		{
			dropTables(db);
			onCreate(db);
		}
	}

	/**
	 * Runs when the file on disk has a version above 5100. It wipes the six tables and rebuilds
	 * them empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		dropTables(db);
		onCreate(db);
	}

	public void dropTables(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS chat");
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS square_letter");
		db.execSQL("DROP TABLE IF EXISTS friends");
		db.execSQL("DROP TABLE IF EXISTS notification");
		db.execSQL("DROP TABLE IF EXISTS banner");
	}

	public void dropTable(SQLiteDatabase db, String tableName)
	{
		// The name is joined straight into the SQL, so it must be a plain table name.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
}
