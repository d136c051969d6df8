/*
 * Turns each JSON object in CompanyFeatureDetails.favoriteCompanyLists into a tile, reading
 * CompanyId, CompanyType, CompanyName and CompanyLogo from it. A tap opens
 * FeatureNavigationDashboard with that company's id, name and type and closes this screen.
 * Recycled rows reuse their inflated views through a ViewHolder.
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
import com.cysanex.FeatureNavigationDashboard;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;

/**
 * Grid of the favourite companies in CompanyFeatureDetails.favoriteCompanyLists, which
 * DBHandler.getRecordsFromFavoritesCompanyTable fills before this adapter is made. CompanyLogo
 * holds the full path of the logo file.
 */
public class FavoriteCompaniesAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater layoutInflator;

	public FavoriteCompaniesAdapter(Activity act) {
		this.activity = act;
		layoutInflator = this.activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// There is no null check, so favoriteCompanyLists must be filled before the grid first
		// asks for its count.
		return CompanyFeatureDetails.favoriteCompanyLists.length();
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

		// getString throws JSONException when an index or key is missing. Any failure here ends
		// the binding at that point, and the view is returned as it stands.
		try {
			// The id, type and name are final because the click listener captures them.
			final String strCompanyId = CompanyFeatureDetails.favoriteCompanyLists.getJSONObject(position).getString("CompanyId");
			final String strCompanyType = CompanyFeatureDetails.favoriteCompanyLists.getJSONObject(position).getString("CompanyType");
			final String strCompanyName = CompanyFeatureDetails.favoriteCompanyLists.getJSONObject(position).getString("CompanyName");
			String strCompanyLogo = CompanyFeatureDetails.favoriteCompanyLists.getJSONObject(position).getString("CompanyLogo");

			holder.lblCompanyName.setText(strCompanyName);
			Picasso.with(activity).load("file://" + strCompanyLogo).placeholder(R.drawable.loader).noFade().into(holder.companyLogoImage);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dashboard's back reopens the favourites screen while this flag is set,
					// so this one is finished.
					TouchbaseConstants.isFromFavorite = true;
					// The dashboard gets the name and type as well as the id, the same three
					// extras TouchbaseShowAlertDialog passes.
					Intent intent = new Intent(activity, FeatureNavigationDashboard.class);
					intent.putExtra("companyId", strCompanyId);
					intent.putExtra("companyName", strCompanyName);
					intent.putExtra("companyType", strCompanyType);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView companyLogoImage;
		TextView lblCompanyName;
	}
}
