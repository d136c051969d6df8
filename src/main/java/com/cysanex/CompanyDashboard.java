/*
 * Shows a grid of companies and prepares each company's files on device storage. On creation it
 * loads the shared preferences and fills the grid through CompanyListAdapter.
 * sendRequestForCompanyList sends an update request off the UI thread. When that finishes,
 * loadCompanyDetails reads companylist.txt from the Touchbase folder into the static lists of
 * CompanyFeatureDetails and rebuilds the grid. Unless the "isfilecopied" preference is "true",
 * each listed company whose id matches a TouchbaseConstants.companyIds constant gets its
 * companyassets.txt and logo copied from the APK assets, and parseCompanyassetsAndCreateFolder
 * then builds its feature and album folders from that file.
 */
package com.cysanex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.cysanex.adapters.CompanyListAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.http.CysanexRequestHandler;
import com.cysanex.http.CysanexResponseHandler;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDashboard extends Activity implements View.OnClickListener, Animation.AnimationListener, CysanexResponseHandler {
	/**
	 * Handler passed to CysanexRequestHandler in the background task; onCreate sets it to this
	 * activity.
	 */
	CysanexResponseHandler responseHandler;	
	GridView companyListViewContainer;
	Animation slideLeftFromRight;
	/**
	 * Taken from TouchbaseConstants.touchbasePreference once that has been initialized;
	 * loadCompanyDetails reads the "isfilecopied" flag from it.
	 */
	SharedPreferences appSharedPreferences;
	String[] files;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_dashboard);
		companyListViewContainer=(GridView)findViewById(R.id.companyListViewContainer);
		slideLeftFromRight=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidefrom_right_to_left);
		slideLeftFromRight.setAnimationListener(this);		
		// Must run before the next line, because the preference object is read from the static
		// field this call sets up.
		TouchbaseConstants.initializeTouchbaseSharedPrefernce(this);
		appSharedPreferences=TouchbaseConstants.touchbasePreference;
		// The company list request reports back to this screen.
		responseHandler=this;

		// Fills the grid at once with whatever the adapter builds now; onPostExecute replaces it
		// after company details are reloaded.
		CompanyListAdapter companyListAdapter=new CompanyListAdapter(this);
		companyListViewContainer.setAdapter(companyListAdapter);
	}
	
	/* Copies the files of an asset folder into the Touchbase folder, skipping files that already exist there. */
	void copyFolder(String folderName)
	{		
	    AssetManager assetManager = this.getAssets();
	    String[] files = null;
	    try {
	        // If listing throws, files stays null and the loop below receives it.
	        files = assetManager.list(folderName);
	    } catch (IOException e) {
	        Log.e("ERROR", "Failed to get asset file list.", e);
	    }
	    for(String filename : files) 
	    {
	        InputStream inputFileStream = null;
	        OutputStream outputFileStream = null;    
	        
	        String fullPath = GetTouchbaseFolderPath.getFolderPath(this);
            String dirfoldername=folderName.replace("TrialAssets/", "");
	        
	        try {
				String destPath=fullPath+"/"+dirfoldername+"/"+filename;
				File dir = new File(fullPath+"/"+dirfoldername);
				File file = new File(dir.getPath()+"/"+filename);
				
				// Existing files are left untouched, so repeated calls copy only files that are
				// not there yet.
				if (!file.exists())
				{
	          	  	inputFileStream = assetManager.open(folderName+"/"+filename);
	          	  	// Parent folders are created only when a file actually needs copying.
	          	  	if (!dir.isDirectory())
	          	  		dir.mkdirs();
	          		          	  	
	          	   	outputFileStream = new FileOutputStream(destPath);
	          	   	copyFile(inputFileStream,outputFileStream);
	          	   	inputFileStream.close();
	          	   	inputFileStream = null;
	          	   	outputFileStream.flush();
	          	   	outputFileStream.close();
	          	   	outputFileStream = null;					
				}		          	   	            
	        } 
	        catch(IOException e)
	        {
	            Log.e("ERROR", "Failed to copy asset file: " + filename, e);
	        }       
		}
	}
	
	/**
	 * Copies the asset at filepath/filename to destfilelocation/filename, overwriting any existing
	 * file. The destination folder must already exist, and any failure is only logged.
	 */
	void copyFileFromAssetsDirectory(String filename, String filepath, String destfilelocation)
	{		
	    AssetManager assetManager = this.getAssets();
	    InputStream inputFileStream = null;
        OutputStream outputFileStream = null; 
        try {
        	// Logs every name in the fixed asset folder companydata/Master_406XMM before each
        	// copy, whatever file is being copied.
        	String[] names = assetManager.list("companydata/Master_406XMM");
        for (int i = 0; i < names.length; i++) {
        Log.d("TouchbaseWhiteLabel", "File Name : "+names[i]);
        }
		String strFileToRead=filepath+"/"+filename;
			inputFileStream = assetManager.open(strFileToRead);
      	   	outputFileStream = new FileOutputStream(destfilelocation+"/"+filename);
      	 
      	    byte[] buffer = new byte[1024];
      	    int length;
      	    // read returns -1 at end of stream, and only length bytes are written because the last
      	    // chunk can be partial; a 2500-byte file is written as 1024, 1024 and 452 bytes.
      	    while ((length = inputFileStream.read(buffer)) != -1) {
      	    	outputFileStream.write(buffer, 0, length);
      	    }
      	    outputFileStream.flush();
      	    outputFileStream.close();
      	    inputFileStream.close();
        }catch (Exception e) {
        	Log.d("TouchbaseWhiteLabel", e.toString());
		}
	}
	
	/**
	 * Streams in to out in 1024-byte chunks, then flushes and closes out; the caller still owns
	 * and closes in.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	    out.flush();
	    out.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.company_dashboard, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	public void sendRequestForCompanyList(){
	 new sendUpdateRequestForCompanies().execute();
	}
	
	
	/**
	 * Sends the update request on a worker thread, then refreshes the grid on the UI thread.
	 */
	class sendUpdateRequestForCompanies extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			// Keys read by CysanexRequestHandler: the server URL from resources, the page name, an
			// "update" flag, the device id and the app version.
			Map<String, Object> requestParameters=new HashMap<String, Object>();		
			requestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
			requestParameters.put("requestpage", "update_whitelabel.aspx");
			requestParameters.put("flag", "update");
			requestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
			requestParameters.put("version", TouchbaseConstants.getApplicationVersionNo(CompanyDashboard.this));
			CysanexRequestHandler requestHandler=new CysanexRequestHandler(responseHandler ,CompanyDashboard.this);
			requestHandler.sendWhileLabelCompanyListUpdateRequest(requestParameters);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the request returns, so companylist.txt is reread before
			// a new adapter is attached.
			loadCompanyDetails();
			CompanyListAdapter companyListAdapter=new CompanyListAdapter(CompanyDashboard.this);
			companyListViewContainer.setAdapter(companyListAdapter);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResponseReceived(String response) {
		Log.d("TouchbaseWhiteLabel", "Response Received : "+ response);
	}

	@Override
	public void onErrorReceived(String errorReceived) {
		
	}

	@Override
	public void onHeaderReceived(Map<String, Object> headerReceived) {
		
	}
	
	/**
	 * Fills the three static CompanyFeatureDetails lists from companylist.txt, which holds a JSON
	 * object whose "response" array has company_name, company_logo_name and company_id per entry.
	 * A missing file or bad JSON is only logged, and the lists may then be left empty or partly
	 * filled.
	 */
	void loadCompanyDetails() {
		try {
			File companyFeatureIconsLocation=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/FeatureIcons");				
			// The shared FeatureIcons folder must exist before feature icons are copied into it
			// during parsing.
			if(!companyFeatureIconsLocation.isDirectory())
			{
				companyFeatureIconsLocation.mkdirs();
			}

			File companyListFile = new File(GetTouchbaseFolderPath.getFolderPath(this)+"/companylist.txt");
			FileInputStream stream = new FileInputStream(companyListFile);
			FileChannel fc = stream.getChannel();
            // Maps the whole file read-only and decodes it with the platform default charset into
            // one string.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String json = Charset.defaultCharset().decode(bb).toString();
            fc.close();
            stream.close();
        	JSONObject jsonObjReceived;
			jsonObjReceived = new JSONObject(json);
		
			JSONArray jsonarray = jsonObjReceived.getJSONArray("response");
			String strCompanyName,strCompnayLogo,strCompanyId;
			// New lists replace the old ones on every call, so entries never accumulate across
			// reloads.
			CompanyFeatureDetails.companyId=new ArrayList<String>();
			CompanyFeatureDetails.companyName=new ArrayList<String>();
			CompanyFeatureDetails.companyLogoName=new ArrayList<String>();
			
			// The three lists stay index-aligned: entry i of each belongs to the same company.
			for (int companyCntr = 0; companyCntr < jsonarray
					.length(); companyCntr++) {
				 
				 strCompanyName=jsonarray.getJSONObject(companyCntr).getString("company_name");
				 strCompnayLogo=jsonarray.getJSONObject(companyCntr).getString("company_logo_name");
				 strCompanyId=jsonarray.getJSONObject(companyCntr).getString("company_id");
				 
				 CompanyFeatureDetails.companyId.add(strCompanyId);
				 CompanyFeatureDetails.companyName.add(strCompanyName);
				 CompanyFeatureDetails.companyLogoName.add(strCompnayLogo);
				 
				 // Read on every pass, so the preference decides for each company whether its
				 // folders and assets are prepared.
				 boolean isFileCopied=appSharedPreferences.getString("isfilecopied", "").equals("true");
				 
				 if(!isFileCopied)
				 {
					 createCompanyDirectory(strCompanyId, strCompnayLogo);
				 }
			}
		} catch (Exception e) {
			Log.d("TouchbaseWhiteLabel", "Company list not loaded : "+e.toString());
		}
	}
	
	/**
	 * Creates <Touchbase folder>/<companyID>/companylogo when the company folder is missing. In
	 * either case it copies assets only when companyID equals the name of a
	 * TouchbaseConstants.companyIds constant, and does nothing more for other ids.
	 */
	void createCompanyDirectory(String companyID, String companyLogoName){
		File companyFolder = new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID);
		File companyLogoFolder = new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/companylogo");
		
		if (!companyFolder.isDirectory()) {
			companyFolder.mkdirs();
    		companyLogoFolder.mkdirs();
    		for (TouchbaseConstants.companyIds compID : TouchbaseConstants.companyIds.values()) {
    			if (compID.name().toString().equals(companyID)) {
	    		    // companyassets.txt has to be copied first, because
	    		    // parseCompanyassetsAndCreateFolder reads it from the device folder, not from
	    		    // the assets.
	    		    copyFileFromAssetsDirectory("companyassets.txt", "companydata/"+companyID, GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID);
	          		parseCompanyassetsAndCreateFolder(companyID);
	          		copyFileFromAssetsDirectory(companyLogoName, "companydata/"+companyID+"/companylogo", GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/companylogo");
    			}
			}
		}

		else
		{
			// For an existing folder the same three copies run, so companyassets.txt and the logo
			// are overwritten from the assets.
			for (TouchbaseConstants.companyIds compID : TouchbaseConstants.companyIds.values()) {
  			if (compID.name().toString().equals(companyID)) {
	    		    copyFileFromAssetsDirectory("companyassets.txt", "companydata/"+companyID, GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID);
	          		parseCompanyassetsAndCreateFolder(companyID);
	          		copyFileFromAssetsDirectory(companyLogoName, "companydata/"+companyID+"/companylogo", GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/companylogo");
  			}
			}
		}
		
	}
	
	/**
	 * Walks the company's "response" feature array. Each feature gets its icon in the shared
	 * FeatureIcons folder (copied only if absent) and a folder named after its FeatureID. Features
	 * whose FeatureType is not "Info" also get album folders and media files. Any exception ends
	 * processing of the remaining features, with nothing logged.
	 */
	void parseCompanyassetsAndCreateFolder(String companyID){
		try {
			File companyAssetsFile=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/companyassets.txt");
			FileInputStream stream = new FileInputStream(companyAssetsFile);
			FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String json = Charset.defaultCharset().decode(bb).toString();
            fc.close();
            stream.close();
        	JSONObject jsonObjReceived;			
			jsonObjReceived = new JSONObject(json);										
			JSONArray jsonarray = jsonObjReceived.getJSONArray("response");
			String strFeatureID,featureIconName,strFeaturedetails,strFeatureType;
			for (int featureCntr = 0; featureCntr < jsonarray
					.length(); featureCntr++) {
				 
				 strFeatureID=jsonarray.getJSONObject(featureCntr).getString("FeatureID");
				 featureIconName=jsonarray.getJSONObject(featureCntr).getString("icon_name");
				 strFeatureType=jsonarray.getJSONObject(featureCntr).getString("FeatureType");
				 
				 File iconFile=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/FeatureIcons/"+featureIconName);
				 if (!iconFile.exists()) {
				 	copyFileFromAssetsDirectory(featureIconName, "companydata/FeatureIcons", GetTouchbaseFolderPath.getFolderPath(this)+"/FeatureIcons");
				 }
				 
				 File feature=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID);
				 if(!feature.isDirectory())
					{
						feature.mkdirs();
					}
                 
                 if(!strFeatureType.equals("Info"))
                 {
                 	// Read as a string only to test for emptiness; the same key is then read again
                 	// as a JSON array, and a non-array value throws there.
                 	strFeaturedetails=jsonarray.getJSONObject(featureCntr).getString("feature_details").replace("!@#$%", "\n").toString();			 
                 	if(!strFeaturedetails.equals("")){			
                 		JSONArray featureDetailsJsonArray = jsonarray.getJSONObject(featureCntr).getJSONArray("feature_details");
                 		for (int featureDetailsJsoncntr = 0; featureDetailsJsoncntr < featureDetailsJsonArray.length(); featureDetailsJsoncntr++) 
                 		{                 			
							String strAlbumId=featureDetailsJsonArray.getJSONObject(featureDetailsJsoncntr).getString("album_id");
							// Album folders sit at <company>/<FeatureID>/<album_id>, matching the
							// asset layout under companydata.
							File featureAlbum=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId);
							if(!featureAlbum.isDirectory())
							{
								featureAlbum.mkdirs();
							}
							String strAlbumDetails=featureDetailsJsonArray.getJSONObject(featureDetailsJsoncntr).getString("album_details").replace("!@#$%", "\n").toString();
							if(!strAlbumDetails.equals(""))
							{
								JSONArray albumDetailsJsonArray = featureDetailsJsonArray.getJSONObject(featureDetailsJsoncntr).getJSONArray("album_details");
								for (int albumDetailsJsoncntr = 0; albumDetailsJsoncntr < albumDetailsJsonArray.length(); albumDetailsJsoncntr++) 
			                 	{
									// Video albums keep thumbnails in VideoThumbs and videos in
									// Videos; other feature types place each file straight in the
									// album folder.
									if (strFeatureType.equals("Video")) {
										String strThumbName=albumDetailsJsonArray.getJSONObject(albumDetailsJsoncntr).getString("thumb_name").toString();
										String strVideoName=albumDetailsJsonArray.getJSONObject(albumDetailsJsoncntr).getString("name").toString();
										File videoThumbsDirectory=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"VideoThumbs");
										File videoDirectory=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"Videos");
													if (!videoThumbsDirectory.exists()) {
														videoThumbsDirectory.mkdirs();
													}
													if (!videoDirectory.exists()) {
														videoDirectory.mkdirs();
													}
									copyFileFromAssetsDirectory(strThumbName, "companydata/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"VideoThumbs", GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"VideoThumbs");
									copyFileFromAssetsDirectory(strVideoName, "companydata/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"Videos", GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId+"/"+"Videos");
									Log.d("Testing", "Video Thumb Name : "+strThumbName);
									Log.d("Testing", "Video Name : "+strVideoName);
									}
									else
									{
									    String strFileName=albumDetailsJsonArray.getJSONObject(albumDetailsJsoncntr).getString("name").toString();
							            copyFileFromAssetsDirectory(strFileName, "companydata/"+companyID+"/"+strFeatureID+"/"+strAlbumId, GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/"+strFeatureID+"/"+strAlbumId);
									}
			                 		
			                 	}
							}
                 		}
                 	}
				}
			}

									
		} catch (Exception e) {
		}
	}
	
	/*this method checks whether the company's assets file already exists or not.*/
	boolean isAssetFielExists(String companyID){
		// Reports only whether the file exists, not whether it holds valid JSON.
		boolean isAvailable = false;
		File companyAssetFile=new File(GetTouchbaseFolderPath.getFolderPath(this)+"/"+companyID+"/companyassets.txt");
		isAvailable = companyAssetFile.exists();
		
		return isAvailable;
	}
	
	void copyCompanyFolderFromAPK(String companyFolder){
	}

}
