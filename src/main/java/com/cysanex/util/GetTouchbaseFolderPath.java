/*
 * Gives the root folder under which the company data and logos are stored, as a String path.
 */
package com.cysanex.util;

import android.content.Context;

/**
 * Gives the folder that holds the company list, the company folders and temporary downloads.
 */
public class GetTouchbaseFolderPath {

	/**
	 * The app's internal files directory, which needs no storage permission. getFilesDir creates
	 * it when missing, so it exists and is writable on return. The path has no trailing slash;
	 * callers append "/" and a name.
	 */
	public static String getFolderPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
