package com.cysanex.featurefragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.GalleryFeatureFragmentAdapter;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ValidFragment lint is suppressed because the activity, company type and company id come through
 * the constructor instead of arguments. onCreateView reads them again from its activity.
 */
@SuppressLint("ValidFragment")
public class GalleryFeatureFragmentActivity extends Fragment {

	
	/**
	 * TextView instance to show information feature details.
	 */
	TextView txtInformationFeatureText;
	
	/**
	 * ListView to show Gallery feature Screen.
	 */
	ListView listView;
	
	/**
	 * RelativeLayout to show Gallery feature content is not available Screen.
	 */
	RelativeLayout noAlbumTextContainer;
	
	/**
	 * Activity instance to get file path.
	 */
	Activity activity;
	
	/**
	 * Type of the company, used as folder name.
	 */
	String strCompanyType;
	
	/**
	 * Id of the company, used as folder name.
	 */
	String strCompanyId;
	
	public GalleryFeatureFragmentActivity() {
	}
	
	/**
	 * 
	 * @param activity
	 * @param strCompanyType
	 * @param strCompanyId
	 * Parameterized Constructor to get the company type, company id
	 * & Activity instance. Activity instance will be
	 * used to access the file system of the device.
	 */
	public GalleryFeatureFragmentActivity(Activity activity, String strCompanyType, String strCompanyId) {
		
		this.activity = activity;
		
		this.strCompanyType = strCompanyType;
		
		this.strCompanyId = strCompanyId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View galleryFragmentView = inflater.inflate(R.layout.featurefragment_gallerylayout, null);
		// Read again here, since a fragment the system rebuilds has none of them.
		activity = getActivity();
		strCompanyType = activity.getIntent().getStringExtra("companyType");
		strCompanyId = activity.getIntent().getStringExtra("companyId");
		
		noAlbumTextContainer = (RelativeLayout) galleryFragmentView.findViewById(R.id.noGalleryImageTextContainer);
		
		// Cleared before loadData, so a value left by an earlier screen cannot make this one show
		// the list when the file has no images.
		GalleryFeatureDetails.galleryDetails = null;
		
		listView = (ListView) galleryFragmentView.findViewById(R.id.featureGalleryFragmentListView);
		
		loadData();
		
		// Still null if the file is missing or unreadable, has no Images entry, or its
		// feature_details is empty, because loadData logs and swallows every exception.
		if(GalleryFeatureDetails.galleryDetails != null)
		{
			GalleryFeatureFragmentAdapter galleryFragmentAdapter = new GalleryFeatureFragmentAdapter(activity, strCompanyType, strCompanyId);
			listView.setAdapter(galleryFragmentAdapter);
		}
		else
		{
			listView.setVisibility(View.GONE);
			noAlbumTextContainer.setVisibility(View.VISIBLE);
		}

		return galleryFragmentView;
	}
	
	
	/**
	 * Reads <folder>/<company type>/<company id>/companyassets.txt and copies the Images entry's
	 * fields into GalleryFeatureDetails. A later Images entry overwrites the fields of an earlier
	 * one.
	 */
	void loadData(){

	   File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(activity));

	    try{
	        // File(parent, child) places the child under the parent. For example, type "A" and id
	        // "7" give <folder>/A/7/companyassets.txt.
	        File yourFile = new File(assetsUrl, "/"+strCompanyType+"/"+strCompanyId+"/companyassets.txt");

	        FileInputStream stream = new FileInputStream(yourFile);
	        String jString = null;

	        try {
	            FileChannel fc = stream.getChannel();
	            // The whole file is mapped at once and decoded with the platform default charset,
	            // so the file must be written in that charset.
	            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	            jString = Charset.defaultCharset().decode(bb).toString();
	        }
	        finally {
	            stream.close();
	        }

	       JSONObject json = new JSONObject(jString);
	       JSONArray jsonArray1 = json.getJSONArray("response");
	       
	         for(int i = 0; i < jsonArray1.length(); i++) 
	         {
	        	 
	        	 // getString throws if any of these keys is missing. That ends the whole loop in
	        	 // the catch, even for entries that are not Images.
	        	 String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
        		 String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
        		 String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
        		 String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
        		 String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
        		 
        		 if(featureType.equals("Images"))
        		 {
        			
	        		 GalleryFeatureDetails.galleryFeatureId = _featureId;
	        		 GalleryFeatureDetails.galleryFeatureType = featureType;
	        		 GalleryFeatureDetails.galleryFeatureDispName = featureDisplayName;
	        		 GalleryFeatureDetails.galleryFeatureIconUrl = featureIconUrl;
	        		 GalleryFeatureDetails.galleryFeatureIconName = featureIconName;
	        		 
					 // When feature_details is an array, getString returns its JSON text, so this
					 // string only serves the emptiness test below.
					 String featuredetails = jsonArray1.getJSONObject(i).getString("feature_details").replace("!@#$%", "\n").toString();
					  
					  if(!featuredetails.equals("") && jsonArray1.getJSONObject(i).has("feature_details"))
					  {
						  // Throws if feature_details is plain non-empty text rather than an
						  // array, and loading stops in the catch.
						  JSONArray imageUrls = jsonArray1.getJSONObject(i).getJSONArray("feature_details");  
						     
						         if(jsonArray1.getJSONObject(i).getJSONArray("feature_details").length() > 0)
						         {
						 			 // Rebuilt from its text, so galleryDetails is a separate
						 			 // parse that shares no objects with imageUrls.
						 			 GalleryFeatureDetails.galleryDetails = new JSONArray(imageUrls.toString());
									
									for(int j = 0; j < imageUrls.length(); j++) 
									{
										
										if(imageUrls.getJSONObject(j).has("album_details"))
										{
											
										}
										
									}
									
								} 
						         else
						         GalleryFeatureDetails.galleryDetails = null;
					  } 
					  
				}
        		
	         }
	        
	    }
	    catch(Exception e)
	    {
	        // galleryDetails keeps whatever it held when the failure happened, which is null if
	        // nothing had been set yet.
	        Log.d("Testing", "Error on Image Fragment : "+e.toString());
	    }
	   
	}
	
}
