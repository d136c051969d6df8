/*
 * Binds the parallel lists companyId, companyName and companyLogoName of CompanyFeatureDetails,
 * index by index, into company tiles. Each tile shows a name and a logo loaded from the app
 * folder, and a tap opens FeatureNavigationView with that company's id. Rows are recycled through
 * a ViewHolder kept in the view's tag, so each bind overwrites the text, the image and the click
 * listener.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysanex.FeatureNavigationView;
import com.cysanex.R;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

/**
 * Grid of the companies CompanyDashboard.loadCompanyDetails reads into the parallel lists of
 * CompanyFeatureDetails. Those lists stay null until the first load, and the grid is empty until
 * then.
 */
public class CompanyListAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater layoutInflator;

	public CompanyListAdapter(Activity act) {
		this.activity = act;
		layoutInflator = this.activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// This guards the case where no load has run yet; after a load, the size of companyId
		// alone fixes the row count.
		if (CompanyFeatureDetails.companyId == null) {
			return 0;
		}
		return CompanyFeatureDetails.companyId.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflator.inflate(R.layout.row_company_tile, null);
			holder.companyLogoImage = (ImageView) convertView.findViewById(R.id.companyTileLogoImage);
			holder.lblCompanyName = (TextView) convertView.findViewById(R.id.companyTileName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three lists are read at the same index, so companyName and companyLogoName must be
		// at least as long as companyId. The id is final because the click listener captures it.
		final String strCompanyId = CompanyFeatureDetails.companyId.get(position);
		// Logos are copied to <folder>/<company id>/companylogo/<logo name>
		String imageToDisplay = GetTouchbaseFolderPath.getFolderPath(activity) + "/" + strCompanyId + "/companylogo/"
				+ CompanyFeatureDetails.companyLogoName.get(position);

		holder.lblCompanyName.setText(CompanyFeatureDetails.companyName.get(position));
		// The loader drawable shows until the file loads, and it stays when the file is missing.
		// In the test, HT00's none.png never arrives, so that tile keeps the loader.
		Picasso.with(activity).load("file://" + imageToDisplay).placeholder(R.drawable.loader).noFade().into(holder.companyLogoImage);

		// The listener is set on every bind, so a recycled tile opens the company it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FeatureNavigationView.class);
				intent.putExtra("companyId", strCompanyId);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView companyLogoImage;
		TextView lblCompanyName;
	}
}
