package com.cysanex.featurehandlers;

import java.util.HashMap;

public class SearchHandler {
	/**
	 * Album name to a JSONArray of {title, path} entries. A later album with the same name
	 * replaces the earlier one.
	 */
	public static HashMap<String,Object> searchGalleryDetails = new HashMap<String,Object>();// Map containing details of search gallery.
}
