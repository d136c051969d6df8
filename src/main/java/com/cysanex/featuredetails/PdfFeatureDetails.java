package com.cysanex.featuredetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static holder for the pdf feature and its album. The names, urls and titles lists and
 * pdfMailDetails start empty; the mail lists stay null until assigned.
 */
public class PdfFeatureDetails {

	/**
	 * Names of the pdf's.
	 */
	public static ArrayList<String> pdfNames = new ArrayList<String>();
	
	/**
	 * Http urls of the pdf's.
	 */
	public static ArrayList<String> pdfHttpPdfUrls = new ArrayList<String>();
	
	/**
	 * urls of the pdf's.
	 */
	public static ArrayList<String> pdfUrls = new ArrayList<String>();
	
	/**
	 * titles of all pdf's inside a particular pdf album.
	 */
	public static ArrayList<String> pdfTitles = new ArrayList<String>();
	
	/**
	 * Arraylist holding "To" email address to send pdf documents.  
	 */
	public static ArrayList<String> pdfMailTo;
	
	/**
	 * Arraylist holding "CC" email address to send pdf documents.  
	 */
	public static ArrayList<String> pdfMailCC;
	
	/**
	 * Arraylist holding "BCC" email address to send pdf documents.  
	 */
	public static ArrayList<String> pdfMailBcc;
	
	/**
	 * Arraylist holding "Subject" in email to send pdf documents.  
	 */
	public static ArrayList<String> pdfMailSubject;
	
	/**
	 * Arraylist holding "Mail Body" in email to send pdf documents.
	 */
	public static ArrayList<String> pdfMailBody;
	
	/**
	 * Name of the pdf album.
	 */
	public static String pdfAlbumName = null;
	
	/**
	 * Id of the pdf album.
	 */
	public static String pdfAlbumId = null;
	
	/**
	 * Id of pdf feature.
	 */
	public static String pdfFeatureId = null;
	
	/**
	 * Type of pdf feature.
	 */
	public static String pdfFeatureType = null;
	
	/**
	 * Icon url of pdf feature.
	 */
	public static String pdfFeatureIconUrl = null;
	
	/**
	 * Display name of pdf feature.
	 */
	public static String pdfFeatureDisplayName = null;
	
	/**
	 * Icon name of pdf feature.
	 */
	public static String pdfFeatureIconName = null;
	
	/**
	 * Sync availability of pdf feature.
	 */
	public static String pdfFeatureSyncAvailable = null;
	
	/**
	 * Starts empty rather than null, so a lookup for a missing key returns null instead of
	 * throwing.
	 */
	public static HashMap<String, Object> pdfMailDetails = new HashMap<String, Object>();
}
