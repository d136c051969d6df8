/*
 * Shows each file of the current album, read from GalleryFeatureDetails.galleryAlbumSlideShows, as
 * a thumbnail. A video appears as its thumb and an image as itself, through pictureOf and isVideo.
 * pictureOf and isVideo are static, so GalleryFeatureFragmentAdapter and FullScreenImageAdapter
 * use the same path and video rules. A tap rebuilds the full path and title lists for the whole
 * album, stores them in GalleryFeatureDetails and opens FullScreenImageView at the tapped index.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.featurehandlers.GalleryFeatureLists;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.views.FullScreenImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the files of one album, GalleryFeatureDetails.galleryAlbumSlideShows. The files are where
 * the sync stores them: images in <folder>/<type>/<id>/<feature>/<album>/, videos in its Videos
 * folder and their thumbs in its VideoThumbs folder. A tap shows the album full screen at that file.
 */
public class FeatureNavigationSlideShowsAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater layoutInflater;
	/**
	 * The company type, company id and album id become segments of the album folder path in
	 * getAlbumFolder.
	 */
	String strCompanyType, strCompanyId, strAlbumId;

	public FeatureNavigationSlideShowsAdapter(Activity activity, String strCompType, String strCompanyId, String strAlbumId,
			String strAlbumName, int albumPosition) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.strCompanyType = strCompType;
		this.strCompanyId = strCompanyId;
		this.strAlbumId = strAlbumId;
	}

	@Override
	public int getCount() {
		// The count follows the shared album list, so that list must hold the album opened for
		// this grid.
		return GalleryFeatureDetails.galleryAlbumSlideShows.length();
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
			convertView = layoutInflater.inflate(R.layout.row_slideshow_item, null);
			viewHolder.slideShowImage = (ImageView) convertView.findViewById(R.id.slideShowImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// A missing key or index makes pictureOf or getJSONObject throw. The catch then skips
			// the image load, and the row is returned without a picture request.
			String imageToDisplay = pictureOf(getAlbumFolder(), GalleryFeatureDetails.galleryAlbumSlideShows.getJSONObject(position));
			Picasso.with(activity).load("file://" + imageToDisplay).placeholder(R.drawable.ic_stub).into(viewHolder.slideShowImage);
		} catch (Exception e) {
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FullScreenImageView pages through these two lists and looks a video's web url up
				// in galleryVideoUrls by its file name.
				ArrayList<String> imageToDisplayFullScreen = new ArrayList<String>();
				ArrayList<String> imageToDisplayTitile = new ArrayList<String>();
				try {
					// The loop covers every file of the album, not just the tapped one, so index i
					// of both lists matches position i of this grid and imgPos points at the
					// tapped file.
					for (int i = 0; i < GalleryFeatureDetails.galleryAlbumSlideShows.length(); i++) {
						JSONObject slideShow = GalleryFeatureDetails.galleryAlbumSlideShows.getJSONObject(i);
						String strUrl = slideShow.getString("url");
						String strName = slideShow.getString("name");
						if (isVideo(strUrl)) {
							// The full-screen list gets the video file itself, under Videos, while
							// the grid shows its thumb. FullScreenImageAdapter maps the video back
							// to its thumb by file name.
							imageToDisplayFullScreen.add(getAlbumFolder() + "/Videos/" + strName);
							GalleryFeatureLists.galleryVideoUrls.put(strName, strUrl);
						} else {
							imageToDisplayFullScreen.add(getAlbumFolder() + "/" + strName);
						}
						imageToDisplayTitile.add(slideShow.getString("title"));
					}
				} catch (Exception e) {
				}
				// These static lists hand the album over to FullScreenImageView, so they are set
				// before startActivity.
				GalleryFeatureDetails.imageToDisplayFullScreen = imageToDisplayFullScreen;
				GalleryFeatureDetails.imageToDisplayTitile = imageToDisplayTitile;

				TouchbaseConstants.killApp = false;
				Intent intentFullScreen = new Intent(activity, FullScreenImageView.class);
				// The index is passed as a String, not as an int extra.
				intentFullScreen.putExtra("imgPos", position + "");
				activity.startActivity(intentFullScreen);
			}
		});
		return convertView;
	}

	/**
	 * Rebuilt on every call from the app folder and the current galleryFeatureId. For example,
	 * folder "/files", type "Exhibitors", id "EX1001", feature "F7" and album "A3" give
	 * "/files/Exhibitors/EX1001/F7/A3".
	 */
	String getAlbumFolder() {
		return GetTouchbaseFolderPath.getFolderPath(activity) + "/" + strCompanyType + "/" + strCompanyId + "/"
				+ GalleryFeatureDetails.galleryFeatureId + "/" + strAlbumId;
	}

	/**
	 * The picture that shows an album file where the sync stored it: a video's thumb in the
	 * album's VideoThumbs folder, or the image itself.
	 */
	static String pictureOf(String albumFolder, JSONObject file) throws JSONException {
		// For example, a file with url ".../clip.mp4" and thumb_name "clip.jpg" gives
		// "<album>/VideoThumbs/clip.jpg". An image named "a.jpg" gives "<album>/a.jpg".
		if (isVideo(file.getString("url"))) {
			return albumFolder + "/VideoThumbs/" + file.getString("thumb_name");
		}
		return albumFolder + "/" + file.getString("name");
	}

	// The sync's test: a url naming .mp4, .mov or .m4v is a video
	static boolean isVideo(String strUrl) {
		// The test uses contains, not endsWith, and is case-sensitive. "clip.mp4?x=1" counts as a
		// video, while "CLIP.MP4" does not.
		return strUrl.contains(".mp4") || strUrl.contains(".mov") || strUrl.contains(".m4v");
	}

	static class ViewHolder {
		ImageView slideShowImage;
	}
}
