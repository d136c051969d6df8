/*
 * Shows the videos of one Video feature, chosen by the FeatureId argument. The videos come from
 * the company's companyassets.txt in the local asset folder and go into the static lists of
 * VideoFeatureDetails, which are then shown through a VideosAdapter. onCreateView empties the
 * shared lists, runs loadData (which also sets the heading), and only then builds the adapter. The
 * lists must already exist, since they are cleared and appended to here but never created, and the
 * FeatureId argument must be set before the view is made.
 */
package com.cysanex.featurefragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.VideosAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.VideoFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragmentActivity extends Fragment{
	
	VideosAdapter videoAdapter;
	ListView videoList;
	TextView txtHeading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.video_activity, container, false);
		txtHeading = (TextView)myFragmentView.findViewById(R.id.txtVideoHeading);
		videoList = (ListView)myFragmentView.findViewById(R.id.video_list);
		
		// Lists are cleared in place, not replaced, so every holder of these list objects sees
		// them emptied; loadData appends to its lists together, so an empty videoUrls is taken to
		// mean nothing needs clearing.
		if(!VideoFeatureDetails.videoUrls.isEmpty())
		{
			VideoFeatureDetails.thumbUrls.clear();
			VideoFeatureDetails.albumNames.clear();
			VideoFeatureDetails.videoUrls.clear();
			VideoFeatureDetails.videoNames.clear();
			VideoFeatureDetails.videoDurations.clear();
			VideoFeatureDetails.videoTitles.clear();
			VideoFeatureDetails.httpVideoUrls.clear();
			VideoFeatureDetails.videoThumbUrls.clear();
			VideoFeatureDetails.videoTitle.clear();
			VideoFeatureDetails.videoType.clear();
			VideoFeatureDetails.videoLoopStatus.clear();
		}
		
		// getArguments() must hold FeatureId, and txtHeading must already be found, because
		// loadData writes the heading.
		loadData(this.getArguments().getString("FeatureId") , getActivity());
		videoAdapter = new VideosAdapter(getActivity());
		videoList.setAdapter(videoAdapter);
		
		return myFragmentView;
	}

	//load video details from companyassets.txt file
	void loadData(String featureId, Context con)
	{			
			File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(con));
			
       try
       {      
    	   // The file sits directly under the company id, with no company type level: folder /f
    	   // and id 7 give /f/7/companyassets.txt.
    	   File yourFile = new File(assetsUrl, ("/" + TouchbaseConstants.strCompanyId + "/companyassets.txt" ));
           FileInputStream stream = new FileInputStream(yourFile);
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
           
           JSONObject json = new JSONObject(jString);
           
			JSONArray jsonArray1 = json.getJSONArray("response");	
			
			// Only an entry of type exactly Video whose FeatureID equals featureId is used; if
			// several match, all their videos are appended and the heading and single fields keep
			// the last one.
			for(int i=0;i<jsonArray1.length();i++)
			{
				 
				 // Any entry missing one of these keys throws before the match test, ending the
				 // whole load.
				 String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
				 String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
				 String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
				 
				 String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
				 String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
				 String featureStrSyncAvailable = jsonArray1.getJSONObject(i).getString("strSyncAvailable");
				 if(featureType.equals("Video") && _featureId.equals(featureId))
				 {
					 VideoFeatureDetails.videoFeatureId = _featureId;
					 VideoFeatureDetails.videoFeatureType = featureType;
					 
					 VideoFeatureDetails.videoFeatureDisplayName = featureDisplayName;
					 VideoFeatureDetails.videoFeatureIconUrl = featureIconUrl;
					 VideoFeatureDetails.videoFeatureIconName = featureIconName;
					 VideoFeatureDetails.videoFeatureSyncAvailable = featureStrSyncAvailable;
					 
					 // With no matching entry, the heading keeps whatever text the layout gives
					 // it.
					 txtHeading.setText(featureDisplayName);
					 
					 JSONArray _videoUrls = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					 
					 for(int j=0;j<_videoUrls.length();j++)
					 {
						 String _albumId = _videoUrls.getJSONObject(j).getString("album_id");
						 VideoFeatureDetails.videoFeatureAlbumName = _videoUrls.getJSONObject(j).getString("album_name").toString();
						 VideoFeatureDetails.videoFeatureAlbumId = _albumId;
						 
						 JSONArray albumDetailsArray = _videoUrls.getJSONObject(j).getJSONArray("album_details");
						 for(int k=0;k<albumDetailsArray.length();k++)
						 {
							 String _thumbName = albumDetailsArray.getJSONObject(k).getString("thumb_name");
							 String _videoName = albumDetailsArray.getJSONObject(k).getString("name");
							 String _videoDuration = albumDetailsArray.getJSONObject(k).getString("duration");
							 String _httpVideoUrl = albumDetailsArray.getJSONObject(k).getString("url");
							 String _vidoTitle = albumDetailsArray.getJSONObject(k).getString("title");
							 String _category = albumDetailsArray.getJSONObject(k).getString("category");
							 // Example: folder /f, id 7, featureId 3, album_id 9 and thumb_name
							 // t.jpg give /f/7/3/9/VideoThumbs/t.jpg; the video path uses Videos
							 // and the name value.
							 String _thumbUrl = assetsUrl + "/" + TouchbaseConstants.strCompanyId + "/" + featureId + "/" + _albumId +
									 			 "/VideoThumbs/" + _thumbName;
							 String _videoUrl = assetsUrl + "/" + TouchbaseConstants.strCompanyId + "/" + featureId + "/" + _albumId +
									 			 "/Videos/" + _videoName;
							 
							//Video looping defaults to "yes" when not given
							 String _videoLoopStatus;
							 if(albumDetailsArray.getJSONObject(k).has("videoloop"))
							 {
								 _videoLoopStatus = albumDetailsArray.getJSONObject(k).getString("videoloop");
							 }
							 else 
								 _videoLoopStatus = "yes";
							 
							 VideoFeatureDetails.thumbUrls.add(_thumbUrl);
							 VideoFeatureDetails.videoThumbUrls.add(_thumbUrl); 
							 VideoFeatureDetails.videoUrls.add(_videoUrl);
							 VideoFeatureDetails.videoNames.add(_videoName);
							 VideoFeatureDetails.videoDurations.add(_videoDuration);
							 VideoFeatureDetails.httpVideoUrls.add(_httpVideoUrl);
							 VideoFeatureDetails.videoType.add(_category);
							 VideoFeatureDetails.videoTitles.add(_vidoTitle);
							 VideoFeatureDetails.videoLoopStatus.add(_videoLoopStatus);
						 }
					 }
				 }
			}
           
       }
      
       catch(Exception e)
       {
    	   // The adapter is still built after a failure and gets whatever was appended before it.
    	   Log.d("Testing", "Error on Image Fragment : " + e.toString());
       }		
	}

}
