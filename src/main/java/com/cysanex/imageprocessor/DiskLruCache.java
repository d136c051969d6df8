/*
 * Checks a cache folder and, when it is fit for use, wraps it with a byte limit. The only way to
 * get an instance is openCache, which returns null when the folder is not fit.
 */
package com.cysanex.imageprocessor;

import android.content.Context;

import java.io.File;

/**
 * Image cache kept in one folder on disk, capped at maxCacheByteSize bytes.
 */
public class DiskLruCache {

	final File mCacheDir;
	final long maxCacheByteSize;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}

	/**
	 * Makes cacheDir if needed. Returns null when the folder cannot be written or its free space
	 * is not more than maxByteSize.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			// The result of mkdirs is not checked; a failure shows up in the isDirectory test
			// below.
			cacheDir.mkdirs();
		}
		// The check is strict. With maxByteSize 10 MB, exactly 10 MB of free space gives null.
		if (cacheDir.isDirectory() && cacheDir.canWrite() && cacheDir.getUsableSpace() > maxByteSize) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}
}
