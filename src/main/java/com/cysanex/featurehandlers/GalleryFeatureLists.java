/*
 * Shares one static map from gallery video file name to web URL.
 */
package com.cysanex.featurehandlers;

import java.util.HashMap;

public class GalleryFeatureLists {
	public static HashMap<String,String> galleryVideoUrls=new HashMap<String, String>();
}
