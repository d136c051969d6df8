/*
 * Shows each album in GalleryFeatureDetails.galleryDetails as a row with its album_name and a
 * cover picture. The cover path is built by the same folder rule and pictureOf as
 * FeatureNavigationSlideShowsAdapter. A tap opens FeatureNavigationSlideShowAcivity with the
 * company type and id, the album id and name, and the row position. Rows are recycled through a
 * ViewHolder.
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
import com.cysanex.FeatureNavigationSlideShowAcivity;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import org.json.JSONArray;

/**
 * Lists the albums of the gallery feature from GalleryFeatureDetails.galleryDetails, each with its
 * name and the first file of the album as cover. A tap opens the album's slideshow grid.
 */
public class GalleryFeatureFragmentAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater layoutInflater;
	String strCompanyType, strCompanyId;

	public GalleryFeatureFragmentAdapter(Activity activity, String strCompType, String strCompanyId) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.strCompanyType = strCompType;
		this.strCompanyId = strCompanyId;
	}

	@Override
	public int getCount() {
		return GalleryFeatureDetails.galleryDetails.length();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_gallery_album, null);
			viewHolder.albumCoverImage = (ImageView) convertView.findViewById(R.id.galleryAlbumCoverImage);
			viewHolder.txtAlbumName = (TextView) convertView.findViewById(R.id.galleryAlbumName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cover is cleared first, so a recycled row never shows the previous album's cover
		// while this one loads or when this album has none.
		viewHolder.albumCoverImage.setImageBitmap(null);

		try {
			// A JSONException here leaves the row's old name and old listener in place, because
			// the catch skips the rest of the binding.
			final String strAlbumId = GalleryFeatureDetails.galleryDetails.getJSONObject(position).getString("album_id");
			final String strAlbumName = GalleryFeatureDetails.galleryDetails.getJSONObject(position).getString("album_name");
			viewHolder.txtAlbumName.setText(strAlbumName);

			// The listener is attached before the cover lookup, so an album whose cover lookup
			// throws can still be opened.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TouchbaseConstants.killApp = false;
					Intent slideShowIntent = new Intent(activity, FeatureNavigationSlideShowAcivity.class);
					slideShowIntent.putExtra("companytype", strCompanyType);
					slideShowIntent.putExtra("companyid", strCompanyId);
					slideShowIntent.putExtra("albumid", strAlbumId);
					slideShowIntent.putExtra("albumname", strAlbumName);
					// This is the only extra passed as an int; the others are Strings.
					slideShowIntent.putExtra("albumposition", position);
					activity.startActivity(slideShowIntent);
				}
			});

			// Cover: the album's first file where the sync stored it, the thumb for a video.
			// An album whose album_details is "" has no cover.
			JSONArray albumDetails = GalleryFeatureDetails.galleryDetails.getJSONObject(position).getJSONArray("album_details");
			// This repeats getAlbumFolder of FeatureNavigationSlideShowsAdapter, so both must
			// change together or the covers will point at the wrong folder.
			String albumFolder = GetTouchbaseFolderPath.getFolderPath(activity) + "/" + strCompanyType + "/" + strCompanyId + "/"
					+ GalleryFeatureDetails.galleryFeatureId + "/" + strAlbumId;
			// getJSONObject(0) throws on an empty array as well, so an album with no files ends up
			// with a cleared cover.
			String coverToDisplay = FeatureNavigationSlideShowsAdapter.pictureOf(albumFolder, albumDetails.getJSONObject(0));
			Picasso.with(activity).load("file://" + coverToDisplay).placeholder(R.drawable.ic_stub).into(viewHolder.albumCoverImage);
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView albumCoverImage;
		TextView txtAlbumName;
	}
}
