/*
 * Downloads one file by HTTP GET into folderName and treats a file already present there as done.
 * The body is streamed into the GetTouchbaseFolderPath folder first, then renamed into folderName.
 * The static downloadingFileSize holds the size, in whole megabytes, of the latest download. The
 * instance field downloaded marks success, and true is returned only when it is 1.
 */
package com.cysanex.http;

import android.content.Context;
import android.util.Log;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TouchbaseDownloader {

	int downloaded = 0;
	public static int downloadingFileSize = 0;

	public boolean downloadIMages(String downloadURL, String imageName,
			String folderName, Context mActivity) {
		// Both values are reset on every call so that a previous result cannot make this call
		// return true.
		downloadingFileSize = 0;
		downloaded = 0;
		try {
			URL url = new URL(downloadURL);
			File dir = new File(folderName);
			if (!dir.exists()) {
				dir.mkdirs();
				String[] command = { "chmod", "u+rwx", dir.getPath() };
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(command);
				} catch (IOException ioe) {
					android.util.Log.d("Testing1", "Permission Denied");
				}
			}
			String inputFileName = imageName;
			File tempDir = new File(GetTouchbaseFolderPath
					.getFolderPath(mActivity));
			// Rejects names such as "../x" that resolve outside either folder; both are checked
			// because the file is written in the temp folder and then moved to dir.
			if (!isInside(dir, new File(dir, inputFileName))
					|| !isInside(tempDir, new File(tempDir, inputFileName))) {
				Log.d("Testing", "Invalid file name : " + inputFileName);
				return false;
			}
			if (new File(dir, inputFileName).exists()) {
				downloaded = 1;
			} else {
				URLConnection ucon = url.openConnection();
				InputStream inStream = null;
				HttpURLConnection httpConn = (HttpURLConnection) ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				downloadingFileSize = httpConn.getContentLength();
				// Integer division truncates: 15,000,000 bytes gives 14. An unknown length of -1
				// gives 0, so the sync-mode skip never applies to it.
				downloadingFileSize = downloadingFileSize / 1024 / 1024; // in
																			// MB
				if (TouchbaseConstants.downloadingMode.equals("sync")) {
					// In sync mode large videos are skipped but still count
					// as handled
					if ((inputFileName.endsWith(".mp4") || inputFileName
							.endsWith(".m4v") || inputFileName.endsWith(".mov"))
							&& downloadingFileSize > 10) {
						downloaded = 1;
						return true;
					}
				}
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inStream = httpConn.getInputStream();
				} else {
					return false;
				}
				File file = new File(GetTouchbaseFolderPath.getFolderPath(mActivity), inputFileName);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024 * 1024];
				int len = 0;
				while ((len = inStream.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				inStream.close();
				File fileTodir = new File(folderName);
				if (!fileTodir.isDirectory()) {
					fileTodir.mkdirs();
				}
				// renameTo can fail, for example across file systems. The temp file is deleted
				// either way, so a failed move returns false and leaves nothing behind.
				boolean moved = file.renameTo(new File(fileTodir, inputFileName));
				file.delete();
				if (moved) {
					downloaded = 1;
				}
				// On Downloadd Successful
			}
		} catch (Exception e) {
			// Exceptions are only logged; the result then depends on whether downloaded was set to
			// 1 before the failure.
			Log.d("Testing", "Error on TouchbaseDownloader.java : "
					+ e.toString());
		}
		
		boolean returnVal = false;
		if (downloaded == 1) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Appending the separator keeps "/a/bc" from
	 * counting as inside "/a/b".
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
}
