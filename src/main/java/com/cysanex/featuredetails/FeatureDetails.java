package com.cysanex.featuredetails;

import java.util.ArrayList;

/**
 * Static lists of feature fields, shared by the whole process. All are created empty when the
 * class loads, so they can be appended to without a null check.
 */
public class FeatureDetails {

	/**
	 * ArrayList to hold the feature ids.
	 */
	public static ArrayList<String> featureIds = new ArrayList<String>();
	
	/** 
	 * ArrayList to hold the feature names.
	 */
	public static ArrayList<String> featureName = new ArrayList<String>();
	
	/**
	 * ArrayList to hold feature icon url.
	 */
	public static ArrayList<String> featureIconUrl = new ArrayList<String>();
	
	/**
	 * ArrayList to hold feature display names.
	 */
	public static ArrayList<String> featureDisplayName = new ArrayList<String>();
	
	/**
	 * ArrayList to hold feature icon names.
	 */
	public static ArrayList<String> featureIconName = new ArrayList<String>();
	
	/**
	 * ArrayList to hold feature sync availability.
	 */
	public static ArrayList<String> featureSyncAvailable = new ArrayList<String>();
	
}
