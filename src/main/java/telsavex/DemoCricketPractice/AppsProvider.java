/*
 * Serves one SQLite table of entries, each with a name, two localized names and a score, through
 * content URIs: ".../apps" means the whole table and ".../apps/<id>" one row. onCreate opens the
 * database into a static handle that every operation, including the static deleteAll, shares, so
 * onCreate must run before any of them. query, update, delete and getType route on the static
 * UriMatcher and throw on other URIs, while insert does not consult it. Insert, update and delete
 * notify observers of the URI they touched.
 */
package telsavex.DemoCricketPractice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AppsProvider extends ContentProvider {
	//Column names
	static final String APP_ID = "_id";
	static final String APP_NAME = "name";
	static final String APP_SCORE = "score";
	static final String APP_NAME_TW = "name_tw";
	static final String APP_NAME_CN = "name_cn";
	
	//For URI Matcher
	static final int APP = 1;
	static final int APPID = 2;

	//For Database
	static final String DATABASE_NAME = "I2Games";
	static final String TABLE_NAME = "DataApps";
	static final int DATABASE_VERSION = 1;
	/**
	 * All four text columns are NOT NULL, so an insert whose values omit any of them fails and
	 * ends in the SQLException below.
	 */
	static final String CREATE_DB_TABLE = 
			" CREATE TABLE " + TABLE_NAME +
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name TEXT NOT NULL, " +
			" name_tw TEXT NOT NULL, " +
			" name_cn TEXT NOT NULL, " +
			" score TEXT NOT NULL);";
	
	
	
	//Provider authority and content URI
	static final String PROVIDER_NAME = "telsavex.games.all.provider";					
	static final String URL = "content://" + PROVIDER_NAME + "/apps";
	static final Uri CONTENT_URI = Uri.parse(URL); 
	private static HashMap<String, String> APPS_PROJECTION_MAP;

	
	private static SQLiteDatabase db;
	
	//Helper class to interact with database
	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		//Request SQL Helper object to open, read or write
		//to the underlying database. Instantiates the database
		//For first time create underlying database is called
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_DB_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and recreates it empty, so stored rows are lost on
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " +  TABLE_NAME);
			onCreate(db);
		}
		
	}
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		/**
		 * Create a writable database which will trigger
		 * its creation if it doesn't already exist
		 */
		db = dbHelper.getWritableDatabase();
		// Reports to the framework whether a database handle was obtained.
		return (db == null)? false: true;
	}
	
	/**
	 * Insert a new record into database
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {	
		// db.insert returns -1 on failure, which falls through to the exception below;
		// AUTOINCREMENT ids start at 1, so a successful insert passes the check.
		long rowID = db.insert(TABLE_NAME, "", values);
		//if record is added successfully
		if (rowID > 0)
		{
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		
		throw new SQLException("Failed to add a record into " + uri);
	}

	/**
	 * SQLite Select Statement
	 */
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		qb.setStrict(true);
		
		
		switch(uriMatcher.match(uri)){
		case APP:
			qb.setProjectionMap(APPS_PROJECTION_MAP);
			break;
		case APPID:
			// For "apps/#" the path segments are "apps" and the id, so index 1 is the numeric id
			// the matcher already checked; no projection map is set on this path.
			qb.appendWhere(APP_ID + "=" + uri.getPathSegments().get(1));
			break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// With no sort order given, rows come back ordered by name.
		String orderBy = TextUtils.isEmpty(sortOrder)? APP_NAME : sortOrder;
		
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		//register to watch a content URI for changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
		
	}

	/**
	 * Delete a particular record or records based on the URI
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)){
		case APP:
			count = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case APPID:
			// The row id goes first in the arguments so it binds to the leading "_id=?"; e.g. URI
			// .../apps/5 with selection "score=?" and args {"3"} runs "_id=? AND (score=?)" with
			// {"5","3"}.
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { uri.getPathSegments().get(1) },
					selectionArgs == null ? new String[0] : selectionArgs);
			count = db.delete(TABLE_NAME, APP_ID + "=?" +
					(!TextUtils.isEmpty(selection) ? " AND (" + 
							selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Clears the whole table directly through the shared handle, with no URI and no change
	 * notification; it needs onCreate to have set db.
	 */
	public static void deleteAll(){
		db.delete(TABLE_NAME, null, null);
	}
	/**
	 * Update a particular record or records based on the URI
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		
		switch (uriMatcher.match(uri)){
		case APP:
			count = db.update(TABLE_NAME, values, selection, selectionArgs);
			break;
		case APPID:
			// Same id-plus-selection scheme as delete, so an extra selection can only narrow the
			// update within that one row.
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { uri.getPathSegments().get(1) },
					selectionArgs == null ? new String[0] : selectionArgs);
			count = db.update(TABLE_NAME, values, APP_ID + "=?" +
			(!TextUtils.isEmpty(selection) ? " AND (" + 
			selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static final UriMatcher uriMatcher; 
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// '#' matches only a numeric segment, so a non-numeric id gives NO_MATCH and the routed
		// methods throw.
		uriMatcher.addURI(PROVIDER_NAME, "apps", APP);
		uriMatcher.addURI(PROVIDER_NAME, "apps/#", APPID);
	}
	
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)){
		case APP:
			return "vnd.android.cursor.dir/vnd.example.apps";
		case APPID:
			return "vnd.android.cursor.item/vnd.example.apps";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
	
	static{
		APPS_PROJECTION_MAP = new HashMap<String, String>();
		// Projections on the whole-table URI are resolved through this map, where each of the five
		// columns maps to itself.
		APPS_PROJECTION_MAP.put(APP_ID, APP_ID);
		APPS_PROJECTION_MAP.put(APP_NAME, APP_NAME);
		APPS_PROJECTION_MAP.put(APP_SCORE, APP_SCORE);
		APPS_PROJECTION_MAP.put(APP_NAME_TW, APP_NAME_TW);
		APPS_PROJECTION_MAP.put(APP_NAME_CN, APP_NAME_CN);
	}
}
