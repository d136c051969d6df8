package com.cysanex.featuredetails;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Static holder for the background feature's fields. Every member is shared by the whole process,
 * so the last value assigned is the one all readers see.
 */
public class BackgroundFeatureDetails {
	
	/**
	 * ArrayList to hold the backgound image urls.
	 */
	public static ArrayList<String> backgroundImages = new ArrayList<String>();		
	
	/**
	 * Starts as an empty array rather than null, so it can be read before anything fills it.
	 */
	public static JSONArray backgroundFeatureDetails = new JSONArray();
	
	/**
	 * Holds the background album's id.
	 */
	public static String backgroundAlbumId = null;
	
	/**
	 * Holds the background album's name.
	 */
	public static String backgroundAlbumName = null;
	
	
	/**
	 * Holds the background feature's id.
	 */
	public static String backgroundFeatureId = null;
	
	/**
	 * Holds the background feature's type.
	 */
	public static String backgroundFeatureType = null;
		
	/**
	 * Holds the background feature's display name.
	 */
	public static String backgroundDisplayName = null;
	
	/**
	 * Holds the background feature's icon url.
	 */
	public static String backgroundIconUrl = null;
	
	/**
	 * Holds the background feature's icon name.
	 */
	public static String backgroundIconName = null;

	/**
	 * Holds the background feature's sync availability.
	 */
	public static String backgroundSynAvailable = null;
	
}
