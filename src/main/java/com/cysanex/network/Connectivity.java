/*
 * Reads the active network from ConnectivityManager to report whether the device is online.
 */
package com.cysanex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check.
 */
public class Connectivity {

	/**
	 * True when the active network is connected, false when there is no active network.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
