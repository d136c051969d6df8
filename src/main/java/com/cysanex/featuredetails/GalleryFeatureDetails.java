/*
 * Static holder for the Images feature. It has no methods: fragment loaders assign its fields and
 * others read them. Every field starts null and stays null until assigned.
 */
package com.cysanex.featuredetails;

import java.util.ArrayList;

import org.json.JSONArray;

public class GalleryFeatureDetails {

	public static String galleryFeatureAlbumId = null;
	
	public static String galleryFeatureAlbumName = null;
	
	public static String galleryFeatureId = null;
	
	public static String galleryFeatureType = null;
	
	public static String galleryFeatureDispName = null;
	
	public static String galleryFeatureIconUrl = null;

	public static String galleryFeatureIconName = null;
	
	/**
	 * GalleryFeatureFragmentActivity resets this to null before loading and treats null afterwards
	 * as no gallery.
	 */
	public static JSONArray galleryDetails = null;
	
	public static JSONArray galleryAlbumSlideShows = null;
	
	public static ArrayList<String> imageToDisplayFullScreen = null;
	
	public static ArrayList<String> imageToDisplayTitile = null;
	
	
}
