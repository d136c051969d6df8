/*
 * Builds and shows an AlertDialog whose buttons depend on the type string. The "update" type opens
 * a company screen with the stored company id, name and type, and "exitapplication" finishes the
 * calling activity. The dialog is built afresh on each showDialog call.
 */
package com.cysanex.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cysanex.FeatureNavigationDashboard;
import com.cysanex.UpdateCompanyActivityView;

/**
 * Alert shown over an activity. The type decides the buttons:
 * "exitapplication" asks Yes/No and Yes finishes the activity,
 * "update" asks Yes/No and opens the company through UpdateCompanyActivityView (Yes) or as it is
 * in FeatureNavigationDashboard (No), "pdfalert" only shows the message with OK.
 */
public class TouchbaseShowAlertDialog {

	Activity activity;
	String strTitle, strMessage, strType;
	String strCompanyId, strCompanyType, strCompanyName;

	/**
	 * With this constructor the company fields stay null, so an "update" dialog made this way
	 * passes null extras.
	 */
	public TouchbaseShowAlertDialog(Activity activity, String title, String message, String type) {
		this.activity = activity;
		strTitle = title;
		strMessage = message;
		strType = type;
	}

	/**
	 * The company values are used by the "update" type only.
	 */
	public TouchbaseShowAlertDialog(Activity activity, String title, String message, String type,
			String companyId, String companyType, String companyName) {
		this(activity, title, message, type);
		strCompanyId = companyId;
		strCompanyType = companyType;
		strCompanyName = companyName;
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		
		// The type must not be null. Any type other than the three gives a dialog with a title, a
		// message and no buttons.
		if (strType.equals("exitapplication")) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			// A null listener only dismisses the dialog.
			builder.setNegativeButton("No", null);
		} else if (strType.equals("update")) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openCompany(UpdateCompanyActivityView.class);
				}
			});
			// Both buttons open a company; only the target screen differs.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openCompany(FeatureNavigationDashboard.class);
				}
			});
		} else if (strType.equals("pdfalert")) {
			builder.setPositiveButton("OK", null);
		}
		
		builder.show();
	}

	// Both screens read the same three extras.
	void openCompany(Class<?> screen) {
		// The calling activity is not finished, so it stays under the new screen.
		Intent intent = new Intent(activity, screen);
		intent.putExtra("companyId", strCompanyId);
		intent.putExtra("companyName", strCompanyName);
		intent.putExtra("companyType", strCompanyType);
		activity.startActivity(intent);
	}
}
