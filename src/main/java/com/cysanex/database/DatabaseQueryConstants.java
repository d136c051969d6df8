/*
 * Holds the SQL text for the app's tables (leads, lead notes, analytics and favorite companies),
 * the table and database names, and helpers. DBHandler runs the analytics and favorites CREATE
 * statements and reads FAVORIES_TABLE_NAME. getInsertIntoFavoritesTableQuery builds a literal
 * INSERT whose values are quote-escaped by escapeSqlText.
 */
package com.cysanex.database;

import android.content.Context;

import java.io.File;

public class DatabaseQueryConstants {
	public static final String DATABASE_NAME = "tbwhtielabel.db";
	public static final int DATABASE_VERSION = 1;

	//Database Table Name
	public static final String LEAD_TABLE_NAME = "leads";
	public static final String LEADNOTES_TABLE_NAME = "leadnotes";	
	public static final String FAVORIES_TABLE_NAME = "favoritecompanies";

	//Database Column Field Name
	public static final String ID = "_id";

	/**
	 * capturedtime has no declared type, so SQLite gives it BLOB affinity and stores values as
	 * they are given.
	 */
	public static final String leads = "CREATE TABLE IF NOT EXISTS "+LEAD_TABLE_NAME+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, feature_id TEXT,filepath TEXT, latitude TEXT, longitude TEXT, address TEXT, capturedtime, status TEXT, imageid TEXT)";
	public static final String leadNotes =  "CREATE TABLE IF NOT EXISTS "+LEADNOTES_TABLE_NAME+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, imagename TEXT, capturedtime, note TEXT, status TEXT)";
	public static final String analytics = "CREATE TABLE IF NOT EXISTS analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, feature_id TEXT, feature_type TEXT, feature_icon_name TEXT, feature_display_name TEXT, feature_album_id TEXT, feature_album_name TEXT, feature_item_id TEXT, item_name TEXT, item_title TEXT, item_icon TEXT, item_cover_icon TEXT, push_button TEXT, count TEXT, device_id TEXT, created_date TEXT, status TEXT)";
	public static final String FavoriteCompanyies = "CREATE TABLE IF NOT EXISTS "+FAVORIES_TABLE_NAME+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, companyId TEXT, companyType TEXT, companyName TEXT, companyLogo Text)";

	/**
	 * The trailing space lets a caller append a WHERE clause directly.
	 */
	public static final String selectLeadTable = "SELECT * FROM "+LEAD_TABLE_NAME +" ";
	public static final String selectLeadNoteTable = "SELECT * FROM "+LEADNOTES_TABLE_NAME;

	/**
	 * Holds the same analytics statement as the static analytics constant. getCreateQueryList
	 * returns this array itself, so callers share it and can change it.
	 */
	private final String[] CREATE_QUERIES = {
			"CREATE TABLE IF NOT EXISTS analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, feature_id TEXT, feature_type TEXT, feature_icon_name TEXT, feature_display_name TEXT, feature_album_id TEXT, feature_album_name TEXT, feature_item_id TEXT, item_name TEXT, item_title TEXT, item_icon TEXT, item_cover_icon TEXT, push_button TEXT, count TEXT, device_id TEXT, created_date TEXT, status TEXT)",
	
	};

	public String[] getCreateQueryList(){
		return CREATE_QUERIES;		
	}
	
	/**
	 * Looks for the file under the context's own database directory.
	 */
	public static boolean isDatabaseExists(Context context){
		File databasePath = context.getDatabasePath(DATABASE_NAME);
		return databasePath.exists();
	}	
	
	/**
	 * Each value is escaped and put in single quotes, so "Joe's Cafe" becomes 'Joe''s Cafe'. A
	 * null value comes out of concatenation as the text null inside quotes.
	 */
	public static String getInsertIntoFavoritesTableQuery(String strCompanyId, String strCompanyType, String strCompanyName, String strCompanyLogo){
		return "insert into "+FAVORIES_TABLE_NAME+" (companyId, companyType, companyName, companyLogo) "+
				"values('"+escapeSqlText(strCompanyId)+"','"+escapeSqlText(strCompanyType)+"','"+escapeSqlText(strCompanyName)+"','"+escapeSqlText(strCompanyLogo)+"'"+")";
	}	
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlText(String value){
		// Only single quotes change, and every other character passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
