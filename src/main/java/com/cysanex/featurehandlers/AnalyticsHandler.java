/*
 * Appends analytics records to a JSON array kept in analytics.txt inside the app's folder.
 * initAnalyticsHandler must run first to set the shared static file. add then reads the whole file
 * through readJSONFile, parses it, appends the wrapped record and rewrites the file in full.
 */
package com.cysanex.featurehandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsHandler {
	static File analyticsFile;
	static String folderPath=null;
	static SharedPreferences touchbasePreference;
	static JSONObject mAnalyticsRecord;
	public  static void initAnalyticsHandler(Context context)
	{
		 touchbasePreference = context
				.getSharedPreferences("touchbasewhitelabelpreference", Context.MODE_PRIVATE);
		folderPath=GetTouchbaseFolderPath.getFolderPath(context);
		analyticsFile = new File(folderPath+"/analytics.txt");
		mAnalyticsRecord=new JSONObject();
		
	}
	
	/**
	 * Each call adds the record as {"analytics": record} at the end of the array, so a file
	 * holding [{"analytics":{...}}] grows to two elements. Any failure is only logged, including a
	 * call made before initAnalyticsHandler, when the null file makes readJSONFile throw.
	 */
	public static void add(JSONObject jsonObjectToAdd)
	{

		mAnalyticsRecord=jsonObjectToAdd;
		try
		{
			String data=readJSONFile(analyticsFile);
			data=data.trim();
			JSONArray parentNode;
			// A new or blank file starts an empty array. Text that is not a JSON array makes the
			// parse throw, so nothing is written.
			if(data.equals(""))
			{
				parentNode=new JSONArray();
			}
			else
			{
				parentNode=new JSONArray(data);
			}
			JSONObject tempJsonObject = new JSONObject();
			tempJsonObject.put("analytics",mAnalyticsRecord);
			parentNode.put(tempJsonObject);
			// JSONArray.toString() writes no spaces between tokens, so values keep their own.
			String jsonToWrite= parentNode.toString();
			BufferedWriter out = new BufferedWriter(new FileWriter(analyticsFile));
			out.write(jsonToWrite);
			out.close();
		}
		catch(Exception e)
		{
			Log.d("Testing","Error While Writing To Analytics File"+e.toString());
		}

	}
	/**
	 * Creates the file if it is missing, then returns every line followed by a newline. It returns
	 * null when opening or reading fails, and that null makes the trim in add throw.
	 */
	public static String  readJSONFile(File mAnalyticsFile)
	{

		String fileContentInString=null;

		if(!mAnalyticsFile.exists())
		{
			try
			{
				mAnalyticsFile.createNewFile();
			}
			catch(Exception mException)
			{

			}
		}
		try
		{
			
			BufferedReader br = new BufferedReader(new FileReader(mAnalyticsFile));
		    try {
		        StringBuilder sb = new StringBuilder();
		        String line = br.readLine();
		        while (line != null) {
		            sb.append(line);
		            sb.append("\n");
		            line = br.readLine();
		        }
		        fileContentInString = sb.toString();
		    } 

		    finally {
		        br.close();
		    }
		}

		catch(Exception e)
		{
			Log.d("Testing","Analytics Error : "+e.toString());
		}
		return fileContentInString;
	}

}
