/*
 * A ViewPager adapter that builds one ImageView per path when the pager asks for it and removes it
 * when the pager drops it. A video path is swapped for its thumb, which is found by matching the
 * file name against the names in galleryAlbumSlideShows. The image is decoded in full on the
 * calling thread.
 */
package com.cysanex.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanex.featuredetails.GalleryFeatureDetails;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page per file of the full-screen gallery. A video page (a name with .mp4, .mov or .m4v, the
 * test FullScreenImageView uses) shows the video's thumb: the thumb_name of that video in
 * GalleryFeatureDetails.galleryAlbumSlideShows, in the VideoThumbs folder beside its Videos folder.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	FragmentActivity activity;
	ArrayList<String> imagePaths;

	public FullScreenImageAdapter(FragmentActivity activity, ArrayList<String> imagePaths) {
		super();
		this.activity = activity;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so a plain equality check is
		// enough.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		String filePath = imagePaths.get(position);
		File file = new File(filePath);
		String strFileName = file.getName();
		// Only the file name is tested, so a folder name that contains ".mp4" does not make a path
		// count as a video.
		if (FeatureNavigationSlideShowsAdapter.isVideo(strFileName)) {
			try {
				for (int i = 0; i < GalleryFeatureDetails.galleryAlbumSlideShows.length(); i++) {
					JSONObject slideShow = GalleryFeatureDetails.galleryAlbumSlideShows.getJSONObject(i);
					if (slideShow.getString("name").equals(strFileName)) {
						// For example, "/a/A3/Videos/clip.mp4" has the parent "/a/A3/Videos",
						// whose parent is "/a/A3", so the thumb is "/a/A3/VideoThumbs/clip.jpg".
						// When no name matches, the video path itself is decoded.
						filePath = file.getParentFile().getParent() + "/VideoThumbs/" + slideShow.getString("thumb_name");
						break;
					}
				}
			} catch (Exception e) {
			}
		}

		// decodeFile returns null for a missing file, which leaves the page empty
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		imageView.setImageBitmap(bitmap);

		// The page must be in the container before it is returned, or the pager has nothing to
		// show.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This removes the same view instantiateItem added, since the object passed in is that
		// view.
		container.removeView((View) object);
	}
}
