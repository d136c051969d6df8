/*
 * Collects every video of every "Video" feature of one company from the JSON file
 * companyassets.txt in the local asset folder. It stores each video's details in the static lists
 * of VideoFeatureDetails, which other code shares. onCreateView takes the company keys from the
 * activity's intent and runs the load. It then either shows the no-video message or attaches a
 * VideoFeatureFragmentAdapter built from the same keys. The load has to finish before the empty
 * check, because that check reads videoNames.
 */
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

import com.cysanex.R;
import com.cysanex.adapters.VideoFeatureFragmentAdapter;
import com.cysanex.featuredetails.VideoFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity and company keys come in through the constructor rather than arguments, so the lint
 * check for a no-argument fragment constructor is silenced here. onCreateView reads them again
 * from its activity.
 */
@SuppressLint("ValidFragment")
public class VideoFeatureFragmentActivity extends Fragment
{
	ListView listView;
	Activity activity;
	RelativeLayout noVideoTextContainer;
	String strCompanyType, strCompanyId;
	
	/**
	 * Used when the system re-creates the fragment; onCreateView then fills the activity and
	 * company fields itself.
	 */
	public VideoFeatureFragmentActivity()
	{
	}
	
	public VideoFeatureFragmentActivity(Activity activity, String strCompanyType, String strCompanyId)
	{
		this.activity = activity;
		this.strCompanyType = strCompanyType;
		this.strCompanyId = strCompanyId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		//TO load album details from companyassets.txt file 
		View videoFragmentView = inflater.inflate(R.layout.featurefragment_videolayout, container, false);
		// Read again here, since a fragment the system rebuilds has none of them.
		activity = getActivity();
		// The intent extras always replace the constructor values; a missing extra gives null,
		// which string concatenation writes as "null" into the file path below.
		strCompanyType = activity.getIntent().getStringExtra("companyType");
		strCompanyId = activity.getIntent().getStringExtra("companyId");
		noVideoTextContainer = (RelativeLayout)videoFragmentView.findViewById(R.id.noVideoTextContainer);
		listView = (ListView)videoFragmentView.findViewById(R.id.featureVideoFragmentListView);
		loadVideosFromCompanyAssetsFile();
		
		// videoNames is empty when the file is missing or unreadable or has no Video entries,
		// since every exception in the load is caught after the lists were created empty; a
		// failure partway keeps the videos added before it.
		if(VideoFeatureDetails.videoNames.size()==0)
		{
			noVideoTextContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{		
			VideoFeatureFragmentAdapter videoFragmentAdapter = new VideoFeatureFragmentAdapter(getActivity(), strCompanyType, strCompanyId);
			listView.setAdapter(videoFragmentAdapter);
		}
		return videoFragmentView;
	}
	
	/**
	 * Creates new empty lists rather than clearing the old ones, so anything still holding the old
	 * list objects keeps their old entries. It then walks response, then feature_details (albums),
	 * then album_details (videos), and appends one entry per video to each filled list, so index n
	 * names the same video in every list.
	 */
	void loadVideosFromCompanyAssetsFile()
	{			
			VideoFeatureDetails.thumbUrls = new ArrayList<>();
			VideoFeatureDetails.albumNames = new ArrayList<>();
			VideoFeatureDetails.videoUrls = new ArrayList<>();
			VideoFeatureDetails.videoNames = new ArrayList<>();
			VideoFeatureDetails.videoDurations = new ArrayList<>();
			VideoFeatureDetails.videoTitles = new ArrayList<>();
			VideoFeatureDetails.httpVideoUrls = new ArrayList<>();
			VideoFeatureDetails.videoType = new ArrayList<>();
			VideoFeatureDetails.videoThumbUrls = new ArrayList<>();
			VideoFeatureDetails.videoTitle = new ArrayList<>();
			VideoFeatureDetails.videoLoopStatus = new ArrayList<>();
			
			File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(activity));
			
       try
       {      
    	   // With folder /f, companyType A and companyId 7 this reads /f/A/7/companyassets.txt;
    	   // File resolves the child's leading slash under assetsUrl.
    	   File yourFile = new File(assetsUrl, ("/" + strCompanyType + "/" + strCompanyId + "/companyassets.txt" ));
           FileInputStream stream = new FileInputStream(yourFile);
           String jString = null;
           try 
           {
               FileChannel fc = stream.getChannel();
               // The whole file is mapped read-only and decoded with the platform default charset;
               // an empty file gives an empty string, which JSONObject rejects, ending the load
               // through the catch.
               MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
               jString = Charset.defaultCharset().decode(bb).toString();
           }
           finally 
           {
               stream.close();
           }
           
           JSONObject json = new JSONObject(jString);
           
			JSONArray jsonArray1 = json.getJSONArray("response");	
			
			// There is no break, so the videos of every Video feature pile up, and single fields
			// such as videoFeatureId end with the last Video feature's values.
			for(int i=0;i<jsonArray1.length();i++)
			{
				 
				 // getString throws on a missing key, so any entry lacking one of these six keys
				 // ends the whole load, even when it is not a Video entry.
				 String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
				 String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
				 String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
				 
				 String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
				 String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
				 String featureStrSyncAvailable = jsonArray1.getJSONObject(i).getString("strSyncAvailable");
				 if(featureType.equals("Video"))
				 {
					 VideoFeatureDetails.videoFeatureId = _featureId;
					 VideoFeatureDetails.videoFeatureType = featureType;
					 
					 VideoFeatureDetails.videoFeatureDisplayName = featureDisplayName;
					 VideoFeatureDetails.videoFeatureIconUrl = featureIconUrl;
					 VideoFeatureDetails.videoFeatureIconName = featureIconName;
					 VideoFeatureDetails.videoFeatureSyncAvailable = featureStrSyncAvailable;
					 
					 JSONArray _videoUrls = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					 
					 for(int j=0;j<_videoUrls.length();j++)
					 {
						 String _albumId = _videoUrls.getJSONObject(j).getString("album_id");
						 // Overwritten for each album, so these end with the last album read.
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
							 // Example: folder /f, type A, id 7, FeatureID 3, album_id 9 and
							 // thumb_name t.jpg give /f/A/7/3/9/VideoThumbs/t.jpg; the video path
							 // swaps in Videos and the name value.
							 String _thumbUrl = assetsUrl + "/" + strCompanyType + "/" + strCompanyId + "/" + _featureId + "/" + _albumId +
									 			 "/VideoThumbs/" + _thumbName;
							 String _videoUrl = assetsUrl + "/" + strCompanyType + "/" + strCompanyId + "/" + _featureId + "/" + _albumId +
									 			 "/Videos/" + _videoName;
							 
							//Video looping defaults to "yes" when not given
							 String _videoLoopStatus;
							 if(albumDetailsArray.getJSONObject(k).has("videoloop"))
							 {
								 _videoLoopStatus = albumDetailsArray.getJSONObject(k).getString("videoloop");
							 }
							 else 
								 _videoLoopStatus = "yes";
							 
							 // The same thumbnail path goes into both thumbUrls and
							 // videoThumbUrls; the local file path goes to videoUrls, while the
							 // JSON url is kept apart in httpVideoUrls.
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
    	   // Errors reach only the debug log; callers see them only as fewer or no entries.
    	   Log.d("Testing", "Error on Image Fragment : " + e.toString());
       }		 
	}
}
