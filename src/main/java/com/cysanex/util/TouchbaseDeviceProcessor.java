/*
 * Supplies device identification strings: a device id read from the "Touchbase" preferences, a
 * per-install UUID that id creates once, persists and caches in a static field, a four-character
 * suffix of that UUID, and a readable device name built from the Build manufacturer and model.
 */
package com.cysanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class TouchbaseDeviceProcessor
{
	public static String getDeviceId(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("Touchbase",
				Context.MODE_PRIVATE);
		return preferences.getString("Deviceid", "");

	}

	public static String getAndroidId(Context context)
	{
		// id returns a UUID string of 36 characters, so taking its last four is in range; a value
		// ending in "3f9a" gives "3f9a".
		String androidId = id(context);
		androidId = androidId.substring(androidId.length() - 4,
				androidId.length());
		return androidId;
	}

	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// Maker "acme" with model "acme X1" gives "Acme X1" without repeating the maker, while
		// model "Z5" gives "Acme Z5".
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		} else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String capitalize(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}

		char first = s.charAt(0);

		if (Character.isUpperCase(first))
		{
			return s;
		} else
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private static String uniqueID = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	/**
	 * Synchronized so that concurrent first calls read or create the same value. Later calls
	 * return the cached field without touching preferences, and commit writes a new UUID
	 * synchronously.
	 */
	public synchronized static String id(Context context)
	{
		if (uniqueID == null)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null)
			{
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();

			}
		}
		return uniqueID;
	}

}
