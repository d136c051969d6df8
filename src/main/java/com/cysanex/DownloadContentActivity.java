/*
 * Shows a dialog-sized window that offers to download one video named by intent extras, and then
 * to play it. onCreate reads the extras, builds the target folder from the base folder and the
 * company, feature and album ids, and picks the offline or online layout. onClick starts, cancels
 * or retries, and the inner AsyncTask fetches the URL into the base folder, then moves the file
 * into the target folder. The task and the activity share the view fields, the size field and the
 * two paths. Progress 100 is reported only after the move, and that switches the buttons to play
 * and later.
 */
package com.cysanex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanex.network.Connectivity;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.views.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadContentActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Filled once in onCreate from the intent extras; saveToDirectory is built from them and ends
	 * in "/Videos/" so a file name can be appended directly.
	 */
	String strAlbumId, strCompanyId, strCompanyType, strFeatureId, strFileName,  saveToDirectory;
	String strFileToDownload, strThumbFile, strVideoLoop;
	
	Button btnCustomDownloadNow, btnCustomDownloadTryNow, btnCustomDownloadCancelDownloading, 
		btnCustomDownloadCancelAndPlay, btnCustomDownloadPlayLater;
	
	ImageView btnCloseCustomDownloadActivity, customDownloadVideoThumbImage;
	
	TextView lblCustomDownloadLabel1, lblcustomDownloadInfoLabel, customDownloadedProgressValue;
	TextView lblCustomVideoFileName,lblCustomVideoFileSize ; 
	
	RelativeLayout customVideoDownloadInfoPanel, downloadingInfoContainer , customDownloadMainPanel;
	
	ProgressBar progressBar ;
	
	/**
	 * Null until download is pressed; close cancels it only when it has been set.
	 */
	downloadContentFromServer backgroundDownloader ;
	/**
	 * Byte length announced by the server, written on the background thread and read by the UI
	 * runnables; getContentLength gives -1 when no length is sent.
	 */
	int downloadingFileSize = 0 ;
	
	/**
	 * Created during field initialisation on the UI thread, so posted runnables run there.
	 */
	Handler mHandler = new Handler ();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dims the screen behind at half strength and fixes the window at 600 by 900 pixels, so it
		// sits over the previous screen like a dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		
		getWindow().setAttributes(params);
		getWindow().setLayout(600, 900);
		
		setContentView(R.layout.activity_download_content);
		
		Intent downloadVideo = getIntent();
		
		strFileToDownload = downloadVideo.getStringExtra("filetodownload");
		strFileName = downloadVideo.getStringExtra("filename");
		strThumbFile = downloadVideo.getStringExtra("thumbfile");
		strCompanyType = downloadVideo.getStringExtra("companytype");
		strCompanyId = downloadVideo.getStringExtra("companyid");
		strAlbumId = downloadVideo.getStringExtra("albumdid");
		strFeatureId = downloadVideo.getStringExtra("featureid");
		strVideoLoop = downloadVideo.getStringExtra("videoloop");
		
		// Example: base "/x", type "a", company "1", feature "2" and album "3" give
		// "/x/a/1/2/3/Videos/".
		saveToDirectory = GetTouchbaseFolderPath.getFolderPath(getApplicationContext()) 
				+ "/" + strCompanyType + "/" + strCompanyId + "/" + strFeatureId + "/" + strAlbumId
				+ "/Videos/"; 	
		
		// Find Views...
		btnCloseCustomDownloadActivity = (ImageView) findViewById(R.id.btnCloseCustomeDownloader);
		lblCustomDownloadLabel1 = (TextView) findViewById(R.id.lblCustomDownloadLabel1);
		lblCustomVideoFileName = (TextView) findViewById(R.id.customDownloadVideoFileName);
		lblCustomVideoFileSize = (TextView) findViewById(R.id.customDownloadVideoFileSize);
		lblcustomDownloadInfoLabel = (TextView) findViewById(R.id.customDownloadInfoLabel);
		customDownloadedProgressValue = (TextView) findViewById(R.id.customDownloadedProgressValue);
		customDownloadVideoThumbImage = (ImageView) findViewById(R.id.customDownloadVideoThumb);
		customVideoDownloadInfoPanel = (RelativeLayout) findViewById(R.id.customVideoDownloadInfoPanel);
		downloadingInfoContainer = (RelativeLayout) findViewById(R.id.downloadingInfoContainer);
		customDownloadMainPanel = (RelativeLayout) findViewById(R.id.customDownloadMainPanel);		

		btnCustomDownloadNow = (Button) findViewById(R.id.btnCustomDownloadNow);
		btnCustomDownloadTryNow = (Button) findViewById(R.id.btnCustomDownloadTryNow);
		btnCustomDownloadCancelDownloading = (Button) findViewById(R.id.btnCustomDownloadCancelDownloading);
		btnCustomDownloadCancelAndPlay = (Button) findViewById(R.id.btnCustomDownloadCancelAndPlay);
		btnCustomDownloadPlayLater = (Button) findViewById(R.id.btnCustomDownloadPlayLater);
		progressBar = (ProgressBar) findViewById(R.id.customDownloadProgressBar); 
		
		// Update Views...
		lblCustomVideoFileName.setText("File Name : " + strFileName);
		// decodeFile returns null when the thumbnail can't be decoded, and the image view is then
		// left empty.
		Bitmap videoThumb = BitmapFactory.decodeFile(strThumbFile);
		customDownloadVideoThumbImage.setImageBitmap(videoThumb);
		
		// Set Listeners...
		btnCloseCustomDownloadActivity.setOnClickListener(this);
		btnCustomDownloadNow.setOnClickListener(this);
		btnCustomDownloadTryNow.setOnClickListener(this);
		btnCustomDownloadCancelDownloading.setOnClickListener(this);
		btnCustomDownloadCancelAndPlay.setOnClickListener(this);
		btnCustomDownloadPlayLater.setOnClickListener(this);
		
		// Display appropriate error message if Connection is not available.
		if(!Connectivity.isConnected(getApplicationContext())){
			lblCustomDownloadLabel1.setText("No internet connection !!");
			lblCustomDownloadLabel1.setTextSize(18);
			customDownloadMainPanel.setVisibility(View.GONE);
			btnCustomDownloadTryNow.setVisibility(View.VISIBLE);
			btnCustomDownloadNow.setVisibility(View.GONE);
		} // Connection is available so give video download option.
		else{
			customDownloadMainPanel.setVisibility(View.VISIBLE);
			lblCustomDownloadLabel1.setVisibility(View.GONE);
			btnCustomDownloadTryNow.setVisibility(View.GONE);
			btnCustomDownloadNow.setVisibility(View.VISIBLE);
			customVideoDownloadInfoPanel.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.download_content, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Cancelling sets the flag that the read loop checks before each read.
		if(v.getId() == R.id.btnCloseCustomeDownloader){
			if(backgroundDownloader != null){
				backgroundDownloader.cancel(true);
			}
			finish();
		}else if(v.getId() == R.id.btnCustomDownloadNow){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					downloadingInfoContainer.setVisibility(View.VISIBLE);
				}
			});			
			backgroundDownloader = new downloadContentFromServer();
			backgroundDownloader.execute();
			
		}else if(v.getId() == R.id.btnCustomDownloadTryNow){
			// The layout changes only when a connection is now present; otherwise the press does
			// nothing.
			if(Connectivity.isConnected(getApplicationContext())){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						customDownloadMainPanel.setVisibility(View.VISIBLE);
						lblCustomDownloadLabel1.setVisibility(View.GONE);
						btnCustomDownloadTryNow.setVisibility(View.GONE);
						btnCustomDownloadNow.setVisibility(View.VISIBLE);
						customVideoDownloadInfoPanel.setVisibility(View.VISIBLE);
					}
				});
				
			}
		}else if(v.getId() == R.id.btnCustomDownloadCancelDownloading){
			// After cancel the loop stops and the partial file is not moved; the posted runnable
			// resets the progress views, brings back download-now and toasts the task's cancelled
			// flag as text.
			backgroundDownloader.cancel(true);
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					progressBar.setProgress(0);
					Toast.makeText(getApplicationContext(), "" + backgroundDownloader.isCancelled() , Toast.LENGTH_LONG).show();
					lblcustomDownloadInfoLabel.setText("This video is not downloaded.");
					customDownloadedProgressValue.setText("");
					btnCustomDownloadCancelDownloading.setVisibility(View.GONE);	
					downloadingInfoContainer.setVisibility(View.GONE);
					lblCustomDownloadLabel1.setVisibility(View.GONE);
					btnCustomDownloadTryNow.setVisibility(View.GONE);
					btnCustomDownloadNow.setVisibility(View.VISIBLE);
				}
			};
			
			mHandler.post(r);
		}else if(v.getId() == R.id.btnCustomDownloadCancelAndPlay){
			// Plays from the final folder, saveToDirectory plus the file name, passes the loop
			// extra on, then closes this window.
			Intent intent = new Intent(DownloadContentActivity.this, VideoActivity.class);
			intent.putExtra("videoloop", strVideoLoop);
			intent.putExtra("videoUrl", saveToDirectory + strFileName);
			startActivity(intent);
			finish();
		}else if(v.getId() == R.id.btnCustomDownloadPlayLater){
			finish();
		}
	}
	
	/**
	 * Runs the download off the UI thread; the body is first written under the base folder with
	 * the bare file name and moved into saveToDirectory only after every byte was read.
	 */
	class downloadContentFromServer extends AsyncTask<Void,Integer,Void>{

		@Override
		protected void onPreExecute() {
			// Puts the bar at 0 before the background work starts.
			onProgressUpdate(0);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				URL videoUrl = new URL(strFileToDownload);
				File baseFolder = new File(GetTouchbaseFolderPath.getFolderPath(getApplicationContext()));
				File file = new File(baseFolder, strFileName);
				// Canonical paths: if the file name, resolved against either the base folder or
				// the target folder, leads outside the base folder, for example "../x", the task
				// returns without downloading or showing a message.
				if(!isWithin(baseFolder, file) || !isWithin(baseFolder, new File(saveToDirectory, strFileName))){
					return null;
				}
				// Removes a file left from an earlier attempt so the new body starts at offset 0.
				if(file.exists()){
					file.delete();
				}
				
				HttpURLConnection connection = (HttpURLConnection) videoUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				downloadingFileSize = connection.getContentLength();
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						lblcustomDownloadInfoLabel.setText("Downloading...");
						btnCustomDownloadNow.setVisibility(View.GONE);
						btnCustomDownloadCancelDownloading.setVisibility(View.VISIBLE);
						// Integer division gives whole megabytes: 10,485,760 bytes shows 10MB, and
						// anything under 1,048,576 bytes shows 0MB.
						lblCustomVideoFileSize.setText("File Size : " + (downloadingFileSize/1024/1024) + "MB");
					}
				});				
				
				InputStream inputStream = null;
				// Any status other than 200 becomes an IOException handled by the catch below,
				// which shows the failure message.
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){ 
					inputStream = connection.getInputStream();
				}else{
					throw new IOException("Server answered " + connection.getResponseCode());
				}
				
				long total = 0;
				FileOutputStream fos = new FileOutputStream(file);
				// Up to 1 MB per read; read may return fewer bytes, and len1 says how many to
				// write.
				int bufferSize = 1024 * 1024;
				byte[] buffer = new byte[bufferSize];
				int len1 = 0;
				
				// Cancel or close stops the download before the next read.
				while(!isCancelled() && (len1 = inputStream.read(buffer)) != -1){
					total += len1;
					fos.write(buffer, 0, len1);
					// Percentage of the announced length. 3,145,728 of 10,485,760 bytes gives 30.
					// total is a long, so total * 100 does not overflow for large files. Without
					// a length nothing is shown, and 100 waits until the file is in place.
					if(downloadingFileSize > 0 && total < downloadingFileSize){
						onProgressUpdate((int) ((total * 100) / downloadingFileSize));
					}
				}
				fos.close();
				connection.disconnect();
				// A cancelled download is not moved into place.
				if(isCancelled()){
					return null;
				}
				
				// mkdirs creates the whole chain of type, company, feature and album folders when
				// they are absent.
				File saveDirectory = new File(saveToDirectory);
				if(!saveDirectory.isDirectory()){
					saveDirectory.mkdirs();
				}
				//Move video into a proper location...
				File newFile = new File(saveDirectory, strFileName);
				file.renameTo(newFile);			
				file.delete();
				// The file is in place, so play can be offered.
				onProgressUpdate(100);
			}catch(Exception e){
				// Any exception, such as a malformed URL, a failed path check, a non-200 status or
				// a read error, resets the buttons on the UI thread so download-now can be pressed
				// again.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						lblcustomDownloadInfoLabel.setText("This video could not be downloaded.");
						btnCustomDownloadCancelDownloading.setVisibility(View.GONE);
						downloadingInfoContainer.setVisibility(View.GONE);
						btnCustomDownloadNow.setVisibility(View.VISIBLE);
					}
				});
			}
			return null;
		}

		/**
		 * Canonical paths resolve ".." and symbolic links; adding a separator to the base makes
		 * "/data/base" reject "/data/base2/f".
		 */
		private boolean isWithin(File base, File target) throws IOException {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 100 is sent only once the file has been moved into its final folder. The play and
			// later buttons then replace cancel.
			if(values[0] == 100 ){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						btnCustomDownloadCancelAndPlay.setVisibility(View.VISIBLE);	
						btnCustomDownloadPlayLater.setVisibility(View.VISIBLE);	
						btnCustomDownloadCancelDownloading.setVisibility(View.GONE);
					}
				});
				
			}else{
				// The text shows the current length of the partial file in the base folder in
				// whole megabytes against the announced size, so it can lag the percentage by up
				// to one write.
				progressBar.setProgress(values[0]);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						customDownloadedProgressValue.setText("Downloaded " +
								(new File(GetTouchbaseFolderPath.getFolderPath(getApplicationContext()), strFileName).length()/1024/1024) 
								+ "MB Of " + (downloadingFileSize/1024/1024) + "MB");						
					}
				});
			}
			super.onProgressUpdate(values);
		}		
	}
}
