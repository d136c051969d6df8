/*
 * Fragment that shows one Images feature, chosen by its FeatureId argument. onCreateView calls
 * loadData, which reads companyassets.txt, finds the Images entry with that id, copies its fields
 * into GalleryFeatureDetails and sets isData. Only when isData is true does it set the heading and
 * attach a GalleryAdapter. The list and progress bar are static, so they point at the views of the
 * most recently created instance.
 */
package com.cysanex.featurefragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.GalleryAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ImageFragmentActivity extends Fragment {
	
	/**
	 * listView instance to access the components 
	 * of landing page list.
	 */
	public static ListView listView;
	
	/**
	 * TextView instance to show header.
	 */
	TextView txtHeading;
	
	/**
	 * A boolean variable to indicate whether data 
	 * is present or not for the given image gallery.
	 */
	Boolean isData = false;
	
	/**
	 * Progress bar for showing data loading.
	 */
	public static ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.gallery,container, false);
		// The arguments must hold a FeatureId string; without arguments, bundle is null and the
		// getString call below throws.
		Bundle bundle = getArguments();
		txtHeading = (TextView) myFragmentView.findViewById(R.id.txtGalleryHeading);
		listView = (ListView) myFragmentView.findViewById(R.id.gallery_list);
		progressBar = (ProgressBar) myFragmentView.findViewById(R.id.pdfProgressBar);
		
		String  featureId = bundle.getString("FeatureId");
		
		// loadData must run before the isData test, because it is the only place that sets the
		// flag and the display name used for the heading.
		loadData(featureId, getActivity());
		
		// True only after loadData found an Images entry with this id and a non-empty
		// feature_details array.
		if (isData)
		{
			txtHeading.setText(GalleryFeatureDetails.galleryFeatureDispName);
			
			galleryAdapter = new GalleryAdapter(getActivity());
			listView.setAdapter(galleryAdapter);
			
		}
		else
			txtHeading.setText("No images in this gallery");	
		
		return myFragmentView;
	}
	
	/**
	 * Created only when isData is true; otherwise it stays null.
	 */
	GalleryAdapter galleryAdapter;
	
	@Override
	public void onDestroy() {
		
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	
	void loadData(String featureId, Context context){

		   File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(context)); 
		   
		    try{
		        // The path uses only TouchbaseConstants.strCompanyId, with no company type folder,
		        // unlike GalleryFeatureFragmentActivity.
		        File yourFile = new File(assetsUrl, "/"+TouchbaseConstants.strCompanyId+"/companyassets.txt");

		        FileInputStream stream = new FileInputStream(yourFile);
		        String jString = null;

		        try {
		            FileChannel fc = stream.getChannel();
		            // The whole file is memory-mapped and decoded into one string with the
		            // platform default charset.
		            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		            jString = Charset.defaultCharset().decode(bb).toString();
		        }
		        finally {
		            // Closing in finally releases the stream even when mapping or decoding throws.
		            stream.close();
		        }

		       JSONObject json = new JSONObject(jString);
		       JSONArray jsonArray1 = json.getJSONArray("response");
		       
		         for(int i = 0; i < jsonArray1.length(); i++) 
		         {
		        	 
		        	 // getString throws if any of these keys is missing, even on entries of other
		        	 // types; that ends the loop and goes to the catch, so later entries are not
		        	 // read.
		        	 String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
	        		 String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
	        		 String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
	        		 String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
	        		 String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
	        		 
	        		 if(featureType.equals("Images"))
	        		 {
	        			 // If two Images entries share the id, the later one overwrites the holder
	        			 // fields and isData.
	        			 if(_featureId.equals(featureId))
	        			 {
							 GalleryFeatureDetails.galleryFeatureId = _featureId;
			        		 GalleryFeatureDetails.galleryFeatureType = featureType;
			        		 GalleryFeatureDetails.galleryFeatureDispName = featureDisplayName;
			        		 GalleryFeatureDetails.galleryFeatureIconUrl = featureIconUrl;
			        		 GalleryFeatureDetails.galleryFeatureIconName = featureIconName;
			        		 
							 // An empty array still reads as "[]", which is not "", so isData
							 // is set from the array's length.
							 String featuredetails = jsonArray1.getJSONObject(i).getString("feature_details").replace("!@#$%", "\n").toString();
							  
							  if(!featuredetails.equals("") && jsonArray1.getJSONObject(i).has("feature_details"))
							  {
								  // For example, an array of three objects sets isData true. If
								  // feature_details is a string rather than an array, getJSONArray
								  // throws before isData is set.
								  isData = jsonArray1.getJSONObject(i).getJSONArray("feature_details").length() > 0;
								  
							         JSONArray imageTitlArray = jsonArray1.getJSONObject(i).getJSONArray("feature_details");  
							         
							         // The holder keeps this array itself rather than a copy. It
							         // is not cleared when no entry matches, so it then keeps
							         // whatever an earlier load stored.
							         GalleryFeatureDetails.galleryDetails = imageTitlArray;
								  
							 } 
	        			 }
	        		
	        		}
	         }
		        
		    }
		    catch(Exception e)
		    {
		        // isData keeps the value it held when the exception happened.
		        Log.d("Testing", "Error on Image Fragment : "+e.toString());
		    }
		   
		}
	
}
