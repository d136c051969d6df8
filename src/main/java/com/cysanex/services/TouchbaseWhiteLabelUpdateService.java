/*
 * Polls the server for the white-label company lists and mirrors them on local storage. onStart
 * runs a sendRequestForCompanyUpdate task that sends the update request with this service as the
 * response handler. onResponseReceived then walks the exhibitor and delegate lists: for each
 * company id not yet in the stored set it creates a folder, fetches the logo and asks for details,
 * and for a known id it fetches the logo again only if the file is missing. It saves the whole
 * reply to companylist.txt and into CompanyFeatureDetails, waits three seconds and starts the next
 * poll. The current poll task is kept in requestForCompanyUpdate, which onUnbind and onDestroy
 * cancel.
 */
package com.cysanex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.http.TouchbaseDownloader;
import com.cysanex.http.CysanexRequestHandler;
import com.cysanex.http.CysanexResponseHandler;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TouchbaseWhiteLabelUpdateService extends Service implements CysanexResponseHandler {

	String strResponseFor;
	Context context;
	SharedPreferences appSharedPrefence;
	/**
	 * Company ids already handled; this class only reads it, and both lists check against this one
	 * set, so an id listed as an exhibitor also counts as known among delegates.
	 */
	Set<String> stringSet;
	TouchbaseDownloader downloadManager;
	CysanexResponseHandler responseHandler;
	/**
	 * The latest poll task; each poll replaces it, so a cancel reaches only the newest one.
	 */
	sendRequestForCompanyUpdate requestForCompanyUpdate;

	@Override
	public void onCreate() {
		
		super.onCreate();
		context = getApplicationContext();
		this.responseHandler = TouchbaseWhiteLabelUpdateService.this;
		downloadManager = new TouchbaseDownloader();
		// TouchbaseConstants.touchbasePreference must be set before the service is created,
		// because it is read here without a check.
		appSharedPrefence = TouchbaseConstants.touchbasePreference;
		// Known company ids are read once, at creation. Ids stored later are not seen by this
		// instance. Before any id is stored every company counts as new.
		stringSet = appSharedPrefence.getStringSet("companylists", new HashSet<String>());
		
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: binding gives no interface.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		// A repeat start stores a new task over the old one, and only the new one can then be
		// cancelled.
		requestForCompanyUpdate = new sendRequestForCompanyUpdate();
		requestForCompanyUpdate.execute();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		
		requestForCompanyUpdate.cancel(true);
		return super.onUnbind(intent);
	}

	/** Polling ends with the service; the landing page starts it again when it comes back. */
	@Override
	public void onDestroy() {
		requestForCompanyUpdate.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onResponseReceived(String response) {

		try {
			
			// The reply must be an object with a "response" array; any parse or key error jumps to
			// the empty catch below and drops the remaining entries, but the pause and the next
			// poll still follow.
			JSONObject jsonObject = new JSONObject(response);
			JSONArray responseJsonArray = jsonObject.getJSONArray("response");
			int responseJsonArrayLength = responseJsonArray.length();
			
			for (int responseArraycntr = 0; responseArraycntr < responseJsonArrayLength; responseArraycntr++) {
		
				// Read as text only to test for an empty list: a value of "" skips the block,
				// while an empty array gives "[]", so the block still runs, writes the file and
				// sets an empty array.
				String exhibitorsJsonString = responseJsonArray.getJSONObject(responseArraycntr).getString("exhibitorslist").replace("!@#$%","\n").toString();
				String delegatesJsonString = responseJsonArray.getJSONObject(responseArraycntr).getString("delegatelist").replace("!@#$%","\n").toString();
				if (!exhibitorsJsonString.equals("")) {
					
					JSONArray exhibitorsJsonArray = responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("exhibitorslist");
					for (int exhibitorsJsonArraycntr = 0; exhibitorsJsonArraycntr < exhibitorsJsonArray.length(); exhibitorsJsonArraycntr++) {
						
						String strComplanyLogoUrl = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_logo");
						String strCompnayLogo = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_logo_name");
						String strCompanyId = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_id");
						
						// Built from the company_id sent by the server and checked below before
						// any use.
						File exhibitorsCompanyFolder = new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/Exhibitors/"+strCompanyId);
						
						// Canonical paths keep ids and logo names inside their folders: a
						// company_id of "../x" resolves next to Exhibitors, not inside it, so the
						// entry is skipped with no folder, download or request.
						if (!isWithinFolder(new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/Exhibitors"), exhibitorsCompanyFolder)
								|| !isWithinFolder(new File(exhibitorsCompanyFolder, "CompanyLogo"), new File(exhibitorsCompanyFolder+"/CompanyLogo/"+strCompnayLogo))) {
							continue;
						}
						
						// A new company gets a folder, its logo and a details request. A known
						// company only has its logo fetched again when the file is missing. A logo
						// download is tried once per poll, so a failed one is tried on a later poll.
						if (!stringSet.contains(strCompanyId)) {
							
							if (!exhibitorsCompanyFolder.isDirectory()) {
								exhibitorsCompanyFolder.mkdirs();
							}
							
							// The logo URL, its file name and this company's CompanyLogo folder,
							// given with a trailing slash, go to the downloader.
							downloadManager.downloadIMages(strComplanyLogoUrl, strCompnayLogo, ""+exhibitorsCompanyFolder+"/"+"CompanyLogo/", context);
							
							Map<String, Object> requestParameters = new HashMap<String, Object>();
							
							/*
							 * Parameters to request server
							 */
							requestParameters.put("serverurl", getResources(
									).getString(R.string.live_server_url));
							requestParameters.put("requestpage",
									"getmwcfeaturelist.aspx");
							requestParameters.put("deviceid", TouchbaseConstants.
											getDeviceId());
							requestParameters.put("companyId", strCompanyId);
							// Marks the id as coming from the exhibitor list; the delegate branch
							// sends "Delegates".
							requestParameters.put("companytype", "Exhibitors");
							
							// The details reply is stored by the request handler and returned; only
							// errors come back to this service, through onErrorReceived.
							CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, TouchbaseWhiteLabelUpdateService.this);
							requestHandler.sendWhiteLabelCompanyGetDetailsRequet(requestParameters);		
							
						}else {
							
							File companyLogoFile = new File(GetTouchbaseFolderPath.getFolderPath(getApplicationContext())+"/Exhibitors/"+strCompanyId+"/CompanyLogo/"+strCompnayLogo);
							
							if (companyLogoFile.exists()) {
								
							}else {
								
								downloadManager.downloadIMages(strComplanyLogoUrl, strCompnayLogo, ""+exhibitorsCompanyFolder+"/CompanyLogo/", context);
								
							}
							// Only known companies leave the full reply in
							// TouchbaseConstants.strCompanyUpdateStatus; new companies do not set
							// it.
							TouchbaseConstants.strCompanyUpdateStatus = response;
						}
						
					}
									
					// The whole reply text, both lists included, replaces companylist.txt, and the
					// delegate block below writes the same text again. Write errors are swallowed,
					// which can leave an old, partial or missing file.
					File fileobj = new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/companylist.txt");
					
					if (!fileobj.exists()) {
						try {
							
							fileobj.createNewFile();
							FileWriter fileWriter = new FileWriter(fileobj);
							fileWriter.append(response);
							fileWriter.flush();
							fileWriter.close();
							
						} catch (Exception e) {
						}			
						
					} else {
						try {							
							
							fileobj.delete();
							fileobj.createNewFile();
							FileWriter fileWriter = new FileWriter(fileobj);
							fileWriter.append(response);
							fileWriter.flush();
							fileWriter.close();
							
						} catch (Exception e) {
						}
					}
					
					// Rebuilt from its text so the static field holds its own array; with several
					// response entries, the last non-empty exhibitor list wins.
					CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray(responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("exhibitorslist").toString());
					
				}
				
				if (!delegatesJsonString.equals("")) {
					
					// Same steps as for exhibitors, under the Delegates folder and with
					// companytype "Delegates".
					JSONArray delegatesJsonArray = responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("delegatelist");
					for (int delegatesJsonArraycntr = 0; delegatesJsonArraycntr < delegatesJsonArray.length(); delegatesJsonArraycntr++) {
						
						String strComplanyLogoUrl = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_logo");
						String strCompnayLogo = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_logo_name");
						String strCompanyId = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_id");
						
						File delegatesCompanyFolder = new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/Delegates/"+strCompanyId);
						
						if (!isWithinFolder(new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/Delegates"), delegatesCompanyFolder)
								|| !isWithinFolder(new File(delegatesCompanyFolder, "CompanyLogo"), new File(delegatesCompanyFolder+"/CompanyLogo/"+strCompnayLogo))) {
							continue;
						}
						
						if (!stringSet.contains(strCompanyId)) {
							
							if (!delegatesCompanyFolder.isDirectory()) {
								delegatesCompanyFolder.mkdirs();
							}
							
							downloadManager.downloadIMages(strComplanyLogoUrl, strCompnayLogo, ""+delegatesCompanyFolder+"/"+"CompanyLogo/", context);
							
							Map<String, Object> requestParameters = new HashMap<String, Object>();
							
							/*
							 * Parameters to request server
							 */
							requestParameters.put("serverurl", getResources(
									).getString(R.string.live_server_url));
							requestParameters.put("requestpage",
									"getmwcfeaturelist.aspx");
							requestParameters.put("deviceid", TouchbaseConstants.
											getDeviceId());
							requestParameters.put("companyId", strCompanyId);
							requestParameters.put("companytype", "Delegates");
							
							CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, TouchbaseWhiteLabelUpdateService.this);
							requestHandler.sendWhiteLabelCompanyGetDetailsRequet(requestParameters);		
							
						}else {
							
							File companyLogoFile = new File(GetTouchbaseFolderPath.getFolderPath(getApplicationContext())+"/Delegates/"+strCompanyId+"/CompanyLogo/"+strCompnayLogo);
							
							if (companyLogoFile.exists()) {
								
							}else {
								
								downloadManager.downloadIMages(strComplanyLogoUrl, strCompnayLogo, ""+delegatesCompanyFolder+"/CompanyLogo/", context);
								
							}
							TouchbaseConstants.strCompanyUpdateStatus = response;
						}
						
					}
									
					File fileobj = new File(GetTouchbaseFolderPath.getFolderPath(TouchbaseWhiteLabelUpdateService.this)+"/companylist.txt");
					
					if (!fileobj.exists()) {
						try {
							
							fileobj.createNewFile();
							FileWriter fileWriter = new FileWriter(fileobj);
							fileWriter.append(response);
							fileWriter.flush();
							fileWriter.close();
							
						} catch (Exception e) {
						}			
						
					} else {
						try {							
							
							fileobj.delete();
							fileobj.createNewFile();
							FileWriter fileWriter = new FileWriter(fileobj);
							fileWriter.append(response);
							fileWriter.flush();
							fileWriter.close();
							
						} catch (Exception e) {
						}
						
					}
					
					// As with exhibitors, the last non-empty delegate list stays in
					// CompanyFeatureDetails.
					CompanyFeatureDetails.delegatesCompanyJsonArray = new JSONArray(responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("delegatelist").toString());
				}
			}
		} catch (Exception e) {
		}
		try {
			// Blocks the thread that delivered the reply for 3000 ms, which sets the gap between
			// polls.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The next poll is stored in requestForCompanyUpdate, so onDestroy can cancel it; none
		// follows a cancelled one.
		if (!requestForCompanyUpdate.isCancelled()) {
			requestForCompanyUpdate = new sendRequestForCompanyUpdate();
			requestForCompanyUpdate.execute();
		}
	}
	

	@Override
	public void onErrorReceived(String error) {
		
		// Errors, including those of the company details requests, are only logged; nothing here
		// starts another poll.
		Log.d("Testing", "Response Errror : " + error.toString());
	}

	@Override
	public void onHeaderReceived(Map<String, Object> headerValues) {
		
		
	}
	
	/**
	 * True when target is base itself or lies under it. Canonical paths resolve ".." and links
	 * first, and the added separator stops a sibling such as /Exhibitors2 from matching
	 * /Exhibitors. An IOException gives false, so the entry is skipped.
	 */
	private static boolean isWithinFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * One poll: builds the list update request, including the app version, and hands it to
	 * CysanexRequestHandler from the background thread. It returns null and has no onPostExecute;
	 * the reply comes back through onResponseReceived.
	 */
	class sendRequestForCompanyUpdate extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			
			Map<String, Object> requestParameters = new HashMap<String, Object>();			
			
			/*
			 * Parameters to request server
			 */
			requestParameters.put("serverurl", getResources()
					.getString(R.string.live_server_url));
			requestParameters.put("requestpage","update_whitelabel.aspx");
			requestParameters.put("flag", "update");
			requestParameters.put("deviceid",
					TouchbaseConstants.
							getDeviceId());
			requestParameters.put("version", TouchbaseConstants.
					getApplicationVersionNo(context));
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, context);
			requestHandler.sendWhileLabelCompanyListUpdateRequest(requestParameters);	
			
			return null;
		}
		
	}

}
