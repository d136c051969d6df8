/*
 * Keeps two static lists and one static string map about PDFs, shared app-wide, with no logic of
 * its own.
 */
package com.cysanex.featurehandlers;

import java.util.ArrayList;
import java.util.HashMap;

public class PdfListHandler {
	public static  ArrayList<Boolean> pdfToForward=new ArrayList<Boolean>();
	public static ArrayList<String> pdfListToForward = new ArrayList<String>();
	public static HashMap<String, String> pdfToForwardTitles=new HashMap<String, String>();
}
