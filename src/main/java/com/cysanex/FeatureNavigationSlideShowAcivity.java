/*
 * Lists the slideshows of one gallery album in a grid. onCreate takes company and album values
 * from the intent, records the album id and name in GalleryFeatureDetails, and copies that album's
 * album_details array from the shared galleryDetails into galleryAlbumSlideShows. The grid adapter
 * is then built with the same values, and the back button finishes the activity.
 */
package com.cysanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.adapters.FeatureNavigationSlideShowsAdapter;
import com.cysanex.featuredetails.GalleryFeatureDetails;

public class FeatureNavigationSlideShowAcivity extends Activity implements View.OnClickListener  {

	ImageView btnGalleryBackButton;
	TextView txtAlbumName;
	Intent intent;
	GridView slideShowsListView;
	String strCompanyType;
	String strCompanyId;
	String strAlbumName;
	String strAlbumId;
	int intAlbumPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_navigation_slide_show_acivity);
		intent = getIntent();
		strCompanyType=intent.getStringExtra("companytype");
		strCompanyId=intent.getStringExtra("companyid");
		strAlbumId=intent.getStringExtra("albumid");
		strAlbumName=intent.getStringExtra("albumname");
		// Defaults to 0, the first album, when the extra is absent; this position indexes
		// galleryDetails below and is also passed to the adapter.
		intAlbumPosition=intent.getIntExtra("albumposition", 0);
		// The full-screen view records its swipes under the album shown here.
		GalleryFeatureDetails.galleryFeatureAlbumId = strAlbumId;
		GalleryFeatureDetails.galleryFeatureAlbumName = strAlbumName;
		
		btnGalleryBackButton = (ImageView)findViewById(R.id.btnFeatureNavigationSlideShowBack);
		txtAlbumName = (TextView)findViewById(R.id.txtFeatureGalleryAlbumName);
		txtAlbumName.setText(strAlbumName);
		try{
			// album_details is first read as a string, with that sequence turned into newlines,
			// only to test it before the same key is read as a JSON array. If the position is out
			// of range or the key is missing or not an array, the exception is swallowed and
			// galleryAlbumSlideShows keeps whatever it held before.
			String strAlbumDetails = GalleryFeatureDetails.galleryDetails.getJSONObject(intAlbumPosition).getString("album_details").replace("!@#$%","\n").toString();
			if(strAlbumDetails!=""){
				GalleryFeatureDetails.galleryAlbumSlideShows = GalleryFeatureDetails.galleryDetails.getJSONObject(intAlbumPosition).getJSONArray("album_details");
		    }
	   		}catch(Exception ee){
	   			
	   		}
		
		slideShowsListView = (GridView)findViewById(R.id.featureGalleryFragmentSlideShowsListView);
		// The adapter receives the same company and album values read from the intent.
		FeatureNavigationSlideShowsAdapter slideShowAdapter = new FeatureNavigationSlideShowsAdapter(FeatureNavigationSlideShowAcivity.this,strCompanyType,strCompanyId,strAlbumId,strAlbumName,intAlbumPosition);
		slideShowsListView.setAdapter(slideShowAdapter);
		
		btnGalleryBackButton.setOnClickListener(this);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feature_navigation_slide_show_acivity, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnFeatureNavigationSlideShowBack) 
		{
			finish();
		}
	}
}
