/*
 * Binds one row per video from the static lists in VideoFeatureDetails into the video_view layout,
 * showing name, duration and thumbnail, with the progress bar hidden. The constructor reads e-mail
 * settings and login values from a named preference file and joins three of those values into a
 * device id string. In each row the forward button opens EmailActivity with the video's web URL.
 * The play image opens an embedded video in FullscreenWebViewActivity or passes the local video
 * path straight to VideoActivity. Every tap sets TouchbaseConstants.killApp to false before it
 * starts the activity.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.VideoFeatureDetails;
import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullscreenWebViewActivity;
import com.cysanex.views.VideoActivity;

import java.util.HashMap;

/**
 * Adapter that lists the videos of the video feature
 * 
 * 
 */
public class VideosAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	String deviceId = null;
	EditText messageBody;
	SharedPreferences touchbasePreference;
	/**
	 * The CC, subject and body are read once at construction, so later changes to these
	 * preferences are not seen by this adapter.
	 */
	String strCC;
	String strSubject;
	String strBody;

	/**
	 * VideosAdapter constructor; reads the e-mail settings and builds the device id from the preferences
	 * 
	 * @param activity
	 */
	public VideosAdapter(Activity activity) {
		this.context = activity;
		inflater = LayoutInflater.from(context);
		// The preference file name must match the one the e-mail and login values were written
		// to, or every read below returns "".
		touchbasePreference = context.getSharedPreferences(
				"touchbasewhitelabelpreference", Context.MODE_PRIVATE);
		strCC = touchbasePreference.getString("emailcc", "");
		strSubject = touchbasePreference.getString("emailsubject", "");
		strBody = touchbasePreference.getString("emailbody", "");
		String androidId = touchbasePreference.getString("androidId", "");
		String emailId = touchbasePreference.getString("emailId", "");
		String code = touchbasePreference.getString("code", "");
		// For emailId a, code b and androidId c, the id is "a_b_Android_c".
		deviceId = emailId + "_" + code + "_Android_" + androidId;
	}

	@Override
	public int getCount() {
		// The row count comes from videoNames only; every other list indexed by position below
		// must be at least this long.
		return VideoFeatureDetails.videoNames.size();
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
		View vi = convertView;
		// Set view holder
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Replaces the inflater from the constructor with the activity's own each time a new
			// row is inflated.
			inflater = context.getLayoutInflater();
			vi = inflater.inflate(R.layout.video_view, null);

			holder.videoThumbImage = (ImageView) vi
					.findViewById(R.id.videoThumbImage);
			holder.txtVideoName = (TextView) vi.findViewById(R.id.txtVideoName);
			holder.txtVideoDuration = (TextView) vi
					.findViewById(R.id.txtVideoDuration);
			holder.btnForward = (Button) vi.findViewById(R.id.btnForward);
			holder.videoPlayButton = (ImageView) vi
					.findViewById(R.id.playVideoImage);

			holder.progressBar = (ProgressBar) vi
					.findViewById(R.id.videoProgressBar);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Listeners are set again on every bind and replace those left on a recycled row, because
		// each one captures its own position.
		holder.btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra is the web URL with a leading newline, so for a URL u it is "\n" + u.
				String httpVideoUrl = "\n";
				httpVideoUrl = httpVideoUrl.concat(VideoFeatureDetails.httpVideoUrls
						.get(position));
				TouchbaseConstants.killApp = false;
				Intent sendEmailIntent = new Intent(context,
						EmailActivity.class);
				sendEmailIntent
						.putExtra("httpVideoUrls", httpVideoUrl);
				context.startActivity(sendEmailIntent);
			}
		});

		// Display Video Thumb Image
		Bitmap bitmap;
		// Only the exact string "embeded" gets the placeholder drawable. Other types decode the
		// thumbUrls path, and an unreadable file yields a null bitmap and an empty image.
		if (VideoFeatureDetails.videoType.get(position).equals("embeded")) {

			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.blanklead);
			holder.videoThumbImage.setImageBitmap(bitmap);
		} else {
			bitmap = BitmapFactory.decodeFile(VideoFeatureDetails.thumbUrls
					.get(position));
			holder.videoThumbImage.setImageBitmap(bitmap);
		}

		// Tag the thumb with the web URL of the video
		HashMap<String, String> videoPathAndThumb = new HashMap<String, String>();
		videoPathAndThumb.put("httpVideoUrls",
				VideoFeatureDetails.httpVideoUrls.get(position));
		holder.videoThumbImage.setTag(videoPathAndThumb);

		// Record video name in text
		holder.txtVideoName.setText(VideoFeatureDetails.videoTitles
				.get(position));

		// On Click play the activity for corresponding video
		holder.videoPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An embedded video opens its web URL in the full-screen web view. Any other type
				// passes the videoUrls path as it stands, with no existence check or download step
				// here.
				if (VideoFeatureDetails.videoType.get(position).equals(
						"embeded")) {
					TouchbaseConstants.killApp = false;
					Intent fullScreenWebViewIntent = new Intent(context,
							FullscreenWebViewActivity.class);
					String url = VideoFeatureDetails.httpVideoUrls
							.get(position);
					fullScreenWebViewIntent.putExtra("embededVideoUrl", url);
					context.startActivity(fullScreenWebViewIntent);
				} else {

					TouchbaseConstants.killApp = false;
					String videoUrl = VideoFeatureDetails.videoUrls
							.get(position);

					Intent mainIntent = new Intent(context, VideoActivity.class);
					mainIntent.putExtra("videoloop",
							VideoFeatureDetails.videoLoopStatus.get(position));
					mainIntent.putExtra("videoUrl", videoUrl);
					context.startActivity(mainIntent);

				}

			}
		});
		holder.txtVideoDuration.setText(VideoFeatureDetails.videoDurations
				.get(position));
		// The progress bar is hidden on every bind, so a recycled row never shows it.
		holder.progressBar.setVisibility(View.GONE);
		return vi;
	}

	/* ViewHolder class */
	public static class ViewHolder {

		/**
		 * These fields are filled once when a row is inflated and are then kept as that row's tag.
		 */
		protected ImageView videoThumbImage;
		protected LinearLayout panelImgContainer;
		protected TextView txtVideoName;
		protected TextView txtVideoDuration;
		protected ImageView videoPlayButton;
		protected ProgressBar progressBar;
		protected Button btnForward;
	}
}
