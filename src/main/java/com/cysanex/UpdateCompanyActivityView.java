package com.cysanex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.http.TouchbaseDownloader;
import com.cysanex.http.CysanexRequestHandler;
import com.cysanex.http.CysanexResponseHandler;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen passes itself to every CysanexRequestHandler it builds as the response handler, but
 * its three callbacks below are empty. All results it acts on come from the return values of the
 * request calls made inside the background tasks.
 */
public class UpdateCompanyActivityView extends Activity implements CysanexResponseHandler {

	/**
	 * The Update id and type are used to build download paths and request parameters, and
	 * startDataSyncing overwrites them while walking delegates. The Received id, type and name are
	 * read from the same intent extras and are never reassigned, so the dashboard is always
	 * reopened for the company this screen was started with.
	 */
	String strUpdateCompanyId, strUpdateCompanyType,touchbaseAppDirectory, strCompanyName, strReceivedCompanyName, strReceivedCompanyType, strRecievedCompanyId;
	/**
	 * Holds this activity, set in onCreate, so the inner tasks can hand it to
	 * CysanexRequestHandler.
	 */
	CysanexResponseHandler responseHandler;
	Intent intent;
	RelativeLayout updatingLayoutContainerPanel;
	TextView txtProgressBar, txtUpdatingTextIndicator;
	ProgressBar updatingProgressBar, updatingFilledProgressBar;
	/**
	 * One downloader is shared by every file in the queue. downloadFilesFromServer calls it once
	 * per missing file from its worker thread.
	 */
	TouchbaseDownloader downloadManager;
	
	/**
	 * Taken from TouchbaseConstants.touchbasePreference in onCreate. Only startDataSyncing writes
	 * to it, storing the exhibitor id set under "companylists".
	 */
	SharedPreferences appSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before the findViewById calls below, or they would return
		// null.
		setContentView(R.layout.activity_update_company_activity_view);
		intent = getIntent();		
		txtProgressBar = (TextView) findViewById(R.id.txtUpdateProgressBar);		
		updatingLayoutContainerPanel = (RelativeLayout) findViewById(R.id.updatingProgressBarContainer);		
		// updatingProgressBar advances as files are processed. updatingFilledProgressBar is set to
		// 100 once by fillDefaultProgressBar and is not touched again.
		updatingProgressBar = (ProgressBar) findViewById(R.id.updatingProgressBar);
		updatingFilledProgressBar = (ProgressBar) findViewById(R.id.updatingDefaultProgressBar);
		txtUpdatingTextIndicator = (TextView) findViewById(R.id.updatingLabel);
		
		// Fills the second bar to 100 and sets the label to "0 %" before any download starts.
		new fillDefaultProgressBar().execute();
		
		// The same extra is read into two fields. The Update copy may be changed later by the
		// delegate loop in startDataSyncing, while the Received copy keeps the value this screen
		// was opened with.
		strUpdateCompanyId = intent.getStringExtra("companyId");
		strRecievedCompanyId = intent.getStringExtra("companyId");
		strUpdateCompanyType = intent.getStringExtra("companyType");	
		strReceivedCompanyType = intent.getStringExtra("companyType");
		strCompanyName = intent.getStringExtra("companyName");
		strReceivedCompanyName = intent.getStringExtra("companyName");
		responseHandler = this;	
		// The preferences object is shared through TouchbaseConstants, so this screen writes to
		// the same store as the rest of the app.
		appSharedPreferences = TouchbaseConstants.touchbasePreference;	
		downloadManager = new TouchbaseDownloader();	
		// Base folder for every saved file and the bound checked by isInsideAppDirectory. It must
		// be set before sendRequestForMWCFeatureList runs, because that task builds its paths from
		// it.
		touchbaseAppDirectory = GetTouchbaseFolderPath.getFolderPath(this);		
		// Stop the background update service before updating here
		stopService(TouchbaseConstants.updateServiceIntent);
		
		// Starts the update chain: feature list, then downloadFilesFromServer, then
		// sendRequestForAfterUpdate, then the dashboard.
		new sendRequestForMWCFeatureList().execute();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.update_company_activity_view, menu);
		return true;
	}
	
	
	
	/**
	 * Left empty. The feature list is read from the String returned by
	 * sendWhiteLabelCompanyGetDetailsRequet, not from this callback.
	 */
	@Override
	public void onResponseReceived(String response) {
	}
	
	

	@Override
	public void onErrorReceived(String error) {
		
	}

	@Override
	public void onHeaderReceived(Map<String, Object> headerValues) {
		
	}
	
	// Parse the Company Feature List and queue its media files for download
	void featureCompanyFeatureList(String strCompanyFeatureList) {
		// Any exception, for example a missing key or a value that is not an array, ends the whole
		// parse in the empty catch. Jobs queued before the failure stay in the shared queue.
		try {
			
			// The server reply is expected as an object whose "response" array holds one entry per
			// feature, each with FeatureID, FeatureType and feature_details.
			JSONObject companDataListObjectArray = new JSONObject(strCompanyFeatureList);
			JSONArray companyDataListArray = companDataListObjectArray.getJSONArray("response");
			
			for (int companyAssetscntr = 0; companyAssetscntr < companyDataListArray.length(); companyAssetscntr++) {
				// FeatureID becomes one folder level in every path built for this feature, e.g.
				// appDir/Exhibitors/12/5/... for feature 5.
				String strFeatureID = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureID");
				String strFeatureType = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureType");
				// Only the exact types "Images", "PDF" and "Video" are handled. An entry of any
				// other type adds nothing to the queue.
				if(strFeatureType.equals("Images"))
				{
					// feature_details is first read as text with the marker sequence replaced by a
					// newline, only to test for emptiness. If the key is missing, getString throws
					// and the parse stops here.
					String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
					// An empty string means the feature has no albums, so nothing is queued for
					// it. A non-empty value is read again below as an array, and getJSONArray
					// throws if it is plain text.
					if(!featuredetails.equals(""))
					{
						if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
						{
							JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
							for (int j = 0; j < imageUrls.length(); j++) 
							{
								// Each feature_details element is an album. Its album_details is
								// tested for emptiness the same way before it is read as an array
								// of media entries.
								String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
								if(!albumdetails.equals(""))
								{
									if(imageUrls.getJSONObject(j).has("album_details"))
									{
										JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
										for (int k = 0; k < _albumDetails.length(); k++) 
										{
											String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
											String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
											// album_id comes from the enclosing album, not from
											// the media entry, so all media of one album share a
											// folder.
											String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
											
											// thumb_url and thumb_name are read for every media
											// entry, including plain images. An entry without them
											// throws and ends the parse.
											String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
											String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();
											
											// The test looks for the extension text anywhere in
											// the URL, so "a/clip.mp4?v=2" counts as a video,
											// while a URL without any of the three extensions is
											// treated as an image.
											if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
											{
												// A video produces two jobs: the thumbnail goes to
												// .../albumId/VideoThumbs/ and the video itself to
												// .../albumId/Videos/. Thumbnail first, then video,
												// in queue order.
												String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
												JSONObject fileToBeDownloaded = new JSONObject();
												fileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
												fileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
												fileToBeDownloaded.put("fileName", _videoThumbName);
												TouchbaseConstants.listOfFilesToBeDownloaded.put(fileToBeDownloaded);
												
												String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
												JSONObject videoFileToBeDownloaded = new JSONObject();
												videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
												videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
												videoFileToBeDownloaded.put("fileName", _albumImageName);
												TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
											}
											else{
												
												// Images go directly into the album folder with no
												// subfolder. For example, type Exhibitors, id 12,
												// feature 5 and album 3 give
												// appDir/Exhibitors/12/5/3.
												String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
												JSONObject albumImageFileToBeDownloaded = new JSONObject();
												albumImageFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
												albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
												albumImageFileToBeDownloaded.put("fileName", _albumImageName);
												TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
												
											}
										}
									}
								}
							}
						}
					}
				}
				
				// For PDF features, each album entry is queued with no extension test, into the
				// album folder under its given name.
				if(strFeatureType.equals("PDF"))
				{
					String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
					if(!featuredetails.equals(""))
					{
						if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
						{
							JSONArray pdfFeatureDetailsUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
							for (int j = 0; j < pdfFeatureDetailsUrls.length(); j++) 
							{
								String albumdetails = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
								if(!albumdetails.equals(""))
								{
									if(pdfFeatureDetailsUrls.getJSONObject(j).has("album_details"))
									{
										JSONArray _albumDetails = pdfFeatureDetailsUrls.getJSONObject(j).getJSONArray("album_details");
										for (int k = 0; k < _albumDetails.length(); k++) 
										{
											String _PdfUrl = _albumDetails.getJSONObject(k).getString("url").toString();
											String _PdfName = _albumDetails.getJSONObject(k).getString("name").toString();	
											String _albumId = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_id").toString();
											String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
											JSONObject albumImageFileToBeDownloaded = new JSONObject();
											albumImageFileToBeDownloaded.put("downloadUrl",_PdfUrl);
											albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
											albumImageFileToBeDownloaded.put("fileName", _PdfName);
											TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
										}
									}
								}
							}
						}
					}
				}
				
				// Video features queue only entries whose URL has one of the three video
				// extensions. Other entries in a Video feature are read but add no job.
				if(strFeatureType.equals("Video"))
				{
					String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
					if(!featuredetails.equals(""))
					{
						if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
						{
							JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
							for (int j = 0; j < imageUrls.length(); j++) 
							{
								String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
								if(!albumdetails.equals(""))
								{
									if(imageUrls.getJSONObject(j).has("album_details"))
									{
										JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
										for (int k = 0; k < _albumDetails.length(); k++) 
										{
											String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
											String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
											String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
											
											String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
											String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();
											
											if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
											{
												String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
												JSONObject albumImageFileToBeDownloaded = new JSONObject();
												albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
												albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
												albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
												TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
												
												String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
												JSONObject imageFileToBeDownloaded = new JSONObject();
												imageFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
												imageFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
												imageFileToBeDownloaded.put("fileName", _albumImageName);
												TouchbaseConstants.listOfFilesToBeDownloaded.put(imageFileToBeDownloaded);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} 
		catch (Exception e) {
			
		}
	}

	
	/**
	 * Works through the shared queue in order on a worker thread. For each entry it either skips
	 * it or downloads it, and it advances the progress bar once per entry in both cases.
	 */
	class downloadFilesFromServer extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread once doInBackground returns, including after an exception
			// there, so the server is notified even when some entries were not processed.
			new sendRequestForAfterUpdate().execute();
			
			super.onPostExecute(result);
		}
		
		
		

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// Both counters are static and shared, so they are reset here in case an earlier
				// run left them filled.
				TouchbaseConstants.progressBarFillValue = 0;
				TouchbaseConstants.progressBarFilledValue = 0;
				// Get the number of files to be downloaded
				int totalNumberOfFile = TouchbaseConstants.listOfFilesToBeDownloaded.length();
				
				if(totalNumberOfFile > 0)
				{
					// The step per file is the integer quotient. For example, 3 files give 100 / 3
					// = 33 per step, so after all three the bar stands at 99. With 0 files the
					// step stays 0 and the loop below does not run.
					if(totalNumberOfFile < 100){
						TouchbaseConstants.progressBarFillValue = (100 / totalNumberOfFile);
					}
					else{
						TouchbaseConstants.progressBarFillValue = (totalNumberOfFile / 100);
					}
				}
				
				
				// The length is read on each pass, so the loop covers the whole queue as it stands
				// while running.
				for(int filesToDownloadCntr = 0; filesToDownloadCntr < TouchbaseConstants.listOfFilesToBeDownloaded.length(); filesToDownloadCntr++)
				{
					String fileUrlToDownload = TouchbaseConstants.listOfFilesToBeDownloaded.getJSONObject(filesToDownloadCntr).getString("downloadUrl");
					String fileDestinationToSave = TouchbaseConstants.listOfFilesToBeDownloaded.getJSONObject(filesToDownloadCntr).getString("saveToUrl");
					String fileNameToDownload = TouchbaseConstants.listOfFilesToBeDownloaded.getJSONObject(filesToDownloadCntr).getString("fileName");
					Log.d("downloadcontent", "File Url : "+ fileUrlToDownload + "\n Destination : "+ fileDestinationToSave +"\n File Name : "+ fileNameToDownload);
					// Destination is saveToUrl plus "/" plus fileName. A saveToUrl that already
					// ends in "/" gives a double separator, which File accepts.
					File fileToDownload = new File(fileDestinationToSave + "/"+ fileNameToDownload);
					// Both the folder and the full file path must resolve inside the app
					// directory. A fileName such as "../x" that leads outside fails the check, and
					// the entry is passed over but still counted.
					if(!isInsideAppDirectory(new File(fileDestinationToSave)) || !isInsideAppDirectory(fileToDownload))
					{
						this.onProgressUpdate();
					}
					else if(fileToDownload.exists())
					{
						// An existing file is not fetched again, so a rerun downloads only what is
						// missing, yet still moves the bar by one step.
						this.onProgressUpdate();
					}
					else{
						// One attempt, which blocks this worker thread. A file that cannot be
						// downloaded is passed over, so the queue still finishes. Argument order
						// is url, file name, destination folder, then the context.
						downloadManager.downloadIMages(fileUrlToDownload, fileNameToDownload, fileDestinationToSave, UpdateCompanyActivityView.this);
						// Counts one step for a downloaded or passed-over file.
						this.onProgressUpdate();
					}
					
				}
				
				// Returning normally lets onPostExecute start sendRequestForAfterUpdate.
				return null;
			} catch (Exception e) {
				// A failure reading an entry, such as a missing key, ends the loop early.
				// onPostExecute still runs, because the task is not cancelled.
				return null;
			}
			
		}
		
		/**
		 * doInBackground calls this directly, so it runs on the worker thread rather than through
		 * publishProgress. That is why the label change below is posted with runOnUiThread.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			
			// The filled value is added onto TouchbaseConstants.progressBarFilledValue, which
			// doInBackground resets to 0 before the first file.
			TouchbaseConstants.progressBarFilledValue = TouchbaseConstants.progressBarFilledValue + TouchbaseConstants.progressBarFillValue;
			updatingProgressBar.setProgress(TouchbaseConstants.progressBarFilledValue);
			
			// Show the fill value on the screen
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The label is capped at "100 %" even if the summed steps pass 100.
					if(TouchbaseConstants.progressBarFilledValue >= 100)
					{
						txtUpdatingTextIndicator.setText("100 %");
					}
					else{
						txtUpdatingTextIndicator.setText(TouchbaseConstants.progressBarFilledValue +" %");
					}
					
					
				}
			});
			
			
			
			super.onProgressUpdate(values);
		}
		
		
	}
	
	/**
	 * Sets the default bar to full and the label to "0 %". Its only work is this one call, made
	 * from doInBackground.
	 */
	class fillDefaultProgressBar extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Called directly, so it runs on this task's worker thread, and the label update is
			// posted to the UI thread inside.
			this.onProgressUpdate();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updatingFilledProgressBar.setProgress(100);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {		
					txtUpdatingTextIndicator.setText("0 %");			
				}
			});
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Final step of the chain: it tells the server that this device finished updating the company,
	 * then hands over to the dashboard.
	 */
	class sendRequestForAfterUpdate extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> requestParameters = new HashMap<String, Object>();
			requestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
			requestParameters.put("requestpage", "update_whitelabel.aspx");
			// The "afterupdate" flag distinguishes this call from the "update" call that
			// startDataSyncing sends to the same page.
			requestParameters.put("flag", "afterupdate");
			requestParameters.put("associated_deviceid", TouchbaseConstants.getDeviceId());
			requestParameters.put("companyid", strUpdateCompanyId);
			// Sends the last update time held in the shared TouchbaseConstants field, so the
			// server can record which version the device now has.
			requestParameters.put("updateddatetime", TouchbaseConstants.strCompanyLastUpdateTime);
			
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, UpdateCompanyActivityView.this);
			// The result of the notice is not checked. onPostExecute opens the dashboard whether
			// or not the call succeeded.
			requestHandler.sendCompanyUpdatedNotifier(requestParameters);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Uses the Received values, so the dashboard opens for the company this screen was
			// started with, even if the Update fields were changed.
			Intent intent = new Intent(UpdateCompanyActivityView.this, FeatureNavigationDashboard.class);
			intent.putExtra("companyId", strRecievedCompanyId);
			intent.putExtra("companyName", strReceivedCompanyName);
			intent.putExtra("companyType", strReceivedCompanyType);
			// Clearing the status marks the update as handled. The cancel path in
			// sendRequestForMWCFeatureList leaves it as it was.
			TouchbaseConstants.strCompanyUpdateStatus = "";
			txtProgressBar.setVisibility(View.GONE);
			
			startActivity(intent);
			// finish removes this screen, so pressing back on the dashboard does not return to the
			// progress view.
			finish();
			
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * First task of the chain: it fetches the feature list for the company from the intent and
	 * fills the shared queue, using the same walk as featureCompanyFeatureList.
	 */
	class sendRequestForMWCFeatureList extends AsyncTask<Void, Void, Void>{

				
		@Override
		protected void onPreExecute() {
			// onPreExecute already runs on the UI thread, and runOnUiThread then runs the block at
			// once. The queue is therefore empty before doInBackground starts appending.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updatingLayoutContainerPanel.setVisibility(View.VISIBLE);
					txtProgressBar.setVisibility(View.VISIBLE);
					txtUpdatingTextIndicator.setText("0 %");	
					// Starting from a new array drops any jobs left from an earlier run, so only
					// this company's files are downloaded.
					TouchbaseConstants.listOfFilesToBeDownloaded = new JSONArray();
				}
			});
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			Map<String, Object> requestParameters = new HashMap<String, Object>();
			requestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
			requestParameters.put("requestpage", "getmwcfeaturelist.aspx");
			requestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
			// The key is "companyId" here, while the after-update request uses "companyid". Each
			// page receives the spelling shown.
			requestParameters.put("companyId", strUpdateCompanyId);
			requestParameters.put("companytype", strUpdateCompanyType);
			
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, UpdateCompanyActivityView.this);
			// The reply is taken from the return value and parsed below. Any exception there,
			// including one from a missing or malformed reply, leads to the catch and cancels the
			// task.
			String strCompanyFeatureList = requestHandler.sendWhiteLabelCompanyGetDetailsRequet(requestParameters);
			
			try {
				
				// A parse failure is logged and cancels this task, so nothing queued so far is
				// downloaded.
				JSONObject jsonCompanyFeatureList = new JSONObject(strCompanyFeatureList);
				JSONArray companyDataListArray = jsonCompanyFeatureList.getJSONArray("response");
				int responseJsonArrayLength = companyDataListArray.length();
				// Each feature adds jobs to the shared queue in response order. Within a feature,
				// albums and their media keep their listed order.
				for (int companyAssetscntr = 0; companyAssetscntr < responseJsonArrayLength; companyAssetscntr++) {
					// Get the factures on  the company
					String strFeatureID = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureID");
					String strFeatureType = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureType");
					// Parse the feature details having the media urls
					if(strFeatureType.equals("Images"))
					{
						// A missing feature_details key throws at getString, which here cancels
						// the whole update, not just this feature.
						String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
						if(!featuredetails.equals(""))
						{
							if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
					        {
								
								JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
								for (int j = 0; j < imageUrls.length(); j++) 
									{									
											String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
												if(!albumdetails.equals(""))
												{
													if(imageUrls.getJSONObject(j).has("album_details"))
													{
														JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
														for (int k = 0; k < _albumDetails.length(); k++) 
														{
															// url and name describe the media file. For videos,
															// thumb_url and thumb_name describe its preview
															// image, which is queued ahead of it.
															String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
															String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
															String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
															
															String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
															String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();
															
															// Matching is by substring, so a URL like "x.mov"
															// goes to Videos while "x.jpg" is saved in the album
															// folder.
															if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
															{
																String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																JSONObject albumImageFileToBeDownloaded = new JSONObject();
																albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																								
																String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																JSONObject videoFileToBeDownloaded = new JSONObject();
																videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																videoFileToBeDownloaded.put("fileName", _albumImageName);
																TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
															}
															else{
																
																String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																JSONObject albumImageFileToBeDownloaded = new JSONObject();
																albumImageFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																albumImageFileToBeDownloaded.put("fileName", _albumImageName);
																TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																
															}
														}
													}
												}											
										}
								}
							}
						}
					
					// PDF entries go to the album folder with the names the server gives, with no
					// type test.
					if(strFeatureType.equals("PDF"))
					{
						
						String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
						if(!featuredetails.equals(""))
						{
							if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
						        {
								
										JSONArray pdfFeatureDetailsUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
										for (int j = 0; j < pdfFeatureDetailsUrls.length(); j++) 
											{									
													String albumdetails = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
													if(!albumdetails.equals(""))
													{
														if(pdfFeatureDetailsUrls.getJSONObject(j).has("album_details"))
														{
																JSONArray _albumDetails = pdfFeatureDetailsUrls.getJSONObject(j).getJSONArray("album_details");
																for (int k = 0; k < _albumDetails.length(); k++) 
																{
																	
																													
																		String _PdfUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																		String _PdfName = _albumDetails.getJSONObject(k).getString("name").toString();	
																		String _albumId = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_id").toString();
																		String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																		JSONObject albumImageFileToBeDownloaded = new JSONObject();
																		albumImageFileToBeDownloaded.put("downloadUrl",_PdfUrl);
																		albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																		albumImageFileToBeDownloaded.put("fileName", _PdfName);
																		TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
															
																}
														}
													}											
											}
									}
								}
							
					}
					
					
					// A Video feature queues only URLs with .mp4, .mov or .m4v, as a thumbnail job
					// followed by a video job.
					if(strFeatureType.equals("Video"))
					{
						String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
						if(!featuredetails.equals(""))
						{
							if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
					        {
								
								JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
								for (int j = 0; j < imageUrls.length(); j++) 
									{									
											String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
												if(!albumdetails.equals(""))
												{
													if(imageUrls.getJSONObject(j).has("album_details"))
													{
														JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
														for (int k = 0; k < _albumDetails.length(); k++) 
														{
															String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
															String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
															String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
															
															String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
															String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();															
															
															
															// Entries in a Video feature that fail this test are
															// skipped. No else branch queues them.
															if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
															{
																
																String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																JSONObject albumImageFileToBeDownloaded = new JSONObject();
																albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																								
																String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																JSONObject videoFileToBeDownloaded = new JSONObject();
																videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																videoFileToBeDownloaded.put("fileName", _albumImageName);
																TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
															}
														
														}
													}
												}											
										}
								}
						}
						
					}
										
				}
			} 
			catch (Exception e) {
				
				// The message is logged under the "Testing" tag before the task is cancelled.
				String strError = e.toString();
				Log.d("Testing", "Error in Update Company Activity response : "+strError);
				// Without the feature list there is no update: onCancelled runs instead of
				// onPostExecute.
				cancel(false);
			}				
			// After cancel(false) this return still happens, but AsyncTask then calls onCancelled
			// instead of onPostExecute.
			return null;
			
		}
		
		/**
		 * Runs only when doInBackground finished without cancelling, so a parse failure never
		 * reaches the downloader.
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			// Downloads start only when the feature list parsed.
			new downloadFilesFromServer().execute();
			
			super.onPostExecute(result);
		}
		
		/**
		 * Opens the company as it is. The server is not told of an update and the update status is
		 * kept, so the update is offered again.
		 */
		@Override
		protected void onCancelled() {
			// Opens the dashboard with the Received values, as the normal path does, but without
			// the after-update request.
			Intent intent = new Intent(UpdateCompanyActivityView.this, FeatureNavigationDashboard.class);
			intent.putExtra("companyId", strRecievedCompanyId);
			intent.putExtra("companyName", strReceivedCompanyName);
			intent.putExtra("companyType", strReceivedCompanyType);
			startActivity(intent);
			// Closing this screen keeps the dashboard from returning to a stalled progress view.
			finish();
			super.onCancelled();
		}
		
		
	}
	
	/**
	 * Broader sync: it asks the server for the full company list, reads it back from
	 * companylist.txt, queues logos and media for every exhibitor and delegate company, stores the
	 * exhibitor ids in preferences, and then starts downloadFilesFromServer.
	 */
	class startDataSyncing extends AsyncTask<Void, String, String>{

		@Override
		protected void onPreExecute() {
			
			// Resetting on the UI thread before doInBackground means only jobs from this sync are
			// in the queue when downloads begin.
			TouchbaseConstants.listOfFilesToBeDownloaded = new JSONArray();
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					updatingLayoutContainerPanel.setVisibility(View.VISIBLE);
					txtProgressBar.setVisibility(View.VISIBLE);
				}
			});
			
			
			
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(Void... params) {
			
			Map<String, Object> requestParameters = new HashMap<String, Object>();
			requestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
			requestParameters.put("requestpage", "update_whitelabel.aspx");
			// The "update" flag, the device id and the app version are sent to
			// update_whitelabel.aspx to ask for the company list.
			requestParameters.put("flag", "update");
			requestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
			requestParameters.put("version", TouchbaseConstants.getApplicationVersionNo(UpdateCompanyActivityView.this));
						
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(responseHandler, UpdateCompanyActivityView.this);
			// Its return value is not used. The list is read from companylist.txt in the app
			// folder right after this call returns.
			requestHandler.getListOfCompaniesRequest(requestParameters);
			
			ArrayList<String> listOfCompanies = new ArrayList<String>();
			
			try {			
				// If the file is missing, FileInputStream throws, and the outer catch returns null
				// before anything is queued.
				File companyListJason = new File(GetTouchbaseFolderPath.getFolderPath(UpdateCompanyActivityView.this) + "/companylist.txt");
				FileInputStream inputStream = new FileInputStream(companyListJason);
				FileChannel channel = inputStream.getChannel();
				// Maps the whole file read-only, from byte 0 to its current size, and decodes it
				// in one step.
				MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
				
				String jsonString = null;		
				// Decoded with the platform default charset. The file must be written in a
				// matching encoding for non-ASCII names to survive.
				jsonString = Charset.defaultCharset().decode(buffer).toString();		
			    channel.close();
			    inputStream.close();
				
				// The list is expected as an object with a "response" array. Each element carries
				// an exhibitorslist and a delegatelist.
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray responseJsonArray = jsonObject.getJSONArray("response");
				int responseJsonArrayLength = responseJsonArray.length();
				
				// The label is reset only after the company list has parsed.
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						txtUpdatingTextIndicator.setText("0 %");	
					}
				});
				
				for(int responseArraycntr = 0; responseArraycntr < responseJsonArrayLength; responseArraycntr++)
				{
					// Both lists are first read as text, with the marker sequence replaced by a
					// newline, only to test whether they are empty.
					String exhibitorsJsonString = responseJsonArray.getJSONObject(responseArraycntr).getString("exhibitorslist").replace("!@#$%", "\n").toString();
					String delegatesJsonString = responseJsonArray.getJSONObject(responseArraycntr).getString("delegatelist").replace("!@#$%", "\n").toString();
					if(!exhibitorsJsonString.equals(""))
					{
						// parse the json array for the exhibitors
						JSONArray exhibitorsJsonArray = responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("exhibitorslist");
						// Rebuilding each array from its string gives an independent copy in the
						// static CompanyFeatureDetails fields, so later changes to
						// responseJsonArray do not reach it.
						CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray(responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("exhibitorslist").toString());
						CompanyFeatureDetails.delegatesCompanyJsonArray = new JSONArray(responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("delegatelist").toString());
						// The File(parent, child) form joins the app folder and "/Exhibitors" into
						// one path. mkdirs creates it together with any missing parents.
						File exhibitorsFolder = new File(GetTouchbaseFolderPath.getFolderPath(UpdateCompanyActivityView.this), "/Exhibitors");
						if (!exhibitorsFolder.isDirectory()) {
							exhibitorsFolder.mkdirs();
						}
						for (int exhibitorsJsonArraycntr = 0; exhibitorsJsonArraycntr < exhibitorsJsonArray.length(); exhibitorsJsonArraycntr++) {
							String strCompanyName = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_name");
							String strComplanyLogoUrl = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_logo");
							String strCompnayLogo = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_logo_name");
							// Create Folder under the main Exibitors Folder
							
							String strCompanyId = exhibitorsJsonArray.getJSONObject(exhibitorsJsonArraycntr).getString("company_id");
							// Only exhibitor ids are collected. Delegate ids are not added, so the
							// stored "companylists" set holds exhibitors only.
							listOfCompanies.add(strCompanyId);
							File exhibitorsCompanyFolder = new File(GetTouchbaseFolderPath.getFolderPath(UpdateCompanyActivityView.this) + "/Exhibitors/"+strCompanyId);
							// The folder is made only when it resolves inside the app directory.
							// Otherwise it is not created, and the logo job queued below is passed
							// over by the downloader's same check.
							if(!exhibitorsCompanyFolder.isDirectory() && isInsideAppDirectory(exhibitorsCompanyFolder))
							{
								exhibitorsCompanyFolder.mkdirs();
							}
														
							
							JSONObject fileToBeDownloaded = new JSONObject();
							fileToBeDownloaded.put("downloadUrl", strComplanyLogoUrl);
							// Concatenating a File uses its path string, so the folder
							// appDir/Exhibitors/12 gives the destination
							// appDir/Exhibitors/12/CompanyLogo/.
							fileToBeDownloaded.put("saveToUrl", exhibitorsCompanyFolder +"/CompanyLogo/");
							fileToBeDownloaded.put("fileName", strCompnayLogo);
							TouchbaseConstants.listOfFilesToBeDownloaded.put(fileToBeDownloaded);
							
							Map<String, Object> eRequestParameters = new HashMap<String, Object>();
							eRequestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
							eRequestParameters.put("requestpage", "getmwcfeaturelist.aspx");
							eRequestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
							eRequestParameters.put("companyId", strCompanyId);
							eRequestParameters.put("companytype", "Exhibitors");
							
							// Get the Company Feature List 		
							String strCompanyFeatureList = requestHandler.sendWhiteLabelCompanyGetDetailsRequet(eRequestParameters);
														 
							// The literal reply "error" opens the dashboard and finishes this
							// screen, but the loop goes on with the next exhibitor.
							if(strCompanyFeatureList.equals("error"))
							{
								Intent intent = new Intent(UpdateCompanyActivityView.this, FeatureNavigationDashboard.class);
								intent.putExtra("companyId", strUpdateCompanyId.toString());
								// strCompanyName here is the local exhibitor name read above,
								// which hides the field of the same name.
								intent.putExtra("companyName", strCompanyName.toString());
								intent.putExtra("companyType", strUpdateCompanyType);
								TouchbaseConstants.strCompanyUpdateStatus = "";
								txtProgressBar.setVisibility(View.GONE);
								
								startActivity(intent);
								finish();								
							}
							else{
								// Parse the Company Feature List based on Feature Type
								try {
									
									// A reply that does not parse ends only this exhibitor's media
									// walk in the empty catch. The outer loop continues.
									JSONObject companDataListObjectArray = new JSONObject(strCompanyFeatureList);
									JSONArray companyDataListArray = companDataListObjectArray.getJSONArray("response");
									
									for (int companyAssetscntr = 0; companyAssetscntr < companyDataListArray.length(); companyAssetscntr++) {
										// Get the factures on  the company
										String strFeatureID = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureID");
										String strFeatureType = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureType");
										// Parse the feature details having the media urls
										if(strFeatureType.equals("Images"))
										{
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
										        {
													
													JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
													for (int j = 0; j < imageUrls.length(); j++) 
														{									
																String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																	if(!albumdetails.equals(""))
																	{
																		if(imageUrls.getJSONObject(j).has("album_details"))
																		{
																			JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
																			for (int k = 0; k < _albumDetails.length(); k++) 
																			{
																				String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																				String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
																				String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
																				
																				String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
																				String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();
																				
																				if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
																				{
																					// Paths are built from the fields
																					// strUpdateCompanyType and strUpdateCompanyId as
																					// they stand at this point, not from the exhibitor's
																					// company_id.
																					String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																					albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																					String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																					JSONObject videoFileToBeDownloaded = new JSONObject();
																					videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																					videoFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
																				}
																				else{
																					
																					String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																					albumImageFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																				}
																			}
																		}
																	}											
															}
													}
												}
											}
										
										if(strFeatureType.equals("PDF"))
										{
											
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
											        {
													
															JSONArray pdfFeatureDetailsUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
															for (int j = 0; j < pdfFeatureDetailsUrls.length(); j++) 
																{									
																		String albumdetails = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																		if(!albumdetails.equals(""))
																		{
																			if(pdfFeatureDetailsUrls.getJSONObject(j).has("album_details"))
																			{
																					JSONArray _albumDetails = pdfFeatureDetailsUrls.getJSONObject(j).getJSONArray("album_details");
																					for (int k = 0; k < _albumDetails.length(); k++) 
																					{
																						
																																		
																							String _PdfUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																							String _PdfName = _albumDetails.getJSONObject(k).getString("name").toString();	
																							String _albumId = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_id").toString();
																							String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																							JSONObject albumImageFileToBeDownloaded = new JSONObject();
																							albumImageFileToBeDownloaded.put("downloadUrl",_PdfUrl);
																							albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																							albumImageFileToBeDownloaded.put("fileName", _PdfName);
																							TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																				
																					}
																			}
																		}											
																}
														}
													}
												
										}
										
										
										if(strFeatureType.equals("Video"))
										{
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
										        {
													
													JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
													for (int j = 0; j < imageUrls.length(); j++) 
														{									
																String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																	if(!albumdetails.equals(""))
																	{
																		if(imageUrls.getJSONObject(j).has("album_details"))
																		{
																			JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
																			for (int k = 0; k < _albumDetails.length(); k++) 
																			{
																				String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																				String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
																				String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
																				
																				String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
																				String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();															
																				
																				
																				if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
																				{
																					
																					String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																					albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																					String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																					JSONObject videoFileToBeDownloaded = new JSONObject();
																					videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																					videoFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
																				}
																			
																			}
																		}
																	}											
															}
													}
											}
											
										}
															
									}
									
								} 
								catch (Exception e) {
									
								}
								
							}
							
						}
						
						
					}
					// Delegates are handled after this element's exhibitors, with the same logo
					// and media queuing but without the "error" check.
					if(!delegatesJsonString.equals(""))
					{
						// parse the json array for the delegates
						JSONArray delegatesJsonArray = responseJsonArray.getJSONObject(responseArraycntr).getJSONArray("delegatelist");
						File delegatesFolder = new File(GetTouchbaseFolderPath.getFolderPath(UpdateCompanyActivityView.this), "/Delegates");
						if (!delegatesFolder.isDirectory()) {
							delegatesFolder.mkdirs();
						}
						for (int delegatesJsonArraycntr = 0; delegatesJsonArraycntr < delegatesJsonArray.length(); delegatesJsonArraycntr++) 
							{
							
								String strComplanyLogoUrl = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_logo");
								String strCompnayLogo = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_logo_name");
								String strCompanyId = delegatesJsonArray.getJSONObject(delegatesJsonArraycntr).getString("company_id");
								
								
								
								// Each delegate gets appDir/Delegates/companyId, created only
								// inside the app directory, with its logo under CompanyLogo/.
								File delegatesCompanyFolder = new File(GetTouchbaseFolderPath.getFolderPath(UpdateCompanyActivityView.this) + "/Delegates/"+strCompanyId);
								if(!delegatesCompanyFolder.isDirectory() && isInsideAppDirectory(delegatesCompanyFolder))
								{
									delegatesCompanyFolder.mkdirs();
								}
								
								JSONObject fileToBeDownloaded = new JSONObject();
								fileToBeDownloaded.put("downloadUrl", strComplanyLogoUrl);
								fileToBeDownloaded.put("saveToUrl", delegatesCompanyFolder +"/CompanyLogo/");
								fileToBeDownloaded.put("fileName", strCompnayLogo);
								TouchbaseConstants.listOfFilesToBeDownloaded.put(fileToBeDownloaded);
								
							
								
								Map<String, Object> delegatesRequestParameters = new HashMap<String, Object>();
								delegatesRequestParameters.put("serverurl", getResources().getString(R.string.live_server_url));
								delegatesRequestParameters.put("requestpage", "getmwcfeaturelist.aspx");
								delegatesRequestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
								delegatesRequestParameters.put("companyId", strCompanyId);
								delegatesRequestParameters.put("companytype", "Delegates");
								// Overwriting these fields makes the media paths built below fall
								// under appDir/Delegates/companyId. They keep the last delegate's
								// values once the loop ends.
								strUpdateCompanyId = strCompanyId;
								strUpdateCompanyType = "Delegates";
								
								// Get the Company Feature List 		
								String strCompanyFeatureList = requestHandler.sendWhiteLabelCompanyGetDetailsRequet(delegatesRequestParameters);
								// Parse the Company Feature List based on Feature Type
								try {
									
									JSONObject companDataListObjectArray = new JSONObject(strCompanyFeatureList);
									JSONArray companyDataListArray = companDataListObjectArray.getJSONArray("response");
									
									for (int companyAssetscntr = 0; companyAssetscntr < companyDataListArray.length(); companyAssetscntr++) {
										// Get the factures on  the company
										String strFeatureID = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureID");
										String strFeatureType = companyDataListArray.getJSONObject(companyAssetscntr).getString("FeatureType");
										// Parse the feature details having the media urls
										if(strFeatureType.equals("Images"))
										{
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
										        {
													
													JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
													for (int j = 0; j < imageUrls.length(); j++) 
														{									
																String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																	if(!albumdetails.equals(""))
																	{
																		if(imageUrls.getJSONObject(j).has("album_details"))
																		{
																			JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
																			for (int k = 0; k < _albumDetails.length(); k++) 
																			{
																				String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																				String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
																				String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
																				
																				String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
																				String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();
																				
																				if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
																				{
																					String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																					albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																					String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																					JSONObject videoFileToBeDownloaded = new JSONObject();
																					videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																					videoFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
																				}
																				else{
																					
																					String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																					albumImageFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																				}
																			}
																		}
																	}											
															}
													}
												}
											}
										
										
										if(strFeatureType.equals("PDF"))
										{
											
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
											        {
													
															JSONArray pdfFeatureDetailsUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
															for (int j = 0; j < pdfFeatureDetailsUrls.length(); j++) 
																{									
																		String albumdetails = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																		if(!albumdetails.equals(""))
																		{
																			if(pdfFeatureDetailsUrls.getJSONObject(j).has("album_details"))
																			{
																					JSONArray _albumDetails = pdfFeatureDetailsUrls.getJSONObject(j).getJSONArray("album_details");
																					for (int k = 0; k < _albumDetails.length(); k++) 
																					{
																						
																																		
																							String _PdfUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																							String _PdfName = _albumDetails.getJSONObject(k).getString("name").toString();	
																							String _albumId = pdfFeatureDetailsUrls.getJSONObject(j).getString("album_id").toString();
																							String strDownloadUrl = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId;
																							JSONObject albumImageFileToBeDownloaded = new JSONObject();
																							albumImageFileToBeDownloaded.put("downloadUrl",_PdfUrl);
																							albumImageFileToBeDownloaded.put("saveToUrl", strDownloadUrl);
																							albumImageFileToBeDownloaded.put("fileName", _PdfName);
																							TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																				
																					}
																			}
																		}											
																}
														}
													}
												
										}
										
										
										if(strFeatureType.equals("Video"))
										{
											String featuredetails = companyDataListArray.getJSONObject(companyAssetscntr).getString("feature_details").replace("!@#$%", "\n").toString();
											if(!featuredetails.equals(""))
											{
												if(companyDataListArray.getJSONObject(companyAssetscntr).has("feature_details")) 
										        {
													
													JSONArray imageUrls = companyDataListArray.getJSONObject(companyAssetscntr).getJSONArray("feature_details");
													for (int j = 0; j < imageUrls.length(); j++) 
														{									
																String albumdetails = imageUrls.getJSONObject(j).getString("album_details").replace("!@#$%", "\n").toString();
																	if(!albumdetails.equals(""))
																	{
																		if(imageUrls.getJSONObject(j).has("album_details"))
																		{
																			JSONArray _albumDetails = imageUrls.getJSONObject(j).getJSONArray("album_details");
																			for (int k = 0; k < _albumDetails.length(); k++) 
																			{
																				String _albumImageUrl = _albumDetails.getJSONObject(k).getString("url").toString();
																				String _albumImageName = _albumDetails.getJSONObject(k).getString("name").toString();
																				String _albumId = imageUrls.getJSONObject(j).getString("album_id").toString();
																				
																				String _videoThumbUrl = _albumDetails.getJSONObject(k).getString("thumb_url").toString();
																				String _videoThumbName = _albumDetails.getJSONObject(k).getString("thumb_name").toString();															
																				
																				
																				if(_albumImageUrl.contains(".mp4") || _albumImageUrl.contains(".mov") || _albumImageUrl.contains(".m4v"))
																				{
																					
																					String thumbDownloadUrlToDirectory = touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/VideoThumbs/";
																					JSONObject albumImageFileToBeDownloaded = new JSONObject();
																					albumImageFileToBeDownloaded.put("downloadUrl",_videoThumbUrl);
																					albumImageFileToBeDownloaded.put("saveToUrl", thumbDownloadUrlToDirectory);
																					albumImageFileToBeDownloaded.put("fileName", _videoThumbName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(albumImageFileToBeDownloaded);
																					
																					String videoDownloadUrlToDirectory =touchbaseAppDirectory + "/" + strUpdateCompanyType + "/" + strUpdateCompanyId + "/" + strFeatureID +"/"+_albumId +"/Videos/";
																					JSONObject videoFileToBeDownloaded = new JSONObject();
																					videoFileToBeDownloaded.put("downloadUrl",_albumImageUrl);
																					videoFileToBeDownloaded.put("saveToUrl", videoDownloadUrlToDirectory);
																					videoFileToBeDownloaded.put("fileName", _albumImageName);
																					TouchbaseConstants.listOfFilesToBeDownloaded.put(videoFileToBeDownloaded);
																				}
																			
																			}
																		}
																	}											
															}
													}
											}
											
										}
															
									}
									
								} 
								catch (Exception e) {
									// Only this delegate's media walk stops. The loop moves on to
									// the next delegate.
									Log.d("Testing", "Error In Update Parsing Details  : " + e.toString());
								}
																
							}						
					}
				}
				
				// Runs only when the whole walk got this far. An earlier exception skips saving
				// the company set and creating the table.
				SharedPreferences.Editor editor = appSharedPreferences.edit();
				Set<String> stringSet = new HashSet<String>();
				// A HashSet drops repeated ids and keeps no order. For example, ids 4, 7 and 4 are
				// stored as {4, 7}.
				stringSet.addAll(listOfCompanies);
				
				editor.putStringSet("companylists", stringSet);
				// commit writes synchronously and returns whether it succeeded. Its result is not
				// checked.
				editor.commit();
				// Create the table for Favorite Companies
				TouchbaseConstants.databaseHandler.createTablesForTouchbaseApp("CREATE TABLE IF NOT EXISTS favoritecompanies(_id INTEGER PRIMARY KEY AUTOINCREMENT, companyId TEXT, companyType TEXT, companyName TEXT, companyLogo Text)");
				
				// The String result is always null. onPostExecute does not read it.
				return null;
			}
			catch (Exception e) {
				
				// Any exception ends the sync early, but onPostExecute still runs and downloads
				// whatever was queued before the failure.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Hands the filled queue to the downloader, which in turn starts
			// sendRequestForAfterUpdate.
			new downloadFilesFromServer().execute();
			
			super.onPostExecute(result);
		}
		
	}
	
	class startGettingTheUpdates extends AsyncTask<Void, Void, Void>{
		
		public startGettingTheUpdates() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	

	

	/**
	 * Decides whether a path lies in or under touchbaseAppDirectory. It compares canonical paths,
	 * so "." and ".." parts, and the symbolic links that getCanonicalPath resolves, are settled
	 * before the test.
	 */
	private boolean isInsideAppDirectory(File file) {
		try {
			String basePath = new File(touchbaseAppDirectory).getCanonicalPath();
			String targetPath = file.getCanonicalPath();
			// Adding the separator stops a sibling from matching the prefix: with base /data/app,
			// the path /data/app/x passes but /data/appx does not. The base itself also counts as
			// inside.
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the caller skips the download
			// or the folder creation.
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	

	
}
