package com.cysanex.featuredetails;

import java.util.ArrayList;

/**
 * Static holder for the video feature. The lists are created empty when the class loads; every
 * string is null until assigned.
 */
public class VideoFeatureDetails {

	/**
	 * ArrayList to hold the Album names.
	 */
	public static ArrayList<String> albumNames = new ArrayList<String>();
	
	/**
	 * ArrayList to hold the the video names.
	 */
	public static ArrayList<String> videoNames = new ArrayList<String>();
	
	/**
	 * ArrayList to hold the http video urls.
	 */
	public static ArrayList<String> httpVideoUrls = new ArrayList<String>();
	
	/**
	 * Array list to hold the video titles. 
	 */
	public static ArrayList<String> videoTitles = new ArrayList<String>();
	
	/**
	 * Array list to hold thumbnail url
	 */
	
	public static ArrayList<String> thumbUrls = new ArrayList<String>();
	
	/**
	 * Array list to hold the video loop status. 
	 */
	public static ArrayList<String> videoLoopStatus = new ArrayList<String>();
	
	
	public static ArrayList<String> videoDurations = new ArrayList<String>();
	
	/**
	 * Video feature display name
	 */
	public static String videoFeatureDisplayName;
	
	/**
	 * Video feature icon name
	 */
	public static String videoFeatureIconName;
	
	/**
	 * Video feature icon url
	 */
	public static String videoFeatureIconUrl;
	
	/**
	 * Video Id
	 */
	public static String videoFeatureId;
	
	/**
	 * Video Type
	 */
	public static String videoFeatureType;
	
	/**
	 * Video SynAvailable
	 */
	public static String videoFeatureSyncAvailable;
	
	/**
	 * Video AlbumId
	 */
	public static String videoFeatureAlbumId;
	
	/**
	 * Video AlbumName
	 */
	public static String videoFeatureAlbumName;
	
	/**
	 * videoUrls, videoTitle, videoType and videoThumbUrls are separate lists from httpVideoUrls,
	 * videoTitles and thumbUrls. Writing to one set does not change the other.
	 */
	public static ArrayList<String> videoUrls = new ArrayList<String>();
	
	public static ArrayList<String> videoTitle = new ArrayList<String>();
	
	public static ArrayList<String> videoType = new ArrayList<String>();
	
	public static ArrayList<String> videoThumbUrls = new ArrayList<String>();
	
	
	
}
