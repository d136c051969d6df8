/*
 * Wraps one SQLite file at a fixed path. Each method opens that file again and closes it before
 * returning, so no connection is kept between calls. Queries come in either as whole SQL strings
 * or as table and condition pieces joined into SQL. For analytics, insertRecordToAnalyticsTable
 * calls openAnalyticsTable, which creates the table and stamps newDateStr.
 * getRecordsFromAnalyticsTable hands rows with status 0 to AnalyticsHandler on a thread, and
 * updateAnalyticsTable then gives every row with status 0 a new status. clength keeps the row
 * count of the most recent query.
 */
package com.cysanex.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.featurehandlers.AnalyticsHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHandler {
	/**
	 * Each query method sets this to its cursor's count, so callers must read it right after the
	 * call, before the next query overwrites it.
	 */
	public int clength = 0;
	Context mContext;
	SQLiteDatabase appDatabase;
	/**
	 * Set only by openAnalyticsTable, and null until that has run.
	 */
	String newDateStr;

	public DBHandler (Context context){
		mContext = context;
		// Opening and then closing at once creates the file if it is missing and leaves
		// appDatabase non-null. closeTouchbaseDatabase depends on that, because it calls isOpen
		// without a null check.
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj){}});

		closeTouchbaseDatabase();		
	}

	/**
	 * Runs any single statement. It uses open-or-create, unlike the insert and update methods,
	 * whose openDatabase call throws if the file does not exist.
	 */
	public void createTablesForTouchbaseApp(String strQuery){
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {Log.d("Testing", "Database Error : "+dbObj.toString());}});

		appDatabase.execSQL(strQuery);
		closeTouchbaseDatabase();
	}

	public void insertRecordInTouchbaseTable(String strTable, String strQuery){
		// Runs strQuery exactly as given. OPEN_READWRITE without a create flag means the database
		// file must already exist.
		appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
		appDatabase.execSQL(strQuery);
		closeTouchbaseDatabase();
	}

	public void updateTouchbaseTable(String strTable, ContentValues con, String strCondition){
		appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
		// strCondition is the where clause with no bound arguments, so a null condition updates
		// every row of the table.
		appDatabase.update(strTable, con, strCondition, null);

		closeTouchbaseDatabase();
	}

	/**
	 * Leaves the database open, so the caller must close it, as openAnalyticsTable and
	 * openFavoriteCompaniesTable do.
	 */
	public void openApplicationDatabase(){
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});
	}

	public Cursor getTotalCountOfRecsdfordsFromTable(String strQue){
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});

		Cursor cursor = appDatabase.rawQuery(strQue, null);
		clength = cursor.getCount();
		
		closeTouchbaseDatabase();
		return cursor;
	}

	public Cursor getTotalRecordsTable(String strQue){
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});

		Cursor cursor = appDatabase.rawQuery(strQue, null);
		clength = cursor.getCount();
		closeTouchbaseDatabase();

		return cursor;
	}
	
	/**
	 * Creates the analytics table if it is missing. It also stores the current GMT time in
	 * newDateStr, which insertRecordToAnalyticsTable writes as created_date. That method calls this
	 * first, so each row gets the time of its insert.
	 */
	@SuppressLint("SimpleDateFormat")
	public void openAnalyticsTable(){
		openApplicationDatabase();
		// CREATE TABLE IF NOT EXISTS does nothing when the table already exists, so this can run
		// before every insert.
		appDatabase.execSQL(DatabaseQueryConstants.analytics);
		
		if(appDatabase.isOpen())
			appDatabase.close();		
		
		try{			 
	        // The result is 24-hour day-month-year time in GMT. SimpleDateFormat prints the full
	        // year for any year width except two, so "yyy" still gives the whole year.
	        DateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
	        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	        newDateStr = dateFormatGmt.format(new Date());
		}catch(Exception e){}
		closeTouchbaseDatabase();
		
	}
	
	/**
	 * Creates the favorites table if it is missing.
	 */
	public void openFavoriteCompaniesTable(){
		openApplicationDatabase();		
		appDatabase.execSQL(DatabaseQueryConstants.FavoriteCompanyies);				
		if(appDatabase.isOpen())	appDatabase.close();
		closeTouchbaseDatabase();
	}
	
	/**
	 * Replaces the static CompanyFeatureDetails.favoriteCompanyLists with a new array holding one
	 * object per row and returns its JSON text, so an empty table gives "[]".
	 */
	public String getRecordsFromFavoritesCompanyTable() throws JSONException{
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});
		
		String strQuery = "SELECT * FROM "+DatabaseQueryConstants.FAVORIES_TABLE_NAME;
		Cursor cursor = appDatabase.rawQuery(strQuery, null);
		clength = cursor.getCount(); 
		
		CompanyFeatureDetails.favoriteCompanyLists = new JSONArray();
		// The do/while reads a row before it checks for more, so it may run only when at least one
		// row exists.
		if(clength > 0){
			cursor.moveToFirst();
			do {
				String strCompanyId = cursor.getString(cursor.getColumnIndex("companyId"));
				String strCompanyType = cursor.getString(cursor.getColumnIndex("companyType"));
				String strCompanyName = cursor.getString(cursor.getColumnIndex("companyName"));
				String strCompanyLogo = cursor.getString(cursor.getColumnIndex("companyLogo"));
					
				JSONObject objCompanies = new JSONObject();
				// The JSON keys are capitalized and differ from the column names, so readers of
				// favoriteCompanyLists must use "CompanyId" and the other keys shown here.
				objCompanies.put("CompanyId",strCompanyId);
				objCompanies.put("CompanyType",strCompanyType);
				objCompanies.put("CompanyLogo",strCompanyLogo);
				objCompanies.put("CompanyName",strCompanyName);
				CompanyFeatureDetails.favoriteCompanyLists.put(objCompanies);
			}while(cursor.moveToNext());
		}
		cursor.close();
		closeTouchbaseDatabase();
		
		return CompanyFeatureDetails.favoriteCompanyLists.toString();
	}
	
	public String getRecordsFromAnalyticsTable(){
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});

		// status has TEXT affinity, so SQLite turns the literal 0 into '0' before comparing, and
		// rows stored as "0" match.
		String strQuery = "SELECT * FROM analytics where status == 0";
		Cursor cursor = appDatabase.rawQuery(strQuery, null);
		clength = cursor.getCount();
			
		if(clength > 0){
			// The handler is set up on the calling thread before the worker starts, so it is ready
			// when add is called.
			AnalyticsHandler.initAnalyticsHandler(mContext);
			// Rows are read and handed to the analytics handler on a background thread
			Thread thread = new Thread(
					new Runnable() {		
				 @Override
				 public void run() {
					 String strFeature = "";
					 cursor.moveToFirst();
					do {				
						String strId = cursor.getString(cursor.getColumnIndex("_id"));
						String strFeatureId = cursor.getString(cursor.getColumnIndex("feature_id"));
						String strFeatureType = cursor.getString(cursor.getColumnIndex("feature_type"));
						String strFeatureIconName = cursor.getString(cursor.getColumnIndex("feature_icon_name"));
						String strFeatureDisplayName = cursor.getString(cursor.getColumnIndex("feature_display_name"));
						String strFeatureAlbumId = cursor.getString(cursor.getColumnIndex("feature_album_id"));
						String strFeatureAlbumName = cursor.getString(cursor.getColumnIndex("feature_album_name"));
						String strFeatureItemId = cursor.getString(cursor.getColumnIndex("feature_item_id"));
						String strItemName = cursor.getString(cursor.getColumnIndex("item_name"));
						String strItemTitle = cursor.getString(cursor.getColumnIndex("item_title"));
						String strItemIcon = cursor.getString(cursor.getColumnIndex("item_icon"));
						String strItemCoverIcon = cursor.getString(cursor.getColumnIndex("item_cover_icon"));
						String strPushButton = cursor.getString(cursor.getColumnIndex("push_button"));
						String strCount = cursor.getString(cursor.getColumnIndex("count"));
						String strDeviceId = cursor.getString(cursor.getColumnIndex("device_id"));
						String strDateTime = cursor.getString(cursor.getColumnIndex("created_date"));
								
						try{
							JSONObject objAnalytics = new JSONObject();
							objAnalytics.put("analytics_ID", strId);
							objAnalytics.put("analytics_Feature_ID", strFeatureId);
							objAnalytics.put("analytics_Feature_Type", strFeatureType);
							objAnalytics.put("analytics_Icon_Name", strFeatureIconName);
							objAnalytics.put("analytics_Feature_Display_Name", strFeatureDisplayName);
							objAnalytics.put("analytics_Album_ID", strFeatureAlbumId);
							objAnalytics.put("analytics_Album_Name", strFeatureAlbumName);
							objAnalytics.put("analytics_Item_ID", strFeatureItemId);
							objAnalytics.put("analytics_Item_Name", strItemName);
							objAnalytics.put("analytics_Item_Title", strItemTitle);
							objAnalytics.put("analytics_Item_Icon", strItemIcon);
							objAnalytics.put("analytics_Item_Cover_Icon", strItemCoverIcon);
							objAnalytics.put("analytics_Push_Button", strPushButton);
							objAnalytics.put("analytics_Count", strCount);
							objAnalytics.put("analytics_Device_ID", strDeviceId);
							objAnalytics.put("analytics_Created_Date", strDateTime);					
							// The id is recorded only after the JSON object is built; a row whose
							// JSON fails is skipped without a trace.
							TouchbaseConstants.analyticsId.add(strId);
							
							AnalyticsHandler.add(objAnalytics);	
						}catch(Exception e){
						}
						strFeature = strFeature+"\n"+strFeatureType;
					} while (cursor.moveToNext());
					cursor.close();
				}});
			// Returns right after the thread starts. The thread owns the cursor and closes it, and
			// nothing here reports when every row has been handed over.
			thread.start();
		}else{
			cursor.close();
		}
		
		closeTouchbaseDatabase();	
		// This is the cursor's default string, not the row contents, which reach the server side
		// only through AnalyticsHandler.
		return cursor.toString();
	}
	
	public void insertRecordToAnalyticsTable(String strFeatureId, String strFeatureType, String strFeatureIconName, 
	String strFeatureDisplayName, String strFeatureAlbumId, String strFeatureAlbumName, String strFeatureItemId, 
	String strItemName, String strItemTitle, String strItemIcon, String strItemCoverIcon, String strPushButton, 
	String strCount, String strStatus){		
	
	try{
		// Must come first, because it creates the table and sets newDateStr, which becomes this
		// row's created_date.
		openAnalyticsTable();
		appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
		String strCreateAnalyticsTable = DatabaseQueryConstants.analytics;
		appDatabase.execSQL(strCreateAnalyticsTable);			
		SharedPreferences touchbasePref = mContext.getSharedPreferences(TouchbaseConstants.PREF_NAME, Context.MODE_PRIVATE);			
		// If TouchbaseConstants.touchbasePreference was never set up, this throws
		// NullPointerException, which is caught below, and no row is inserted.
		String strDeviceId = TouchbaseConstants.getDeviceId();
	
		// With no current device id, the "olddeviceid" value from the same preference file is
		// used, or "" if that is missing as well.
		if(strDeviceId.equals("")){
			strDeviceId = touchbasePref.getString("olddeviceid", "");
		}			
		
		// created_date takes newDateStr, which openAnalyticsTable set above.
		String strInsertAtabase = "INSERT INTO analytics (feature_id,feature_type,feature_icon_name,feature_display_name,feature_album_id,feature_album_name,feature_item_id,item_name,item_title,item_icon,"+
			  					  "item_cover_icon,push_button,count,device_id,created_date,status) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// Values are bound as text, nulls stored as "null" like a concatenated literal
		appDatabase.execSQL(strInsertAtabase, new Object[]{
				String.valueOf(strFeatureId), String.valueOf(strFeatureType), String.valueOf(strFeatureIconName), String.valueOf(strFeatureDisplayName),
				String.valueOf(strFeatureAlbumId), String.valueOf(strFeatureAlbumName), String.valueOf(strFeatureItemId), String.valueOf(strItemName),
				String.valueOf(strItemTitle), String.valueOf(strItemIcon), String.valueOf(strItemCoverIcon), String.valueOf(strPushButton),
				String.valueOf(strCount), String.valueOf(strDeviceId), String.valueOf(newDateStr), String.valueOf(strStatus)});
		
	}catch(Exception e){
		// Any failure, such as a missing file or an SQL error, is logged and swallowed, so the
		// caller cannot tell whether the row was written.
		Log.d("Testing", "Database Error : "+e.toString());
	}finally{
		// Runs after both success and failure, so the connection is never left open here.
		closeTouchbaseDatabase();
	}
}
	
	public void closeTouchbaseDatabase(){
		if(appDatabase.isOpen()) appDatabase.close();		
	}	

	public void updateAnalyticsTable(String strId, String strStatus){
		// equals(null) is false for every non-null string, so this only stops a null strId, which
		// throws NullPointerException. The update itself does not use strId.
		if(!strId.equals(null)){
			appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues con = new ContentValues();
			con.put("status", strStatus);
			
			// Also relies on TEXT affinity, so every row stored as "0" gets strStatus.
			appDatabase.update("analytics", con, "status = 0", null); //update all at a time.
		    appDatabase.close();
		}
	}	
		
	public void deleteRecordFromTable(String strTable, String strId){
		if(!strId.equals(null)){
			appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
			// The id is bound as an argument, and the return value is the number of rows deleted.
			int count = appDatabase.delete(strTable, "_id=?", new String[]{strId});
			  // The log fires when no row matched the id.
			  if(count == 0)
		    		Log.d("Testing", "Record Deleted SuccessFully");

			closeTouchbaseDatabase();
		}
	}
	
	public void deleteRecordFromFavoritesTable(String id){		
		if(!id.equals(null)){
			appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);			
			// Deletes every row with that companyId, so duplicate favorites all go.
			int count = appDatabase.delete(DatabaseQueryConstants.FAVORIES_TABLE_NAME, "companyId = ?", new String[]{id});
			
			if(count == 0)
		    		Log.d("Testing", "Record Deleted SuccessFully");

			closeTouchbaseDatabase();
		}
	}
	
	public void deleteAllRecordFromDatabaseTable(String tableName){
		appDatabase = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READWRITE);
		// Removes every row but keeps the table; tableName is put straight into the SQL.
		appDatabase.execSQL("delete from "+tableName);
		appDatabase.close();
	}	
			
	public Cursor selectDatabaseTable(String strTable, String strCondition){		
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});
		
		// strCondition is appended directly after the table name, so it must start with a space,
		// as in " WHERE status = '0'". An empty string selects every row.
		String strQuery = "SELECT * FROM "+strTable+strCondition;
		Cursor cursor = appDatabase.rawQuery(strQuery, null);
		clength = cursor.getCount();
		closeTouchbaseDatabase();
		return cursor;
	}
		
	/**
	 * Used to delete from database
	 */
	public int deleteRecordDatabase(String strTable, String strCondition){		
		// strCondition is a where clause without the WHERE keyword, and null deletes every row.
		// Any error is swallowed and gives a count of 0.
		appDatabase = SQLiteDatabase.openOrCreateDatabase("data/data/com.cysanex/tbwhtielabel.db", null, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {}});
		int count = 0;
		
		try{
			count =  appDatabase.delete(strTable, strCondition, null);
		}catch(Exception e){}
		
		closeTouchbaseDatabase();

		return count;		
	}
}
