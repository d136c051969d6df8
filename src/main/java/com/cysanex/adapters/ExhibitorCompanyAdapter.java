/*
 * Reuses the tile grid of DelegatesComapanyAdapter for exhibitors by overriding where the company
 * list comes from and setting two labels.
 */
package com.cysanex.adapters;

import android.app.Activity;

import com.cysanex.featuredetails.CompanyFeatureDetails;

import org.json.JSONArray;

/**
 * The exhibitor grid. Tiles, favourite star and tap are those of DelegatesComapanyAdapter; only the
 * company list, the company type "Exhibitors" (the logo folder) and the "exhibitorslist" key of the
 * update status differ.
 */
public class ExhibitorCompanyAdapter extends DelegatesComapanyAdapter {

	public ExhibitorCompanyAdapter(Activity act) {
		super(act);
		// These are assigned after super(act) returns, as Java runs a subclass constructor's body
		// only after its superclass constructor.
		strCompanyType = "Exhibitors";
		strUpdateListKey = "exhibitorslist";
	}

	@Override
	JSONArray getCompanyJsonArray() {
		return CompanyFeatureDetails.exhibitorCompanyJsonArray;
	}
}
