/*
 * Fragment that shows the heading and text of one Info feature, chosen by its FeatureId argument.
 * onCreateView binds both text views and then calls loadData. loadData reads companyassets.txt
 * from the folder for TouchbaseConstants.strCompanyId, scans the response array and writes the
 * matching entry's display name and text into the views. When no entry matches or reading fails,
 * the views keep their layout text.
 */
package com.cysanex.featurefragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationFragmentActivity extends Fragment {

	/**
	 * TextView to show Informations' Heading.
	 */
	TextView txtHeading;
	
	/**
	 * TextView To show Information's content.
	 */
	TextView txtContent;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.info_activity,container, false);
		
		Bundle bundle = this.getArguments();
		
		txtHeading = (TextView) myFragmentView.findViewById(R.id.txtHeading);
		txtContent = (TextView) myFragmentView.findViewById(R.id.txtContent);
		
		// bundle.get(...).toString() throws if there are no arguments or no FeatureId. Any value
		// type is accepted, since it is turned into a string before comparison.
		String featureId = bundle.get("FeatureId").toString();
		
		// The text views must be bound before this call, because loadData writes into them
		// directly.
		loadData(featureId, getActivity());
		
		
		return myFragmentView;
	}
	
	
	
	void loadData(String featureId, Context context){

   File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath( context )); 

   try
   {
        File touchbaseAssetsFile = new File(assetsUrl, "/"+TouchbaseConstants.strCompanyId+"/companyassets.txt");

        FileInputStream stream = new FileInputStream(touchbaseAssetsFile);
        String jString = null;

        try 
        {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            jString = Charset.defaultCharset().decode(bb).toString();
        }
        finally 
        {
            stream.close();
        }

        JSONObject touchbaseAssetsJsonObject = new JSONObject(jString);

        JSONArray touchbaseAssetsJsonArray = touchbaseAssetsJsonObject.getJSONArray("response");

        for(int i = 0; i < touchbaseAssetsJsonArray.length(); i++) 
        {
        	String _featureId = touchbaseAssetsJsonArray.getJSONObject(i).getString("FeatureID").toString();
   		 String featureType = touchbaseAssetsJsonArray.getJSONObject(i).getString("FeatureType").toString();
   		 String featureDisplayName = touchbaseAssetsJsonArray.getJSONObject(i).getString("FeatureDispName").toString();
   		
		 // getString, unlike optString, throws on any entry without feature_details. That ends the
		 // whole scan, so entries after it are never checked.
		 String featureDetails = touchbaseAssetsJsonArray.getJSONObject(i).getString("feature_details").toString();
		 
		 // Each match overwrites both views, so with duplicate Info ids the last one in the array
		 // is shown.
		 if(featureType.equals("Info") && _featureId.equals(featureId))
		 {
			 txtHeading.setText(featureDisplayName);
			// Each "!@#$%" marker becomes a newline, so "A!@#$%B" shows as two lines.
			txtContent.setText(featureDetails.replace("!@#$%", "\n"));
		 }
        }
   }
   catch(Exception e)
   {
	   Log.d("Testing", "Error on Information Fragment : " + e.toString());
   }
   
}

}
