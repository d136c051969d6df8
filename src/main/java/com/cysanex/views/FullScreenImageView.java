/*
 * Shows a pager over the shared static image list, starting at the position passed in the intent,
 * and titles each page "Slide n". The page listener keeps imgPos and strImageName on the visible
 * item and logs an analytics record for each page change. Back and Close set the shared killApp
 * flag and finish. Forward sends the current item to EmailActivity: a video goes by a URL looked
 * up from its file name, and an image goes as a copy in a temp folder, named after its title.
 */
package com.cysanex.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.FullScreenImageAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.featurehandlers.GalleryFeatureLists;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FullScreenImageView extends FragmentActivity implements android.view.View.OnClickListener {
	
	/**
	 * strImageName tracks the file on screen, and sendImageFromMail uses it to choose between the
	 * video path and the image path.
	 */
	String strImageUrl = null, strImageName = null;
	 TextView txtTitle;
	 /**
	  * Index of the shown item. It comes from the extra at start and then from each page change,
	  * and onClick uses it to pick the file to send.
	  */
	 int imgPos =0;
	 Button btnClose,btnForward;
	 Intent intent;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallerylargeimage);
		
		
		intent = getIntent();
		// The position arrives as a string extra, so callers must pass it, for example "0" for the
		// first item; parseInt throws if it is missing or not a number.
		imgPos = Integer.parseInt(intent.getStringExtra("imgPos"));
		// GalleryAdapter hands its album over as extras; the other callers fill the static lists.
		if(intent.hasExtra("imageurls"))
		{
			GalleryFeatureDetails.imageToDisplayFullScreen = intent.getStringArrayListExtra("imageurls");
			GalleryFeatureDetails.imageToDisplayTitile = intent.getStringArrayListExtra("titles");
		}

		btnClose = (Button) findViewById(R.id.btnGalleryFullScreenClose);
		btnForward = (Button) findViewById(R.id.btnGalleryFullScreenForward);
		
		
		txtTitle = (TextView) findViewById(R.id.txtGalleryFullScreenTitle);
		
		btnClose.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		
		// Only the presence of isQuickstart matters, not its value. INVISIBLE hides the forward
		// button but keeps its space in the layout.
		if(intent.hasExtra("isQuickstart"))
		{
			btnForward.setVisibility(View.INVISIBLE);
		}
		
		
		ViewPager fullScreenImageView = (ViewPager) findViewById(R.id.fullScreenImagePager);         
		
		// The pager and every later lookup read the shared static list, so it must be filled
		// by now and imgPos must index into it.
		FullScreenImageAdapter adapter = new FullScreenImageAdapter(this,
				GalleryFeatureDetails.imageToDisplayFullScreen);

		fullScreenImageView.setAdapter(adapter);
		fullScreenImageView.setCurrentItem(imgPos);
		
		// The starting file's name decides whether forward takes the video or the image path,
		// until a page change replaces it.
		File f = new File(GalleryFeatureDetails.imageToDisplayFullScreen
				.get(imgPos));
		strImageName = f.getName();

		// Matching looks for the text anywhere in the name, not only at the end as an extension.
		if (strImageName.contains(".mp4")
				|| strImageName.contains(".mov")
				|| strImageName.contains(".m4v")) {
			
			// Both branches set the same values. The title counts from 1, so imgPos 2 shows "Slide
			// 3".
			strImageUrl = GalleryFeatureDetails.imageToDisplayFullScreen.get(0);
			txtTitle.setText("Slide "+(imgPos+1));
			
		} else {

			strImageUrl = GalleryFeatureDetails.imageToDisplayFullScreen.get(0);
			txtTitle.setText("Slide "+(imgPos+1));
			
		}
			
		
		fullScreenImageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				File f = new File(GalleryFeatureDetails.imageToDisplayFullScreen
						.get(position));
				
				strImageUrl= GalleryFeatureDetails.imageToDisplayFullScreen
						.get(position);
				
				strImageName = f.getName();
				
				imgPos = position;
				
				txtTitle.setText("Slide "+(position+1));

				
				//method for record analytics data 
				
				try
				{
					
					// The file on screen, named and titled from the album's own lists. Any
					// failure here is swallowed, so paging never fails over analytics.
					TouchbaseConstants.databaseHandler.insertRecordToAnalyticsTable(
        							GalleryFeatureDetails.galleryFeatureId,
        							GalleryFeatureDetails.galleryFeatureType, 
        							GalleryFeatureDetails.galleryFeatureIconName, 
        							GalleryFeatureDetails.galleryFeatureDispName,
        							GalleryFeatureDetails.galleryFeatureAlbumId,
        							GalleryFeatureDetails.galleryFeatureAlbumName,
        							null,
        							strImageName,
        							GalleryFeatureDetails.imageToDisplayTitile.get(position),
        							null,
        							null,
        							null,
        							"1",
        							"0"
        							);	      				
							
						}catch (Exception e) {}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	            
	        // The shared killApp flag is set before finishing, and the key event still goes on to
	        // the superclass.
	        TouchbaseConstants.killApp = true;
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.btnGalleryFullScreenClose)
		{
			TouchbaseConstants.killApp = true;
	        finish();
			
		}
		else if(v.getId()==R.id.btnGalleryFullScreenForward)
		{
			// Sends the item at imgPos, which the page listener keeps current.
			sendImageFromMail(GalleryFeatureDetails.imageToDisplayFullScreen
				.get(imgPos));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

 void sendImageFromMail(String fileUrl)
 {
	 
	 // Both branches start EmailActivity: one with a video URL extra, the other with the path of a
	 // local copy.
	 Intent intent = new Intent(FullScreenImageView.this,EmailActivity.class);
		
		if (strImageName.contains(".mp4")
				|| strImageName.contains(".mov")
				|| strImageName.contains(".m4v")) 
		{
			
			// Videos are not copied; their URL is found by file name in the gallery's video URLs.
			String strVideoUrl = GalleryFeatureLists.galleryVideoUrls
					.get(strImageName);
			
			intent.putExtra("imageVideoUrl", strVideoUrl);
			startActivity(intent);
			
		} 
		else
		{
				 File fSource = new File(fileUrl);
				 
				  String filename = fSource.getName();
				  
				  // The extension is the text after the last dot, so "a.b.jpg" gives "jpg". A name
				  // with no dot yields the whole name.
				  String[] filenameArray = filename.split("\\.");
				  String extension = filenameArray[filenameArray.length - 1];

				  // Copies go into a temp subfolder of the app folder, which is created on first
				  // use.
				  String folderPath = GetTouchbaseFolderPath.getFolderPath(this) + "/temp"; 
				  
				File dst = new File(folderPath);
				if (!dst.exists()) 
				{
					dst.mkdirs();
				}

				// copy of the image named after its title, attached to the mail
				String title = new File(GalleryFeatureDetails.imageToDisplayTitile.get(imgPos).toString()).getName();
				// Items whose titles end in the same segment write to the same copy, and
				// FileOutputStream overwrites the earlier one.
				File fCopy = new File(dst.getAbsolutePath() + "/"
						+ title + "." +extension);

				FileInputStream finCline = null;
				FileOutputStream foutClint = null;

				try {
					finCline = new FileInputStream(fSource);
					foutClint = new FileOutputStream(fCopy);

					int length = 0;
					// The buffer holds 1 MB. read returns -1 only at end of stream, and each write
					// passes only the bytes actually read.
					byte[] buffer = new byte[1024*1024];

					while ((length = finCline.read(buffer)) != -1) {
						foutClint.write(buffer, 0, length);
					}

				} catch (Exception e) 
				{
					// No copy, no mail: the streams close below and the screen stays as it is.
					e.printStackTrace();
					// Returning here still runs the finally block, so any stream that was opened
					// gets closed.
					return;
				}
				finally 
				{
					try 
					{
						// The null checks cover a failure before a stream was opened; for example,
						// a missing source file leaves both streams null.
						if (foutClint != null) {
							foutClint.close();
						}
						if (finCline != null) {
							finCline.close();
						}

					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}

				// The mail screen receives the copy's path, not the original's.
				intent.putExtra("imageUrl",fCopy.getAbsolutePath());
				startActivity(intent);
		}
 }

}
