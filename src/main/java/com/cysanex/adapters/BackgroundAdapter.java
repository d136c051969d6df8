/*
 * Feeds a ViewPager with one page per image of the first album in the static
 * BackgroundFeatureDetails.backgroundFeatureDetails array. instantiateItem inflates a page,
 * records the album's name and id in static fields, builds the image path and decodes it into the
 * page's ImageView. The page view itself is the key object that destroyItem and isViewFromObject
 * use.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanex.R;
import com.cysanex.featuredetails.BackgroundFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import org.json.JSONArray;
import org.json.JSONException;

public class BackgroundAdapter extends PagerAdapter {

	Activity activity;
	static Bitmap bitmap;
	LayoutInflater inflater;
	String companyId;
	String filePath = null;

	public BackgroundAdapter(Activity activity,String companyId) {
		super();
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();
		this.companyId = companyId;
	}

	@Override
	public int getCount() {
		int counter = 0;
		try{
			// Only element 0 is read; any JSON error, such as a missing key, gives a count of 0
			// and an empty pager.
			JSONArray jsonArray = BackgroundFeatureDetails.backgroundFeatureDetails.getJSONObject(0).getJSONArray("album_details");
			counter = jsonArray.length();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return counter;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, so removing it undoes the
		// addView there.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String folderPath = GetTouchbaseFolderPath.getFolderPath(activity);
		View backgroundImageLayout = inflater.inflate(R.layout.layout_myfragment, container,false);
		assert backgroundImageLayout != null;

		try {
			// These static fields are written on every page before the path is built, since
			// backgroundAlbumId is one of its parts.
			BackgroundFeatureDetails.backgroundAlbumName = BackgroundFeatureDetails.backgroundFeatureDetails.getJSONObject(0).getString("album_name");
			BackgroundFeatureDetails.backgroundAlbumId = BackgroundFeatureDetails.backgroundFeatureDetails.getJSONObject(0).getString("album_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ImageView imageView = (ImageView) backgroundImageLayout.findViewById(R.id.imageView1);

		try{
			String strImageName = BackgroundFeatureDetails.backgroundFeatureDetails.getJSONObject(0).getJSONArray("album_details").getJSONObject(position).getString("name");
			// For example, folder "/f", companyId "5", feature id "2", album id "9" and name
			// "a.jpg" give "/f/5/2/9/a.jpg".
			filePath = folderPath+"/"+companyId+"/"+BackgroundFeatureDetails.backgroundFeatureId+"/"+BackgroundFeatureDetails.backgroundAlbumId+"/"+strImageName;
		}catch (Exception e) {
			filePath = null;
		}

		// Retry decoding with a larger sample size while memory runs out
		boolean flag = false;
		int attempt = 1;
		Bitmap imageBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		while(flag == false){
			// The divisor grows by one per OutOfMemoryError: the first attempt decodes at full
			// size, the second asks for half of each dimension, the third for a third.
			options.inSampleSize = attempt++;
			try {
				imageBitmap = BitmapFactory.decodeFile(filePath, options);
				flag = true;
			} 
			catch (OutOfMemoryError e) {
				Log.d("background","Image Exception ");
			}
			if(flag){

				imageView.setImageBitmap(imageBitmap);
				break;
			}
		}	
		container.addView(backgroundImageLayout);
		return backgroundImageLayout;
	}
}
