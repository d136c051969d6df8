/*
 * Fills a list with one row per video held in the parallel static lists of VideoFeatureDetails,
 * showing title, duration and a thumbnail, and turns taps into launches of other activities.
 * getCount sizes the list from videoNames, so every other list read by position must hold at least
 * as many entries. Tapping the forward button opens EmailActivity with the video's web URL.
 * Tapping the row opens an embedded video in a full-screen web view, plays a local file that
 * exists, or otherwise starts DownloadContentActivity with what it needs to fetch the file. Each
 * launch first sets TouchbaseConstants.killApp to false.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.DownloadContentActivity;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.VideoFeatureDetails;
import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullscreenWebViewActivity;
import com.cysanex.views.VideoActivity;

import java.io.File;

public class VideoFeatureFragmentAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater layoutInflater;
	/**
	 * Taken from the static TouchbaseConstants.touchbasePreference at construction, so it holds
	 * whatever that field holds at that moment.
	 */
	SharedPreferences appSharedPreference;
	/**
	 * Company type and id are used only as extras for DownloadContentActivity when a tapped video
	 * is not yet on disk.
	 */
	String strCompanyType,strCompanyId;
	public VideoFeatureFragmentAdapter(Activity activity,String strCompType, String strCompanyId) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.strCompanyType = strCompType;
		this.strCompanyId = strCompanyId;
		appSharedPreference = TouchbaseConstants.touchbasePreference;
	}

	@Override
	public int getCount() {
		// The row count comes from videoNames alone; titles, durations, types, URLs and loop flags
		// are read with the same position, so they must stay the same length or longer.
		return VideoFeatureDetails.videoNames.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is provided; rows are bound straight from the static lists
		// by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a ViewHolder tag. A recycled row
		// reuses the cached views, so the text, image and listeners below are rebound on every
		// call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.featurefragment_videolistviewlayout, null);
			viewHolder.txtVideoTitle = (TextView) convertView.findViewById(R.id.txtVideoFragmentTitle);
			viewHolder.videoThumbImage = (ImageView) convertView.findViewById(R.id.videoFragmentThumbImage);
			viewHolder.txtVideoDuration = (TextView) convertView.findViewById(R.id.txtVideoFragmentDuration);
			viewHolder.btnPlayVideo = (ImageView) convertView.findViewById(R.id.videoFragmentPlayButton);
			viewHolder.btnForwardVideo = (Button) convertView.findViewById(R.id.btnVideoFragmentForward);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtVideoTitle.setText(VideoFeatureDetails.videoTitles.get(position));
		viewHolder.txtVideoDuration.setText(VideoFeatureDetails.videoDurations.get(position));

		// Display Video Thumb Image
		Bitmap bitmap;
		// Only the exact string "embeded" selects the placeholder drawable. Any other type decodes
		// the path from thumbUrls, and if decodeFile cannot read it, it returns null and the image
		// view is left empty.
		if (VideoFeatureDetails.videoType.get(position).equals("embeded")) {

			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blanklead);
			viewHolder.videoThumbImage.setImageBitmap(bitmap);
		} else {
			bitmap = BitmapFactory.decodeFile(VideoFeatureDetails.thumbUrls.get(position));
			viewHolder.videoThumbImage.setImageBitmap(bitmap);
		}
		viewHolder.btnForwardVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extra is the web URL with a leading newline, so for a URL u it is "\n" + u.
				String httpVideoUrl = "\n";
				httpVideoUrl = httpVideoUrl.concat(VideoFeatureDetails.httpVideoUrls.get(position));
				TouchbaseConstants.killApp = false;
				Intent forwardIntent = new Intent(activity, EmailActivity.class);
				forwardIntent.putExtra("httpVideoUrls", httpVideoUrl);
				activity.startActivity(forwardIntent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (VideoFeatureDetails.videoType.get(position).equals("embeded")) {
					TouchbaseConstants.killApp = false;
					Intent fullScreenWebViewIntent = new Intent(activity, FullscreenWebViewActivity.class);
					String url = VideoFeatureDetails.httpVideoUrls.get(position);
					fullScreenWebViewIntent.putExtra("embededVideoUrl", url);
					activity.startActivity(fullScreenWebViewIntent);
				} else {
					TouchbaseConstants.killApp = false;
					String videoUrl = VideoFeatureDetails.videoUrls.get(position);

					// A video plays only when its local path exists on disk. Otherwise the
					// download screen gets the web URL, file name, the videoThumbUrls entry (a
					// different list from the thumbUrls used for display), company and feature ids
					// and the loop flag.
					File file = new File(videoUrl);
					if (file.exists()) {
						Intent mainIntent = new Intent(activity, VideoActivity.class);
						mainIntent.putExtra("videoloop", VideoFeatureDetails.videoLoopStatus.get(position));
						mainIntent.putExtra("videoUrl", videoUrl);
						activity.startActivity(mainIntent);
					} else {
						Intent downloadIntent = new Intent(activity, DownloadContentActivity.class);
						downloadIntent.putExtra("filetodownload", VideoFeatureDetails.httpVideoUrls.get(position));
						downloadIntent.putExtra("filename", VideoFeatureDetails.videoNames.get(position));
						downloadIntent.putExtra("thumbfile", VideoFeatureDetails.videoThumbUrls.get(position));
						downloadIntent.putExtra("companytype", strCompanyType);
						downloadIntent.putExtra("companyid", strCompanyId);
						downloadIntent.putExtra("albumdid", VideoFeatureDetails.videoFeatureAlbumId);
						downloadIntent.putExtra("featureid", VideoFeatureDetails.videoFeatureId);
						downloadIntent.putExtra("videoloop", VideoFeatureDetails.videoLoopStatus.get(position));
						activity.startActivity(downloadIntent);
					}

				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView txtVideoTitle;
		ImageView videoThumbImage;
		TextView txtVideoDuration;
		ImageView btnPlayVideo;
		Button btnForwardVideo;

	}

}
