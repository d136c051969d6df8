package com.cysanex.featuredetails;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Static lists shared by the delegates and exhibitor screens. None is created here, so each stays
 * null until it is assigned.
 */
public class CompanyFeatureDetails {

	/*
	 *    lists to manage the collection and display of companies in  delegates.	
	 */
	public static ArrayList<String> companyId;
	public static ArrayList<String> companyName;
	public static ArrayList<String> companyLogoName;
	
	public static ArrayList<String> delegatesCompanyIds;
	
	public static JSONArray delegatesCompanyJsonArray;
	
	
	/*
	 * lists to manage the collection and display of companies in exhibitor.
	 */
	public static ArrayList<String> exhibitorCompanyIds;
	
	public static JSONArray exhibitorCompanyJsonArray;
	
	
	/*
	 * lists to manage the favorite companies of a user.
	 */
	public static JSONArray favoriteCompanyLists;
	
}
