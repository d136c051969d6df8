/*
 * Holds app-wide state in public static fields, plus helpers that read device identity from one
 * private SharedPreferences file and change folders on disk. initializeTouchbaseSharedPrefernce
 * must run before getDeviceId, getAndroidId, getDeviceCode, getEmailId or initializeDeviceId,
 * because each of them reads or edits touchbasePreference, which starts as null.
 * initializeDeviceId builds and stores a device id from the clock, the device name and the stored
 * Android id, and getDeviceId returns it later. Any code in the process can read and write these
 * fields, and this class does no synchronization.
 */
package com.cysanex.constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cysanex.database.DBHandler;
import com.cysanex.featurehandlers.SearchFeatureHandler;
import com.cysanex.services.ServiceConnectionManager;
import com.cysanex.util.TouchbaseDeviceProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class TouchbaseConstants {
	
	public enum companyIds {
		Master_4O6XMM, Master_IG6GIU, Master_SHGMW0
	}
		
	public static boolean killApp = true;
	/**
	 * DBHandler.insertRecordToAnalyticsTable opens the same preference file by this name to read
	 * "olddeviceid".
	 */
	public static final String PREF_NAME = "touchbasewhitelabelpreference";
	
	public static Intent updateServiceIntent = null;
	public static int progressBarFilledValue = 0, progressBarFillValue = 0;
	public static int companyDataSize = 0;
	public static String strCompanyUpdateStatus = "", strCompanyLastUpdateTime, strCompanyId = "";
	
    public static JSONArray listOfFilesToBeDownloaded;
    public static ServiceConnectionManager serviceConnectionManager;
    
    public static String OLD_DEVICE_ID = "", NEW_DEVICE_ID = "";
    /**
     * The reference is final but the contents are not: DBHandler.getRecordsFromAnalyticsTable
     * appends the _id of each analytics row it reads, from a background thread.
     */
    public static final ArrayList<String> analyticsId = new ArrayList<String>(); //for analytics.
    public static SharedPreferences touchbasePreference = null;    
    public static String videoThumbUrl = null, fileToForward = null;
	public static String leadFeatureId = "";
	
	/*Database Handler*/
	public static DBHandler databaseHandler = null;
	
	/*Analytics Handler*/
    public static String AnalyticStringToSend = "";
    public static JSONArray AnalyticsJSONArray = new JSONArray();
    public static String downloadingMode = "";
    public static boolean isFromFavorite = false;
	public static SearchFeatureHandler searchHandler;
	public static Activity activity;
	
	public static void initializeTouchbaseSharedPrefernce(Context context){
		touchbasePreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static String getDeviceId(){		
		// Returns "" when no id has been stored, and insertRecordToAnalyticsTable checks for that
		// value to choose its fallback id.
		return touchbasePreference.getString("deviceId", "");
	}
	
	public static String getAndroidId(){		
		return touchbasePreference.getString("androidId", "");
	}	
	
	public static String getDeviceName(){
		// Only spaces are encoded, so "Pixel 7" becomes "Pixel%207" and other characters pass
		// through unchanged.
		return TouchbaseDeviceProcessor.getDeviceName().replace(" ", "%20");
	}
	
	public static String getDeviceCode(){
		return touchbasePreference.getString("code", "");
	}
	
	public static String getEmailId(){
		return touchbasePreference.getString("emailId", "");
	}
	
	/**
	 * The rm command starts in a separate process, and this method returns before it finishes.
	 * An IOException from starting it is dropped, so the folder may still exist on return.
	 */
	public static void deleteFolder(String strFol){
		File file = new File (strFol);
		if(file.exists()){
			// The path goes to rm as its own argument, not through a shell, and -r removes the
			// folder together with its contents.
			String[] deleteCmd = {"rm", "-r", strFol};
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) {
				
			}
		}	
	}
	
	/**
	 * Deletes depth first: it recurses into subdirectories, deletes plain files and then deletes
	 * path itself. Failures of inner deletes are ignored, but a directory that is left non-empty
	 * then fails its own delete. The result reports only that last delete, and a path that does
	 * not exist gives false.
	 */
	public static boolean deleteDirectory(File path) {
	    if(path.exists()) {
	      File[] files = path.listFiles();
	      // listFiles gives null for a plain file or an unreadable directory, and in that case the
	      // method returns true without deleting path.
	      if(files == null){
	          return true;
	        }
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else { 
	           files[i].delete(); 
	         }
	      }
	    }

	    return(path.delete());
	  }
	
	/**
	 * Returns null when the package manager cannot find this package.
	 */
	public static String getApplicationVersionNo(Context con) {
		String strVersion = null;
		try {
			strVersion = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersion;	
	}
	
	public static void renameFolder(String strOldFolderName, String strNewFolderName){
		try { 
			File oldFolderName = new File(strOldFolderName);
			File newFolderName = new File(strNewFolderName);

			 // renameTo returns false on failure instead of throwing, and the result is only
			 // logged, so the caller is not told.
			 boolean success = oldFolderName.renameTo(newFolderName);
               Log.d("Testing","Folder Renamed " +strOldFolderName+" : " + success);
           } catch (Exception e) {
               Log.d("Testing","Folder Name Exception : " + e.toString());
           }
	}
	
	public static void initializeDeviceId(){				
    	// Seconds (0-59) and day of month (1-31) are joined with no separator, from two separate
    	// Date objects. For example, second 7 on the 15th with device "Pixel 7" and Android id
    	// "abc" gives "715_Pixel%207_Android_abc". When no Android id is stored, the id ends in
    	// "_Android_".
    	String id =  new StringBuilder(String.valueOf(new Date().getSeconds())).append(new Date().getDate()).append("_").
    			append(getDeviceName()).append("_Android_").append(getAndroidId()).toString();
    			
    	SharedPreferences.Editor editor = touchbasePreference.edit();	
    	editor.putString("deviceId", id);	
    	// commit writes synchronously, so getDeviceId sees the new id as soon as this returns.
    	editor.commit();	
	}
}
