package com.cysanex.featurefragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the company's Info text, or an empty-state view when there is none. Inputs come through
 * the constructor, hence the ValidFragment suppression; onCreateView reads them again from its
 * activity.
 */
@SuppressLint("ValidFragment")
public class InformationFeatureFragmentActivity extends Fragment {

	
	/**
	 * TextView instance to show information feature details.
	 */
	TextView txtInformationFeatureText;
	
	/**
	 * RelativeLayout to show information feature content is not available screen.
	 */
	RelativeLayout noInformationTextContainer;
	
	/**
	 * Activity instance to get file path.
	 */
	Activity activity;
	
	/**
	 * ScrollView instance to hold details for
	 * information.
	 */
	ScrollView informationScrollView;
	
	/**
	 * Type of the company, used as folder name.
	 */
	String strCompanyType;
	
	/**
	 * Id of the company, used as folder name.
	 */
	String strCompanyId;
	
	public InformationFeatureFragmentActivity() {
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
	public InformationFeatureFragmentActivity(Activity activity, String strCompanyType, String strCompanyId) {
		
		this.activity = activity;
		
		this.strCompanyType = strCompanyType;
		
		this.strCompanyId = strCompanyId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View informationFragmentView = inflater.inflate(R.layout.fragmentfeature_informationlayout, container, false);
		// Read again here, since a fragment the system rebuilds has none of them.
		activity = getActivity();
		strCompanyType = activity.getIntent().getStringExtra("companyType");
		strCompanyId = activity.getIntent().getStringExtra("companyId");
		
		informationScrollView = (ScrollView) informationFragmentView.findViewById(R.id.informationScrollView);
		
		noInformationTextContainer = (RelativeLayout) informationFragmentView.findViewById(R.id.noInformationTextContainer);
		
		txtInformationFeatureText = (TextView) informationFragmentView.findViewById(R.id.txtfragmentFeatureInformation);
		
		loadInformationsFromCompanyAssetsFile();
		
		// Empty text means no Info entry was found or loading failed, since the loader swallows
		// exceptions. This test relies on the layout's TextView starting empty.
		if(txtInformationFeatureText.getText().equals(""))
			{
				noInformationTextContainer.setVisibility(View.VISIBLE);
				informationScrollView.setVisibility(View.GONE);
		    }
		
		return informationFragmentView;
	}

	/**
	 * Reads <folder>/<company type>/<company id>/companyassets.txt and shows the text of the Info
	 * entry. If several Info entries exist, the last one's text wins.
	 */
	void loadInformationsFromCompanyAssetsFile(){

	   File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(activity)); 
	   
	    try{
	        File yourFile = new File(assetsUrl, "/"+strCompanyType+"/"+strCompanyId+"/companyassets.txt");

	        FileInputStream stream = new FileInputStream(yourFile);
	        String jString = null;

	        try {
	            FileChannel fc = stream.getChannel();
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
	        	 String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
        		 // Read for every entry, whatever its type; an entry without feature_details gives "".
        		 String featureDetails = jsonArray1.getJSONObject(i).optString("feature_details").toString();
				 
	        	 if(featureType.equals("Info"))
				 {
					// line breaks are stored as "!@#$%" in the assets file
					txtInformationFeatureText.setText(featureDetails.replace("!@#$%", "\n"));
				 }
	         }
	        
	    }
	    catch(Exception e)
	    {
	        Log.d("Testing", "Error on Information Fragment : "+e.toString());
	    }
	   
	}
}
