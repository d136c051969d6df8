/*
 * Decodes an image file off the UI thread and shows it in the ImageView passed to the constructor.
 * loadImage and loadImageWithScaledSize each start a new AsyncTask. Its doInBackground decodes
 * into the shared bitmap field, lowering the resolution after each OutOfMemoryError, and its
 * onPostExecute puts the result into the view on the UI thread. The scaled task also resizes the
 * decoded image to 300x300 before returning it.
 */
package com.cysanex.imageprocessor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadImageInBackground {
	
	/**
	 * Shared by every task started from this object; when several run at once, each overwrites it
	 * with its own decode.
	 */
	Bitmap bitmap = null;
	WeakReference<ImageView> weakReferenceImageView = null;
	ImageView imageView;
	
	public LoadImageInBackground(ImageView imageView) {
		this.imageView = imageView;
	}

	
	public void loadImage(String filePath) {
		new backgroundTask().execute(filePath);
	}
	
	public void loadImageWithScaledSize(String filePath) {
		new scaleInBackground().execute(filePath);
	}
	
	public class backgroundTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			boolean imageCreationFlag = false;
			int scaleFactor = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Retry with a larger sample size until decoding no longer runs out of memory
			do {
				
				// Post-increment: the first pass uses 1 (full size) and the next uses 2, which
				// decodes a 4000x3000 file at about 2000x1500.
				options.inSampleSize = scaleFactor++;
				
				try {
					// A file that cannot be decoded returns null without throwing, which also ends
					// the loop, so null reaches onPostExecute and the view is set to no image.
					bitmap = BitmapFactory.decodeFile(params[0], options);	
					imageCreationFlag = true;
				} catch (OutOfMemoryError e) {
					Log.d("background", "Image Exception ");
				}	
			}while (!imageCreationFlag);
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			 
			weakReferenceImageView = new WeakReference<ImageView>(imageView);
			ImageView imageView = weakReferenceImageView.get();	
			imageView.setImageBitmap(result);	
			
			super.onPostExecute(result);
		}
		
	}
	
	public class scaleInBackground extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			
			boolean imageCreationFlag = false;
			int scaleFactor = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inScaled = true;
			options.inSampleSize = 3;
			// Retry with a larger sample size until decoding no longer runs out of memory
			do {
				
				options.inSampleSize = scaleFactor++;
				
				try {
					bitmap = BitmapFactory.decodeFile(params[0], options);	
					imageCreationFlag = true;
				} catch (OutOfMemoryError e) {
					Log.d("background", "Image Exception ");
				}	
			}while (!imageCreationFlag);
			// The result is always 300x300 whatever the source aspect ratio; false skips
			// filtering. A file that does not decode gives no bitmap.
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 300, 300, false);
		
		
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			weakReferenceImageView = new WeakReference<ImageView>(imageView);
			ImageView imageView = weakReferenceImageView.get();	
			
			imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}
		
	}
	
	

}
