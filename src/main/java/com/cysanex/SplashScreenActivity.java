/*
 * Runs the launch screen. On first launch, or after a failed sync, it sends the company list
 * request and reads companylist.txt. It then walks each exhibitor and delegate company's features
 * and queues logo, image, PDF, video thumbnail and video downloads, which it fetches while a
 * progress bar fills. On later launches it only reloads the cached list into CompanyFeatureDetails
 * and shows the proceed button. Control runs from onCreate to startDataSyncing, whose
 * onPostExecute starts downloadFilesFromServer, whose onPostExecute calls landingNavigationButtons
 * to set the isSynced preference. Shared state lives in static fields of TouchbaseConstants and
 * CompanyFeatureDetails and in fields such as touchbaseAppDirectory and strResponseForCompanyId,
 * which every path builder reads.
 */
package com.cysanex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.database.DBHandler;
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
 * The activity is its own click listener and its own CysanexResponseHandler. onCreate stores this
 * in responseHandler so the inner AsyncTask classes can hand it to each CysanexRequestHandler they
 * create.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener,
		CysanexResponseHandler {

	/**
	 * An ImageView used as the proceed button. It becomes visible only in the already-synced
	 * branch of onCreate or in landingNavigationButtons, so the user cannot leave the splash
	 * screen while a sync is running.
	 */
	ImageView btnProceed;
	/**
	 * Set to "companylists" before the list request and to "companydatalist" before each
	 * per-company feature request. Within this class it is only ever written.
	 */
	String responseFor;
	TextView txtInitializingText;
	TextView txtCheckingForUpdates;
	TextView lblSyncingText;
	Button btnCheckForUpdates;
	Button btnGetTheUpdates;
	Button btnUpdateLater;
	/**
	 * syncingProgressBar tracks download progress from TouchbaseConstants.progressBarFilledValue.
	 * syncingFilledProgressBar is filled to 100 at once by fillDefaultProgressBar, and both are
	 * hidden in landingNavigationButtons.
	 */
	ProgressBar syncingProgressBar;
	ProgressBar syncingFilledProgressBar;
	RelativeLayout updatePanelContainer;
	/**
	 * Created in onCreate before any sync task runs. downloadFilesFromServer calls downloadIMages
	 * on it, so it must be assigned before that task starts.
	 */
	TouchbaseDownloader downloadManager;
	CysanexResponseHandler responseHandler;
	Handler syncingProgressBarHandler = new Handler();
	/**
	 * Holds the id of the company whose features are being parsed. Every asset path, both inline
	 * and in featureCompanyFeatureList, reads this field rather than a local, so it must be set
	 * for a company before that company's feature list is parsed.
	 */
	String strResponseForCompanyId;
	String strResponseForCompanyType;
	/**
	 * Root folder of the app's files, computed once in onCreate. It prefixes each feature asset
	 * path and is the base that isInsideAppFolder compares against.
	 */
	String touchbaseAppDirectory;
	/**
	 * Copied from TouchbaseConstants.touchbasePreference after that static is initialized. It
	 * holds the "isSynced" flag and the "companylists" id set.
	 */
	SharedPreferences appSharedPreferences;
	/**
	 * Set when the company list could not be read or parsed, so the app is not marked synced and
	 * syncs again on the next launch.
	 */
	boolean syncFailed = false;

	/**
	 * Sets up views and shared state in a fixed order. It then reads the "isSynced" preference to
	 * choose between a full sync and reloading the cached company list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// reference the activity and response object 
		responseHandler = this;

		// reference the elements from UI
		btnProceed = (ImageView) findViewById(R.id.btnProceed);
		txtInitializingText = (TextView) findViewById(R.id.lblInitializingText);
		txtCheckingForUpdates = (TextView) findViewById(R.id.lblCheckingForUpdates);
		lblSyncingText = (TextView) findViewById(R.id.syncingLabel);		

		// set current activity context to constants
		TouchbaseConstants.activity = this;

		btnCheckForUpdates = (Button) findViewById(R.id.btnCheckForUpdates);
		btnGetTheUpdates = (Button) findViewById(R.id.btnGetTheUpdates);
		btnUpdateLater = (Button) findViewById(R.id.btnUpdateLater);
		syncingProgressBar = (ProgressBar) findViewById(R.id.syncingProgressBar);
		syncingFilledProgressBar = (ProgressBar) findViewById(R.id.syncingDefaultProgressBar);
		updatePanelContainer = (RelativeLayout) findViewById(R.id.updatePanelContainer);
		// Computed before any path is built. The sync loop, the download task and
		// isInsideAppFolder all rely on this value, so moving it later would leave them with null.
		touchbaseAppDirectory = GetTouchbaseFolderPath
				.getFolderPath(SplashScreenActivity.this);
		TouchbaseConstants
				.initializeTouchbaseSharedPrefernce(SplashScreenActivity.this);

		// create or open database
		TouchbaseConstants.databaseHandler = new DBHandler(
				SplashScreenActivity.this);

		// IF NOT EXISTS lets this statement run on every launch, and again after a successful
		// sync, without touching an existing favoritecompanies table or its rows.
		String query = "CREATE TABLE IF NOT EXISTS favoritecompanies(_id INTEGER PRIMARY KEY AUTOINCREMENT, companyId TEXT, companyType TEXT, companyName TEXT, companyLogo Text)";
		TouchbaseConstants.databaseHandler.createTablesForTouchbaseApp(query);

		appSharedPreferences = TouchbaseConstants.touchbasePreference;
		
		// start the event handling
		btnCheckForUpdates.setOnClickListener(this);
		btnGetTheUpdates.setOnClickListener(this);
		btnUpdateLater.setOnClickListener(this);

		// hide the update panel
		updatePanelContainer.setVisibility(View.GONE);

		// clear temporary files and then proceed
		clearTemporaryFiles();

		// Created before startDataSyncing is executed below, because that task's onPostExecute
		// starts downloadFilesFromServer, which needs this object.
		downloadManager = new TouchbaseDownloader();
		btnProceed.setOnClickListener(this);

		// The device id must be ready before the sync tasks put TouchbaseConstants.getDeviceId()
		// into their request parameters.
		TouchbaseConstants.initializeDeviceId();

		// An empty value means the app has never finished a sync, or the last sync failed and
		// landingNavigationButtons skipped writing "true". For example, a fresh install reads ""
		// and takes the sync branch, while a stored "true" takes the cached branch.
		if (appSharedPreferences.getString("isSynced", "").equals("")
				|| appSharedPreferences.getString("isSynced", "").equals(null)) {
			
			//start the fill default progress bar activity
			
			fillDefaultProgressBar fillProgressBarBackground = new fillDefaultProgressBar();
			// With the default serial executor of AsyncTask.execute, this task runs to completion
			// before startDataSyncing starts its background work.
			fillProgressBarBackground.execute();
			
			// start the syncing of application
			startDataSyncing startAppDataSyncing = new startDataSyncing();
			startAppDataSyncing.execute();
			
		} else {
			// hide syncing panel
			txtInitializingText.setVisibility(View.GONE);
			// Cached branch: no network request is made, and the proceed button shows at once
			// alongside the hidden sync views.
			btnProceed.setVisibility(View.VISIBLE);
			updatePanelContainer.setVisibility(View.GONE);
			syncingProgressBar.setVisibility(View.GONE);
			lblSyncingText.setVisibility(View.GONE);

			// load the stored company list
			try {
				// Reads companylist.txt in the same way as startDataSyncing. A missing file, an
				// empty file or bad JSON throws, and the empty catch leaves CompanyFeatureDetails
				// holding whatever it had before.
				File file = new File(
						GetTouchbaseFolderPath
								.getFolderPath(SplashScreenActivity.this)
								+ "/companylist.txt");
				FileInputStream inStream = new FileInputStream(file);

				FileChannel fChannel = inStream.getChannel();

				// Maps the whole file read-only. A zero-length file decodes to an empty string,
				// which makes the JSONObject constructor below throw.
				MappedByteBuffer mBuffer = fChannel.map(
						FileChannel.MapMode.READ_ONLY, 0, fChannel.size());

				// Decodes with the platform default charset. A file written in a different
				// encoding would decode differently here.
				String strBuffer = Charset.defaultCharset().decode(mBuffer)
						.toString();

				fChannel.close();
				inStream.close();

				// The expected shape is an object whose "response" array holds entries with
				// "exhibitorslist" and "delegatelist" values.
				JSONObject tempJsonObject = new JSONObject(strBuffer);
				JSONArray tempJsonArray = tempJsonObject
						.getJSONArray("response");
				int intTempJsonArraylength = tempJsonArray.length();

				for (int cntr = 0; cntr < intTempJsonArraylength; cntr++) {

					// getString returns an array value as its JSON text, so an empty array still
					// yields "[]". The text after the "!@#$%"-to-newline replace is used only for
					// the emptiness tests, and only an empty string value makes them fail.
					String strExibitorsCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("exhibitorslist")
							.replace("!@#$%", "\n").toString();

					String strDelegatesCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("delegatelist")
							.replace("!@#$%", "\n").toString();

					// The static arrays are set only when the exhibitor value is non-empty.
					// Delegates are set inside this block, so an entry with exhibitors "" and
					// delegates present leaves both arrays unchanged. With several entries, the
					// last qualifying one wins.
					if (!strExibitorsCompanylist.equals("")) {
						CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("exhibitorslist")
										.toString());
						// Rebuilding from toString() gives new JSONArray objects that are separate
						// from tempJsonArray. An empty delegate value becomes an empty array
						// rather than a parse error.
						CompanyFeatureDetails.delegatesCompanyJsonArray = strDelegatesCompanylist
								.equals("") ? new JSONArray() : new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("delegatelist")
										.toString());
					}

					if (!strDelegatesCompanylist.equals("")) {

					}
				}

			} catch (Exception err) {

			}
		}

	}

	/**
	 * Recursively deletes the temp folder under the app directory when it exists as a directory. A
	 * missing folder, or a plain file with that name, is left alone.
	 */
	void clearTemporaryFiles() {
		File tempDir = new File(
				GetTouchbaseFolderPath.getFolderPath(SplashScreenActivity.this)
						+ "/temp");
				if (tempDir.isDirectory()) {
					TouchbaseConstants.deleteDirectory(tempDir);
				}
	}

	/**
	 * Decides whether target resolves to the app directory or somewhere under it. Both paths are
	 * made canonical first, so ".." segments and symlinks are resolved before the comparison.
	 */
	private boolean isInsideAppFolder(File target) {
		try {
			String base = new File(touchbaseAppDirectory).getCanonicalPath();
			String path = target.getCanonicalPath();
			// The trailing separator keeps sibling folders out. For example, with base /data/app,
			// the target /data/app2/x does not match the prefix /data/app/, while
			// /data/app/Exhibitors/12 does. A company id of "../../x" resolves outside the base
			// and returns false.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			// If a path cannot be resolved, it counts as outside. Callers then skip creating the
			// folder or downloading the file.
			return false;
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen, menu);
		return true;
	}

	/**
	 * Sets the secondary bar to full in one step. doInBackground calls onProgressUpdate directly
	 * instead of through publishProgress, so setProgress(100) is the whole effect.
	 */
	class fillDefaultProgressBar extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			onProgressUpdate();			
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			syncingFilledProgressBar.setProgress(100);
			super.onProgressUpdate(values);
		}
	}
	

	/**
	 * Builds the full download queue. It sends the company list request, reads companylist.txt,
	 * then for each exhibitor and delegate company creates its folder, queues its logo and asks
	 * the server for its feature list, whose Images, PDF and Video albums add more queue entries.
	 */
	class startDataSyncing extends AsyncTask<Void, String, String> {
		
		@Override
		protected void onPreExecute() {
			// The queue is replaced with a new empty array so entries from an earlier sync in the
			// same process are not downloaded twice. Every queue entry added below goes into this
			// shared static.
			TouchbaseConstants.downloadingMode = "sync";
			TouchbaseConstants.listOfFilesToBeDownloaded = new JSONArray();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// hide the update panel and show the initializing text
					updatePanelContainer.setVisibility(View.GONE);
					txtInitializingText.setVisibility(View.VISIBLE);
					lblSyncingText.setText("0 %");
					
				}
			});
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The same parameter set is built again in sendUpdateRequestForCompanies. Only this
			// task passes it to getListOfCompaniesRequest.
			Map<String, Object> requestParameters = new HashMap<String, Object>();

			requestParameters.put("serverurl", getResources().getString(
					R.string.live_server_url));
			requestParameters.put("requestpage", "update_whitelabel.aspx");
			requestParameters.put("flag", "update");
			requestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
			requestParameters.put("version", TouchbaseConstants
					.getApplicationVersionNo(SplashScreenActivity.this));

			responseFor = "companylists";

			// create a request to get the companies list
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(
					responseHandler, SplashScreenActivity.this);
			// The return value is ignored. Everything below works from the companylist.txt file on
			// disk instead.
			requestHandler.getListOfCompaniesRequest(requestParameters);

			// Collects only exhibitor company ids; the delegate loop adds none. The list ends up
			// in the "companylists" preference set.
			ArrayList<String> listOfCompanies = new ArrayList<String>();

			try {
				// read the existing file and prepare the companies list array
				File file = new File(
						GetTouchbaseFolderPath
								.getFolderPath(SplashScreenActivity.this)
								+ "/companylist.txt");
				FileInputStream inStream = new FileInputStream(file);

				FileChannel fChannel = inStream.getChannel();

				MappedByteBuffer mBuffer = fChannel.map(
						FileChannel.MapMode.READ_ONLY, 0, fChannel.size());

				String strBuffer = Charset.defaultCharset().decode(mBuffer)
						.toString();

				fChannel.close();
				inStream.close();

				JSONObject tempJsonObject = new JSONObject(strBuffer);
				JSONArray tempJsonArray = tempJsonObject
						.getJSONArray("response");
				final int intTempJsonArraylength = tempJsonArray.length();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lblSyncingText.setText("0 %");
					}
				});
				// Each entry of "response" may hold both lists. The exhibitor block runs before
				// the delegate block for the same entry.
				for (int cntr = 0; cntr < intTempJsonArraylength; cntr++) {

					String strExibitorsCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("exhibitorslist")
							.replace("!@#$%", "\n").toString();

					String strDelegatesCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("delegatelist")
							.replace("!@#$%", "\n").toString();

					if (!strExibitorsCompanylist.equals("")) {

						// create download array
						JSONArray exhibitorsJsonArray = tempJsonArray
								.getJSONObject(cntr).getJSONArray(
										"exhibitorslist");
						CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("exhibitorslist")
										.toString());
						CompanyFeatureDetails.delegatesCompanyJsonArray = strDelegatesCompanylist
								.equals("") ? new JSONArray() : new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("delegatelist")
										.toString());

						// The File(parent, child) constructor joins the two parts, so the leading
						// slash still yields <app dir>/Exhibitors rather than a root-level folder.
						File centralFolder = new File(
								GetTouchbaseFolderPath
										.getFolderPath(SplashScreenActivity.this),
								"/Exhibitors");
						if (!centralFolder.isDirectory()) {
							centralFolder.mkdirs();
						}

						for (int cntr2 = 0; cntr2 < exhibitorsJsonArray
								.length(); cntr2++) {

							String strComplanyLogoUrl = exhibitorsJsonArray
									.getJSONObject(cntr2).getString(
											"company_logo");
							String strCompnayLogo = exhibitorsJsonArray
									.getJSONObject(cntr2).getString(
											"company_logo_name");
							String strCompanyId = exhibitorsJsonArray
									.getJSONObject(cntr2).getString(
											"company_id");
							// The id is recorded before its folder or feature list is handled, so
							// it is kept even if that company's feature parsing later fails.
							listOfCompanies.add(strCompanyId);
							// create folders for all companies

							File companyFolder = new File(
									GetTouchbaseFolderPath
											.getFolderPath(SplashScreenActivity.this)
											+ "/Exhibitors/" + strCompanyId);
							// Folder creation is skipped for an id that resolves outside the app
							// directory. Its queued logo entry is caught by the same check in
							// downloadFilesFromServer.
							if (!companyFolder.isDirectory() && isInsideAppFolder(companyFolder)) {
								companyFolder.mkdirs();
							}

							// get the logo url and download the file also it
							// should be saved into folder company logo

							JSONObject tempObject = new JSONObject();
							// Each queue entry carries the three keys downloadFilesFromServer
							// reads: downloadUrl, saveToUrl and fileName.
							tempObject.put("downloadUrl", strComplanyLogoUrl);
							// companyFolder is the company folder path, so the logo goes to <app
							// dir>/Exhibitors/<id>/CompanyLogo/.
							tempObject.put("saveToUrl", companyFolder
									+ "/CompanyLogo/");
							tempObject.put("fileName", strCompnayLogo);
							TouchbaseConstants.listOfFilesToBeDownloaded
									.put(tempObject);

							// request the feature list of the company

							Map<String, Object> exhibitorsrequestParameters = new HashMap<String, Object>();

							exhibitorsrequestParameters.put("serverurl",
									getResources().getString(
											R.string.live_server_url));
							exhibitorsrequestParameters.put("requestpage",
									"getmwcfeaturelist.aspx");
							exhibitorsrequestParameters.put("deviceid",
									TouchbaseConstants.getDeviceId());
							exhibitorsrequestParameters.put("companyId",
									strCompanyId);
							exhibitorsrequestParameters.put("companytype",
									"Exhibitors");

							// These three fields are set just before the feature request. The path
							// builders below read strResponseForCompanyType and
							// strResponseForCompanyId, so the values must match the company whose
							// response is being parsed.
							responseFor = "companydatalist";
							strResponseForCompanyId = strCompanyId;
							strResponseForCompanyType = "Exhibitors";
							// The feature list comes back as the return value and is parsed right
							// here. Each company therefore makes one request in turn on this
							// background thread.
							String strCompanyFeatureList = requestHandler
									.sendWhiteLabelCompanyGetDetailsRequet(exhibitorsrequestParameters);

							// get the feature id list and also the feature type
							// list

							// parse the feature details json
							try {
								// Failures are contained per company: a bad response or a missing
								// key skips the rest of this company's features, and the loop
								// moves on to the next exhibitor.
								JSONObject companDataListObjectArray = new JSONObject(
										strCompanyFeatureList);
								JSONArray companyDataListArray = companDataListObjectArray
										.getJSONArray("response");

								int companyAssetListArrayLength = companyDataListArray
										.length();
								// Each feature has a FeatureID, which becomes a folder name, and a
								// FeatureType. Types other than Images, PDF and Video add nothing
								// to the queue.
								for (int companyAssetscntr = 0; companyAssetscntr < companyAssetListArrayLength; companyAssetscntr++) {

									String strFeatureID = companyDataListArray
											.getJSONObject(companyAssetscntr)
											.getString("FeatureID");
									String strFeatureType = companyDataListArray
											.getJSONObject(companyAssetscntr)
											.getString("FeatureType");
									// Images features hold albums under feature_details. Each
									// album has an album_id and an album_details array of items
									// with url, name, thumb_url and thumb_name.
									if (strFeatureType.equals("Images")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										// The empty-string check and the has check together skip a
										// feature whose feature_details is "" or absent. If the
										// value is a non-empty string rather than an array,
										// getJSONArray throws and ends this company's parsing.
										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												JSONArray imageUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												// One pass per album. An album whose album_details
												// is "" is skipped without error.
												for (int j = 0; j < imageUrls
														.length(); j++) {
													String albumdetails = imageUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (imageUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = imageUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _albumImageUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _albumImageName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																// album_id is read from the album, not the item, so
																// each item in one album shares the same folder.
																String _albumId = imageUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																String _videoThumbUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_url")
																		.toString();

																// thumb_url and thumb_name are read for every item,
																// including plain images. An item missing either key
																// throws and ends parsing for this company.
																String _videoThumbName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_name")
																		.toString();

																// check weather
																// the url to be
																// downloaded is
																// for video or
																// for image
																if (_albumImageUrl
																		.contains(".mp4")
																		|| _albumImageUrl
																				.contains(".mov")
																		|| _albumImageUrl
																				.contains(".m4v")) {
																	// for video
																	// url

																	// first
																	// download
																	// the thumb
																	// nail images
																	String thumbDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/VideoThumbs/";

																	// The thumbnail is queued before its video. For
																	// example, directory /app, company 12, feature 7 and
																	// album 3 give /app/Exhibitors/12/7/3/VideoThumbs/
																	// for the thumb and /app/Exhibitors/12/7/3/Videos/
																	// for the video.
																	JSONObject fileToBeDownloaded = new JSONObject();
																	fileToBeDownloaded
																			.put("downloadUrl",
																					_videoThumbUrl);
																	fileToBeDownloaded
																			.put("saveToUrl",
																					thumbDownloadUrlToDirectory);
																	fileToBeDownloaded
																			.put("fileName",
																					_videoThumbName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(fileToBeDownloaded);

																	// now
																	// prepare
																	// the video
																	// download
																	String videoDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/Videos/";

																	JSONObject imageFileToBeDownloaded = new JSONObject();
																	imageFileToBeDownloaded
																			.put("downloadUrl",
																					_albumImageUrl);
																	imageFileToBeDownloaded
																			.put("saveToUrl",
																					videoDownloadUrlToDirectory);
																	imageFileToBeDownloaded
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(imageFileToBeDownloaded);

																} else {
																	// for
																	// normal
																	// images
																	// url

																	String strDownloadUrl = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId;

																	// Items whose url contains none of .mp4, .mov or
																	// .m4v are stored directly in the album folder with
																	// no trailing slash. The download task adds the "/"
																	// before the file name.
																	JSONObject tempJsonObjects = new JSONObject();
																	tempJsonObjects
																			.put("downloadUrl",
																					_albumImageUrl);
																	tempJsonObjects
																			.put("saveToUrl",
																					strDownloadUrl);
																	tempJsonObjects
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(tempJsonObjects);
																}

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}

									} else if (strFeatureType.equals("PDF")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												// PDF albums use the same album_details layout, but
												// only url and name are read, so PDF items need no
												// thumbnail keys.
												JSONArray pdfFeatureDetailsUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												for (int j = 0; j < pdfFeatureDetailsUrls
														.length(); j++) {
													String albumdetails = pdfFeatureDetailsUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (pdfFeatureDetailsUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = pdfFeatureDetailsUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _PdfUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _PdfName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																String _albumId = pdfFeatureDetailsUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																// for pdf
																// images url

																String strDownloadUrl = touchbaseAppDirectory
																		+ "/"
																		+ strResponseForCompanyType
																		+ "/"
																		+ strResponseForCompanyId
																		+ "/"
																		+ strFeatureID
																		+ "/"
																		+ _albumId;

																// A PDF lands beside image albums, at
																// <app>/<type>/<company>/<feature>/<album>/<name>.
																JSONObject tempJsonObjects = new JSONObject();
																tempJsonObjects
																		.put("downloadUrl",
																				_PdfUrl);
																tempJsonObjects
																		.put("saveToUrl",
																				strDownloadUrl);
																tempJsonObjects
																		.put("fileName",
																				_PdfName);
																TouchbaseConstants.listOfFilesToBeDownloaded
																		.put(tempJsonObjects);

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}

									} else if (strFeatureType.equals("Video")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												// Video features share the album layout, but only
												// items whose url contains .mp4, .mov or .m4v are
												// queued. Any other item in a Video feature is
												// passed over.
												JSONArray imageUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												for (int j = 0; j < imageUrls
														.length(); j++) {
													String albumdetails = imageUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (imageUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = imageUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _albumImageUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _albumImageName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																String _albumId = imageUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																String _videoThumbUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_url")
																		.toString();

																String _videoThumbName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_name")
																		.toString();

																// check weather
																// the url to be
																// downloaded is
																// for video or
																// for image
																if (_albumImageUrl
																		.contains(".mp4")
																		|| _albumImageUrl
																				.contains(".mov")
																		|| _albumImageUrl
																				.contains(".m4v")) {
																	// for video
																	// url

																	// first
																	// download
																	// the thumb
																	// nail images
																	String thumbDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/VideoThumbs/";

																	// As in the Images branch, each video adds two queue
																	// entries: the thumbnail first and then the video.
																	JSONObject fileToBeDownloaded = new JSONObject();
																	fileToBeDownloaded
																			.put("downloadUrl",
																					_videoThumbUrl);
																	fileToBeDownloaded
																			.put("saveToUrl",
																					thumbDownloadUrlToDirectory);
																	fileToBeDownloaded
																			.put("fileName",
																					_videoThumbName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(fileToBeDownloaded);

																	// now
																	// prepare
																	// the video
																	// download
																	String videoDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/Videos/";

																	JSONObject imageFileToBeDownloaded = new JSONObject();
																	imageFileToBeDownloaded
																			.put("downloadUrl",
																					_albumImageUrl);
																	imageFileToBeDownloaded
																			.put("saveToUrl",
																					videoDownloadUrlToDirectory);
																	imageFileToBeDownloaded
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(imageFileToBeDownloaded);

																}

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}
									}

								}
							} catch (Exception err) {

							}

						}

					}

					// Delegates follow the exhibitor steps with "Delegates" as the type. Their ids
					// are not added to listOfCompanies, and CompanyFeatureDetails is not changed
					// here.
					if (!strDelegatesCompanylist.equals("")) {

						// create download array
						JSONArray delegatesJsonArray = tempJsonArray
								.getJSONObject(cntr).getJSONArray("delegatelist");

						// Creates <app dir>/Delegates before the per-company folders inside it.
						File centralFolder = new File(
								GetTouchbaseFolderPath
										.getFolderPath(SplashScreenActivity.this),
								"/Delegates");
						if (!centralFolder.isDirectory()) {
							centralFolder.mkdirs();
						}

						for (int cntr2 = 0; cntr2 < delegatesJsonArray.length(); cntr2++) {

							String strComplanyLogoUrl = delegatesJsonArray
									.getJSONObject(cntr2).getString(
											"company_logo");
							String strCompnayLogo = delegatesJsonArray
									.getJSONObject(cntr2).getString(
											"company_logo_name");
							String strCompanyId = delegatesJsonArray
									.getJSONObject(cntr2)
									.getString("company_id");

							// create folders for all companies

							File companyFolder = new File(
									GetTouchbaseFolderPath
											.getFolderPath(SplashScreenActivity.this)
											+ "/Delegates/" + strCompanyId);
							// The same containment rule as for exhibitors: a delegate id that
							// resolves outside the app directory gets no folder.
							if (!companyFolder.isDirectory() && isInsideAppFolder(companyFolder)) {
								companyFolder.mkdirs();
							}

							// get the logo url and download the file also it
							// should be saved into folder company logo

							JSONObject tempObject = new JSONObject();
							// A delegate logo goes to <app
							// dir>/Delegates/<id>/CompanyLogo/<company_logo_name> once downloaded.
							tempObject.put("downloadUrl", strComplanyLogoUrl);
							tempObject.put("saveToUrl", companyFolder
									+ "/CompanyLogo/");
							tempObject.put("fileName", strCompnayLogo);
							TouchbaseConstants.listOfFilesToBeDownloaded
									.put(tempObject);

							// request the feature list of the company

							Map<String, Object> delegatesRequestParameters = new HashMap<String, Object>();

							delegatesRequestParameters.put("serverurl",
									getResources().getString(
											R.string.live_server_url));
							delegatesRequestParameters.put("requestpage",
									"getmwcfeaturelist.aspx");
							delegatesRequestParameters.put("deviceid",
									TouchbaseConstants.getDeviceId());
							delegatesRequestParameters.put("companyId",
									strCompanyId);
							delegatesRequestParameters.put("companytype",
									"Delegates");

							// strResponseForCompanyType switches to "Delegates" here, so the paths
							// built below fall under the Delegates folder.
							responseFor = "companydatalist";
							strResponseForCompanyId = strCompanyId;
							strResponseForCompanyType = "Delegates";
							String strCompanyFeatureList = requestHandler
									.sendWhiteLabelCompanyGetDetailsRequet(delegatesRequestParameters);

							// get the feature id list and also the feature type
							// list

							// parse the feature details json

							try {
								// As for exhibitors, a failure here skips only the rest of this
								// delegate's features.
								JSONObject companDataListObjectArray = new JSONObject(
										strCompanyFeatureList);
								JSONArray companyDataListArray = companDataListObjectArray
										.getJSONArray("response");

								int companyAssetListArrayLength = companyDataListArray
										.length();
								for (int companyAssetscntr = 0; companyAssetscntr < companyAssetListArrayLength; companyAssetscntr++) {

									String strFeatureID = companyDataListArray
											.getJSONObject(companyAssetscntr)
											.getString("FeatureID");
									String strFeatureType = companyDataListArray
											.getJSONObject(companyAssetscntr)
											.getString("FeatureType");
									// Same album handling as the exhibitor Images branch. For
									// example, delegate 40, feature 2 and album 9 under /app give
									// /app/Delegates/40/2/9.
									if (strFeatureType.equals("Images")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												JSONArray imageUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												for (int j = 0; j < imageUrls
														.length(); j++) {
													String albumdetails = imageUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (imageUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = imageUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _albumImageUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _albumImageName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																String _albumId = imageUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																String _videoThumbUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_url")
																		.toString();

																String _videoThumbName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_name")
																		.toString();

																// check weather
																// the url to be
																// downloaded is
																// for video or
																// for image
																if (_albumImageUrl
																		.contains(".mp4")
																		|| _albumImageUrl
																				.contains(".mov")
																		|| _albumImageUrl
																				.contains(".m4v")) {
																	// for video
																	// url

																	// first
																	// download
																	// the thumb
																	// nail images
																	String thumbDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/VideoThumbs/";

																	JSONObject fileToBeDownloaded = new JSONObject();
																	fileToBeDownloaded
																			.put("downloadUrl",
																					_videoThumbUrl);
																	fileToBeDownloaded
																			.put("saveToUrl",
																					thumbDownloadUrlToDirectory);
																	fileToBeDownloaded
																			.put("fileName",
																					_videoThumbName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(fileToBeDownloaded);

																	// now
																	// prepare
																	// the video
																	// download
																	String videoDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/Videos/";

																	JSONObject imageFileToBeDownloaded = new JSONObject();
																	imageFileToBeDownloaded
																			.put("downloadUrl",
																					_albumImageUrl);
																	imageFileToBeDownloaded
																			.put("saveToUrl",
																					videoDownloadUrlToDirectory);
																	imageFileToBeDownloaded
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(imageFileToBeDownloaded);

																} else {
																	// for
																	// normal
																	// images
																	// url

																	String strDownloadUrl = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId;

																	JSONObject tempJsonObjects = new JSONObject();
																	tempJsonObjects
																			.put("downloadUrl",
																					_albumImageUrl);
																	tempJsonObjects
																			.put("saveToUrl",
																					strDownloadUrl);
																	tempJsonObjects
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(tempJsonObjects);
																}

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}

									} else if (strFeatureType.equals("PDF")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												// PDF albums for delegates, queued without
												// thumbnails.
												JSONArray pdfFeatureDetailsUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												for (int j = 0; j < pdfFeatureDetailsUrls
														.length(); j++) {
													String albumdetails = pdfFeatureDetailsUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (pdfFeatureDetailsUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = pdfFeatureDetailsUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _PdfUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _PdfName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																String _albumId = pdfFeatureDetailsUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																// for pdf
																// images url

																String strDownloadUrl = touchbaseAppDirectory
																		+ "/"
																		+ strResponseForCompanyType
																		+ "/"
																		+ strResponseForCompanyId
																		+ "/"
																		+ strFeatureID
																		+ "/"
																		+ _albumId;

																JSONObject tempJsonObjects = new JSONObject();
																tempJsonObjects
																		.put("downloadUrl",
																				_PdfUrl);
																tempJsonObjects
																		.put("saveToUrl",
																				strDownloadUrl);
																tempJsonObjects
																		.put("fileName",
																				_PdfName);
																TouchbaseConstants.listOfFilesToBeDownloaded
																		.put(tempJsonObjects);

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}

									} else if (strFeatureType.equals("Video")) {
										// get the url list
										String featuredetails = companyDataListArray
												.getJSONObject(companyAssetscntr)
												.getString("feature_details")
												.replace("!@#$%", "\n")
												.toString();

										if (featuredetails.equals("")) {
											// do nothing
										} else {
											if (companyDataListArray
													.getJSONObject(
															companyAssetscntr)
													.has("feature_details")) {

												// Video albums for delegates: only video urls add
												// entries, each a thumbnail plus the video.
												JSONArray imageUrls = companyDataListArray
														.getJSONObject(
																companyAssetscntr)
														.getJSONArray(
																"feature_details");

												for (int j = 0; j < imageUrls
														.length(); j++) {
													String albumdetails = imageUrls
															.getJSONObject(j)
															.getString(
																	"album_details")
															.replace("!@#$%",
																	"\n")
															.toString();

													if (albumdetails.equals("")) {
														// do nothing
													} else {
														if (imageUrls
																.getJSONObject(
																		j)
																.has("album_details")) {

															JSONArray _albumDetails = imageUrls
																	.getJSONObject(
																			j)
																	.getJSONArray(
																			"album_details");

															for (int k = 0; k < _albumDetails
																	.length(); k++) {

																String _albumImageUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"url")
																		.toString();

																String _albumImageName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"name")
																		.toString();

																String _albumId = imageUrls
																		.getJSONObject(
																				j)
																		.getString(
																				"album_id")
																		.toString();

																String _videoThumbUrl = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_url")
																		.toString();

																String _videoThumbName = _albumDetails
																		.getJSONObject(
																				k)
																		.getString(
																				"thumb_name")
																		.toString();

																// check weather
																// the url to be
																// downloaded is
																// for video or
																// for image
																if (_albumImageUrl
																		.contains(".mp4")
																		|| _albumImageUrl
																				.contains(".mov")
																		|| _albumImageUrl
																				.contains(".m4v")) {
																	// for video
																	// url

																	// first
																	// download
																	// the thumb
																	// nail images
																	String thumbDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/VideoThumbs/";

																	JSONObject fileToBeDownloaded = new JSONObject();
																	fileToBeDownloaded
																			.put("downloadUrl",
																					_videoThumbUrl);
																	fileToBeDownloaded
																			.put("saveToUrl",
																					thumbDownloadUrlToDirectory);
																	fileToBeDownloaded
																			.put("fileName",
																					_videoThumbName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(fileToBeDownloaded);

																	// now
																	// prepare
																	// the video
																	// download
																	String videoDownloadUrlToDirectory = touchbaseAppDirectory
																			+ "/"
																			+ strResponseForCompanyType
																			+ "/"
																			+ strResponseForCompanyId
																			+ "/"
																			+ strFeatureID
																			+ "/"
																			+ _albumId
																			+ "/Videos/";

																	JSONObject imageFileToBeDownloaded = new JSONObject();
																	imageFileToBeDownloaded
																			.put("downloadUrl",
																					_albumImageUrl);
																	imageFileToBeDownloaded
																			.put("saveToUrl",
																					videoDownloadUrlToDirectory);
																	imageFileToBeDownloaded
																			.put("fileName",
																					_albumImageName);
																	TouchbaseConstants.listOfFilesToBeDownloaded
																			.put(imageFileToBeDownloaded);

																}

															}

														} else {
															// do nothing
														}
													}

												}

											}
										}
									}

								}

							} catch (Exception err) {

							}

						}
					}
				}

				// store the company list in shared preferences for further use

				SharedPreferences.Editor editor = appSharedPreferences.edit();

				// The HashSet drops repeated ids. For example, ids 12, 7 and 12 are stored as {12,
				// 7}, in no fixed order.
				Set<String> set = new HashSet<String>();
				set.addAll(listOfCompanies);

				// Replaces any set saved by an earlier sync rather than merging with it.
				editor.putStringSet("companylists", set);

				// commit writes synchronously, which is acceptable here because this runs on the
				// task's worker thread.
				editor.commit();

				// create table to store favourites list

				String query = "CREATE TABLE IF NOT EXISTS favoritecompanies(_id INTEGER PRIMARY KEY AUTOINCREMENT, companyId TEXT, companyType TEXT, companyName TEXT, companyLogo Text)";
				TouchbaseConstants.databaseHandler
						.createTablesForTouchbaseApp(query);
			} catch (Exception err) {
				// A missing file, bad JSON or any other failure before this point skips the
				// preference write and table creation. onPostExecute still starts the downloads,
				// but the app is not marked synced.
				Log.d("Testing", "Error on Splash Screen Activity : " + err.toString());
				syncFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Downloads start even when doInBackground failed. Whatever entries were queued before
			// the failure are still fetched, and landingNavigationButtons then runs at the end.
			new downloadFilesFromServer().execute();
			super.onPostExecute(result);
		}

	}

	/**
	 * Passes the call straight to the Activity implementation without changes.
	 */
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	/**
	 * Receives nothing here. The sync reads feature lists from the return value of
	 * sendWhiteLabelCompanyGetDetailsRequet, and the company list from companylist.txt.
	 */
	@Override
	public void onResponseReceived(final String response) {

	}

	@Override
	public void onErrorReceived(String error) {
		// Errors from the request handler are only logged. They do not set syncFailed, so a
		// request error alone does not stop the app being marked synced.
		Log.d("Testing", "Error on Splash Screen :  " + error.toString());
	}

	@Override
	public void onHeaderReceived(Map<String, Object> headerValues) {
	}

	/**
	 * Swaps the syncing views for the proceed button and, unless the sync failed, marks the app as
	 * synced. It is used both when downloads finish and when the user chooses to update later.
	 */
	void landingNavigationButtons() {

		// Posted to the UI thread because one caller, downloadFilesFromServer.onPostExecute, is
		// already there, but the view and preference work must be on the main thread in every
		// case.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// hide the syncing progress and show the proceed button
				syncingFilledProgressBar.setVisibility(View.GONE);
				lblSyncingText.setVisibility(View.GONE);
				syncingProgressBar.setVisibility(View.GONE);
				txtInitializingText.setVisibility(View.GONE);
				btnProceed.setVisibility(View.VISIBLE);
				updatePanelContainer.setVisibility(View.GONE);
				
				// mark the application as synced

				SharedPreferences.Editor editor = appSharedPreferences.edit();
				// After this, the next onCreate takes the cached-list branch and does not sync
				// again. A failed sync leaves it unset, so the next launch syncs.
				if (!syncFailed) {
					// Writing "true" here is what makes the next onCreate take the cached branch.
					editor.putString("isSynced", "true");
					editor.commit();
				}
			}
		});

	}

	/**
	 * Handles only the proceed and update-later buttons by id. Clicks on other views fall through
	 * both branches.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnProceed) {
			// on the next / proceed button

			Intent companyDashboardIntent = new Intent(this,
					LandingPageViewActivity.class);
			startActivity(companyDashboardIntent);
			// finish removes the splash screen, so Back from the landing page does not return
			// here.
			finish();

		} else if (view.getId() == R.id.btnUpdateLater) {

			// Loads the cached company list into CompanyFeatureDetails using the same rules as the
			// cached branch of onCreate. A read or parse failure is ignored.
			try {
				File file = new File(
						GetTouchbaseFolderPath
								.getFolderPath(SplashScreenActivity.this)
								+ "/companylist.txt");
				FileInputStream inStream = new FileInputStream(file);

				FileChannel fChannel = inStream.getChannel();

				MappedByteBuffer mBuffer = fChannel.map(
						FileChannel.MapMode.READ_ONLY, 0, fChannel.size());

				String strBuffer = Charset.defaultCharset().decode(mBuffer)
						.toString();

				// Only the channel is closed here. Parsing goes on from the decoded string.
				fChannel.close();

				JSONObject tempJsonObject = new JSONObject(strBuffer);
				JSONArray tempJsonArray = tempJsonObject
						.getJSONArray("response");
				int intTempJsonArraylength = tempJsonArray.length();

				for (int cntr = 0; cntr < intTempJsonArraylength; cntr++) {

					String strExibitorsCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("exhibitorslist")
							.replace("!@#$%", "\n").toString();

					String strDelegatesCompanylist = tempJsonArray
							.getJSONObject(cntr).getString("delegatelist")
							.replace("!@#$%", "\n").toString();

					if (!strExibitorsCompanylist.equals("")) {

						CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("exhibitorslist")
										.toString());
						CompanyFeatureDetails.delegatesCompanyJsonArray = strDelegatesCompanylist
								.equals("") ? new JSONArray() : new JSONArray(
								tempJsonArray.getJSONObject(cntr)
										.getJSONArray("delegatelist")
										.toString());
					}

					if (!strDelegatesCompanylist.equals("")) {

					}
				}

			} catch (Exception err) {

			}
			// Runs whether or not the file loaded. Because this path does not set syncFailed, it
			// marks the app as synced unless an earlier sync in this activity already failed.
			landingNavigationButtons();

		}
	}

	/**
	 * Starts a background resend of the company list update request, with the same parameters the
	 * initial sync uses.
	 */
	public void sendRequestForCompanyList() {
		new sendUpdateRequestForCompanies().execute();
	}

	/**
	 * Parses one company's feature list response and appends to
	 * TouchbaseConstants.listOfFilesToBeDownloaded, following the same Images, PDF and Video rules
	 * as the inline sync code. Paths come from strResponseForCompanyType and
	 * strResponseForCompanyId, so the caller must set both first. Any exception abandons the
	 * remaining features without a trace.
	 */
	void featureCompanyFeatureList(String strCompanyFeatureList) {
		try {
			JSONObject companDataListObjectArray = new JSONObject(
					strCompanyFeatureList);
			JSONArray companyDataListArray = companDataListObjectArray
					.getJSONArray("response");

			for (int companyAssetscntr = 0; companyAssetscntr < companyDataListArray
					.length(); companyAssetscntr++) {

				String strFeatureID = companyDataListArray
						.getJSONObject(companyAssetscntr)
						.getString("FeatureID");
				String strFeatureType = companyDataListArray
						.getJSONObject(companyAssetscntr)
						.getString("FeatureType");
				if (strFeatureType.equals("Images")) {
					// get the url list
					String featuredetails = companyDataListArray
							.getJSONObject(companyAssetscntr)
							.getString("feature_details")
							.replace("!@#$%", "\n").toString();

					// Both conditions are tested together. A feature with an empty or absent
					// feature_details adds nothing, and a non-array value throws into the catch.
					if (!featuredetails.equals("")
							&& companyDataListArray.getJSONObject(
									companyAssetscntr).has("feature_details")) {

						JSONArray imageUrls = companyDataListArray
								.getJSONObject(companyAssetscntr)
								.getJSONArray("feature_details");

						for (int j = 0; j < imageUrls.length(); j++) {
							String albumdetails = imageUrls.getJSONObject(j)
									.getString("album_details")
									.replace("!@#$%", "\n").toString();

							if (!albumdetails.equals("")
									&& imageUrls.getJSONObject(j).has(
											"album_details")) {

								JSONArray _albumDetails = imageUrls
										.getJSONObject(j).getJSONArray(
												"album_details");

								// Each album item needs url, name, thumb_url and thumb_name, even
								// a plain image, because all four are read before the type test.
								for (int k = 0; k < _albumDetails.length(); k++) {

									String _albumImageUrl = _albumDetails
											.getJSONObject(k).getString("url")
											.toString();
									String _albumImageName = _albumDetails
											.getJSONObject(k).getString("name")
											.toString();
									String _albumId = imageUrls.getJSONObject(j)
											.getString("album_id").toString();
									String _videoThumbUrl = _albumDetails
											.getJSONObject(k)
											.getString("thumb_url").toString();
									String _videoThumbName = _albumDetails
											.getJSONObject(k)
											.getString("thumb_name").toString();

									// check weather the url to be downloaded
									// is for video or for image
									if (_albumImageUrl.contains(".mp4")
											|| _albumImageUrl.contains(".mov")
											|| _albumImageUrl.contains(".m4v")) {
										// for video url: thumb nail first,
										// then the video itself
										String thumbDownloadUrlToDirectory = touchbaseAppDirectory
												+ "/" + strResponseForCompanyType
												+ "/" + strResponseForCompanyId
												+ "/" + strFeatureID + "/"
												+ _albumId + "/VideoThumbs/";

										JSONObject fileToBeDownloaded = new JSONObject();
										fileToBeDownloaded.put("downloadUrl",
												_videoThumbUrl);
										fileToBeDownloaded.put("saveToUrl",
												thumbDownloadUrlToDirectory);
										fileToBeDownloaded.put("fileName",
												_videoThumbName);
										TouchbaseConstants.listOfFilesToBeDownloaded
												.put(fileToBeDownloaded);

										String videoDownloadUrlToDirectory = touchbaseAppDirectory
												+ "/" + strResponseForCompanyType
												+ "/" + strResponseForCompanyId
												+ "/" + strFeatureID + "/"
												+ _albumId + "/Videos/";

										JSONObject videoFileToBeDownloaded = new JSONObject();
										videoFileToBeDownloaded.put(
												"downloadUrl", _albumImageUrl);
										videoFileToBeDownloaded.put("saveToUrl",
												videoDownloadUrlToDirectory);
										videoFileToBeDownloaded.put("fileName",
												_albumImageName);
										TouchbaseConstants.listOfFilesToBeDownloaded
												.put(videoFileToBeDownloaded);
									} else {
										// for normal images url
										String strDownloadUrl = touchbaseAppDirectory
												+ "/" + strResponseForCompanyType
												+ "/" + strResponseForCompanyId
												+ "/" + strFeatureID + "/"
												+ _albumId;

										JSONObject albumImageFileToBeDownloaded = new JSONObject();
										albumImageFileToBeDownloaded.put(
												"downloadUrl", _albumImageUrl);
										albumImageFileToBeDownloaded.put(
												"saveToUrl", strDownloadUrl);
										albumImageFileToBeDownloaded.put(
												"fileName", _albumImageName);
										TouchbaseConstants.listOfFilesToBeDownloaded
												.put(albumImageFileToBeDownloaded);
									}
								}
							}
						}
					}
				} else if (strFeatureType.equals("PDF")) {
					// get the url list
					String featuredetails = companyDataListArray
							.getJSONObject(companyAssetscntr)
							.getString("feature_details")
							.replace("!@#$%", "\n").toString();

					if (!featuredetails.equals("")
							&& companyDataListArray.getJSONObject(
									companyAssetscntr).has("feature_details")) {

						JSONArray pdfFeatureDetailsUrls = companyDataListArray
								.getJSONObject(companyAssetscntr)
								.getJSONArray("feature_details");

						for (int j = 0; j < pdfFeatureDetailsUrls.length(); j++) {
							String albumdetails = pdfFeatureDetailsUrls
									.getJSONObject(j).getString("album_details")
									.replace("!@#$%", "\n").toString();

							if (!albumdetails.equals("")
									&& pdfFeatureDetailsUrls.getJSONObject(j)
											.has("album_details")) {

								JSONArray _albumDetails = pdfFeatureDetailsUrls
										.getJSONObject(j).getJSONArray(
												"album_details");

								for (int k = 0; k < _albumDetails.length(); k++) {

									String _PdfUrl = _albumDetails
											.getJSONObject(k).getString("url")
											.toString();
									String _PdfName = _albumDetails
											.getJSONObject(k).getString("name")
											.toString();
									String _albumId = pdfFeatureDetailsUrls
											.getJSONObject(j)
											.getString("album_id").toString();

									String strDownloadUrl = touchbaseAppDirectory
											+ "/" + strResponseForCompanyType
											+ "/" + strResponseForCompanyId
											+ "/" + strFeatureID + "/"
											+ _albumId;

									JSONObject albumImageFileToBeDownloaded = new JSONObject();
									albumImageFileToBeDownloaded.put(
											"downloadUrl", _PdfUrl);
									albumImageFileToBeDownloaded.put(
											"saveToUrl", strDownloadUrl);
									albumImageFileToBeDownloaded.put(
											"fileName", _PdfName);
									TouchbaseConstants.listOfFilesToBeDownloaded
											.put(albumImageFileToBeDownloaded);
								}
							}
						}
					}
				} else if (strFeatureType.equals("Video")) {
					// get the url list
					String featuredetails = companyDataListArray
							.getJSONObject(companyAssetscntr)
							.getString("feature_details")
							.replace("!@#$%", "\n").toString();

					if (!featuredetails.equals("")
							&& companyDataListArray.getJSONObject(
									companyAssetscntr).has("feature_details")) {

						JSONArray imageUrls = companyDataListArray
								.getJSONObject(companyAssetscntr)
								.getJSONArray("feature_details");

						for (int j = 0; j < imageUrls.length(); j++) {
							String albumdetails = imageUrls.getJSONObject(j)
									.getString("album_details")
									.replace("!@#$%", "\n").toString();

							if (!albumdetails.equals("")
									&& imageUrls.getJSONObject(j).has(
											"album_details")) {

								JSONArray _albumDetails = imageUrls
										.getJSONObject(j).getJSONArray(
												"album_details");

								for (int k = 0; k < _albumDetails.length(); k++) {

									String _albumImageUrl = _albumDetails
											.getJSONObject(k).getString("url")
											.toString();
									String _albumImageName = _albumDetails
											.getJSONObject(k).getString("name")
											.toString();
									String _albumId = imageUrls.getJSONObject(j)
											.getString("album_id").toString();
									String _videoThumbUrl = _albumDetails
											.getJSONObject(k)
											.getString("thumb_url").toString();
									String _videoThumbName = _albumDetails
											.getJSONObject(k)
											.getString("thumb_name").toString();

									// only video urls are queued here
									if (_albumImageUrl.contains(".mp4")
											|| _albumImageUrl.contains(".mov")
											|| _albumImageUrl.contains(".m4v")) {
										String thumbDownloadUrlToDirectory = touchbaseAppDirectory
												+ "/" + strResponseForCompanyType
												+ "/" + strResponseForCompanyId
												+ "/" + strFeatureID + "/"
												+ _albumId + "/VideoThumbs/";

										JSONObject albumImageFileToBeDownloaded = new JSONObject();
										albumImageFileToBeDownloaded.put(
												"downloadUrl", _videoThumbUrl);
										albumImageFileToBeDownloaded.put(
												"saveToUrl",
												thumbDownloadUrlToDirectory);
										albumImageFileToBeDownloaded.put(
												"fileName", _videoThumbName);
										TouchbaseConstants.listOfFilesToBeDownloaded
												.put(albumImageFileToBeDownloaded);

										String videoDownloadUrlToDirectory = touchbaseAppDirectory
												+ "/" + strResponseForCompanyType
												+ "/" + strResponseForCompanyId
												+ "/" + strFeatureID + "/"
												+ _albumId + "/Videos/";

										JSONObject imageFileToBeDownloaded = new JSONObject();
										imageFileToBeDownloaded.put(
												"downloadUrl", _albumImageUrl);
										imageFileToBeDownloaded.put("saveToUrl",
												videoDownloadUrlToDirectory);
										imageFileToBeDownloaded.put("fileName",
												_albumImageName);
										TouchbaseConstants.listOfFilesToBeDownloaded
												.put(imageFileToBeDownloaded);
									}
								}
							}
						}
					}
				}
			}
			// A normal return after every feature has been queued. The catch below is reached only
			// on a parse or key failure.
			return;
		} catch (Exception err) {

		}
	}

	/**
	 * Works through the shared queue in order. It skips entries outside the app directory and
	 * files that already exist, downloads the rest one at a time, and advances the progress bar
	 * once per entry.
	 */
	class downloadFilesFromServer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// work out how much each downloaded file fills the progress bar
				TouchbaseConstants.progressBarFillValue = 0;
				TouchbaseConstants.progressBarFilledValue = 0;
				int totalNumberOfFile = TouchbaseConstants.listOfFilesToBeDownloaded
						.length();
				// Fill per file is 100 divided by the count below 100 files, and the count divided
				// by 100 from 100 up. For example, 4 files add 25 each to reach 100, 3 files add
				// 33 each to stop at 99, and 250 files add 2 each to reach 500. With 0 or 1 file
				// the value stays 0.
				if (totalNumberOfFile > 1) {
					if (totalNumberOfFile < 100) {
						TouchbaseConstants.progressBarFillValue = (100 / totalNumberOfFile);
					} else {
						TouchbaseConstants.progressBarFillValue = (totalNumberOfFile / 100);
					}
				}

				// The length is read on every pass. The queue is not modified while this loop
				// runs, so it matches totalNumberOfFile.
				for (int cntr2 = 0; cntr2 < TouchbaseConstants.listOfFilesToBeDownloaded
						.length(); cntr2++) {

					// now start downloading images one by one using touchbase
					String fileUrlToDownload = TouchbaseConstants.listOfFilesToBeDownloaded
							.getJSONObject(cntr2).getString("downloadUrl");
					String fileDestinationToSave = TouchbaseConstants.listOfFilesToBeDownloaded
							.getJSONObject(cntr2).getString("saveToUrl");
					String fileNameToDownload = TouchbaseConstants.listOfFilesToBeDownloaded
							.getJSONObject(cntr2).getString("fileName");

					// The thumbnail and video directories end in "/", so this joins with "//".
					// java.io.File collapses the repeated separator, giving for example
					// /app/Exhibitors/12/7/3/Videos/clip.mp4.
					File fileToDownload = new File(fileDestinationToSave + "/"
							+ fileNameToDownload);

					// A second containment check at download time. An entry whose id or album
					// folder resolves outside the app directory is counted for progress but never
					// fetched.
					if (!isInsideAppFolder(fileToDownload)) {
						onProgressUpdate();
						continue;
					}

					// Existence is the only skip test, so a file left from an earlier run is never
					// fetched again even if the server copy has changed.
					if (!fileToDownload.exists()) {
						// One attempt: a file that fails is given up on and counted as handled,
						// so later entries still download and the queue finishes.
						downloadManager
								.downloadIMages(fileUrlToDownload,
										fileNameToDownload, fileDestinationToSave,
										SplashScreenActivity.this);

						onProgressUpdate();

					} else {
						// An existing file still advances the bar, so the total reaches the same
						// value whether files are new or already present.
						onProgressUpdate();
					}

				}
				return null;
			} catch (Exception err) {
				// A missing key in any queue entry ends the loop early. onPostExecute still runs,
				// so the proceed button appears and the app is marked synced unless syncFailed was
				// set.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Ends the sync flow on the UI thread by swapping in the proceed button.
			landingNavigationButtons();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// progressBarFilledValue is reset when this task starts, so a second sync in the same
			// process counts from 0 again.
			TouchbaseConstants.progressBarFilledValue = TouchbaseConstants.progressBarFilledValue
					+ TouchbaseConstants.progressBarFillValue;
			syncingProgressBar
					.setProgress(TouchbaseConstants.progressBarFilledValue);

			SplashScreenActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The label is clamped while the sum is not. For example, 250 files add 2
					// each, so the sum reaches 500 and the label shows "100 %".
					if (TouchbaseConstants.progressBarFilledValue > 100) {
						lblSyncingText.setText("100 %");
					} else {
						lblSyncingText
								.setText(TouchbaseConstants.progressBarFilledValue + " %");
					}

				}
			});

			super.onProgressUpdate(values);
		}

	}

	/**
	 * Resends the company list update request on a background thread and then stops. It neither
	 * rebuilds the download queue nor calls landingNavigationButtons.
	 */
	class sendUpdateRequestForCompanies extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// hide the update panel and show the initializing text

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updatePanelContainer.setVisibility(View.GONE);
					txtInitializingText.setVisibility(View.VISIBLE);
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, Object> requestParameters = new HashMap<String, Object>();

			requestParameters.put("serverurl", getResources().getString(
					R.string.live_server_url));
			requestParameters.put("requestpage", "update_whitelabel.aspx");
			requestParameters.put("flag", "update");
			requestParameters.put("deviceid", TouchbaseConstants.getDeviceId());
			requestParameters.put("version", TouchbaseConstants
					.getApplicationVersionNo(SplashScreenActivity.this));

			responseFor = "companylists";

			// create a request to get the companies list
			CysanexRequestHandler requestHandler = new CysanexRequestHandler(
					responseHandler, SplashScreenActivity.this);
			// The return value is not used, and this task itself does nothing further once the
			// request call returns.
			requestHandler.sendWhileLabelCompanyListUpdateRequest(requestParameters);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing is done with the result. The initializing text shown in onPreExecute stays
			// visible after this task ends.
			super.onPostExecute(result);
		}
	}
}
