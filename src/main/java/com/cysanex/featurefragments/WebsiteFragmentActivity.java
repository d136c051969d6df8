/*
 * Shows one "Single website" feature in a WebView. loadData reads the JSON file assets.txt from
 * the local asset folder and finds the response entry whose FeatureID matches the FeatureId
 * argument. From that entry it sets the heading from the title and loads the url. onCreateView
 * sets up the WebView cache before loading, and SingleWebViewClient swaps the progress bar and the
 * WebView while a page loads. When no usable entry is found, isWebsite stays false and the heading
 * reads "No Website to Load".
 */
package com.cysanex.featurefragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.network.Connectivity;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebsiteFragmentActivity extends Fragment {
	private WebView singlewebview;
	final Handler mHandler = new Handler();
	Context context;
	ProgressBar progressBar;
	TextView txtHeading;
	
	/**
	 * This must be called before onCreateView, which reads the cache directory from this context.
	 * A fragment the system rebuilds has none assigned and takes its activity.
	 */
	public void assignContext(Context context)
	{
		this.context = context;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View myFragmentView = inflater.inflate(R.layout.layout_webview, container, false);
		Bundle bundle = getArguments();
		
		progressBar = (ProgressBar) myFragmentView.findViewById(R.id.progress);
		txtHeading = (TextView)myFragmentView.findViewById(R.id.txtWebsiteHeading);
		
		singlewebview = (WebView) myFragmentView.findViewById(R.id.singlewebview);
		if(context == null) context = getActivity();
		 
        // 5 * 1024 * 1024 = 5242880 bytes of app cache.
        singlewebview.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
        singlewebview.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
        singlewebview.getSettings().setAllowFileAccess(true);
        singlewebview.getSettings().setAppCacheEnabled(true);
        singlewebview.getSettings().setJavaScriptEnabled(true);
        singlewebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
         
        // When offline, LOAD_CACHE_ELSE_NETWORK lets the WebView use cached copies even when they
        // have expired.
        if (!Connectivity.isConnected(getActivity())) {
        	singlewebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        
        // Setting a client keeps link navigation inside this WebView and gives the page start and
        // finish callbacks that toggle the progress bar.
        singlewebview.setWebViewClient(new SingleWebViewClient());
        final String featureId =bundle.getString("FeatureId");
        // Stays hidden until a page starts; onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
        loadData(featureId , getActivity());
      // isWebsite is set only when loadData reaches a matching entry; otherwise it keeps its
      // earlier value, which is false on a new fragment.
      if(!isWebsite)
      {
    	  //Show a message that there is no website to load
    	  singlewebview.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          txtHeading.setText("No Website to Load");
      }
		 
		return myFragmentView;
	}
	boolean isWebsite=false;//Flag to indicate if there is a website to load
	public class SingleWebViewClient extends WebViewClient 
	{

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
	progressBar.setVisibility(View.VISIBLE);
	singlewebview.setVisibility(View.GONE);
	super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{
	progressBar.setVisibility(View.GONE);
	singlewebview.setVisibility(View.VISIBLE);
	super.onPageFinished(view, url);
	}

	}
	/**
	 * Only makes the WebView visible when run; it leaves the progress bar as it is.
	 */
	final Runnable mUpdateResults = new Runnable() 
	{
	    public void run() 
	    {
	    	singlewebview.setVisibility(View.VISIBLE);

	    }
	};
	void loadData(String featureId, Context con)
	{
		File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(con));
		
		  try
		  {
			  File touchbaseAssetsFile = new File(assetsUrl,("/assets.txt"));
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
	           
		   	    JSONObject json = new JSONObject(jString);
				JSONArray jsonArray1 = json.getJSONArray("response");
			
				for(int i=0;i<jsonArray1.length();i++)
				{
			 
					String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
					String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
					// Only the requested website's entry decides isWebsite.
					if(!featureType.equals("Single website") || !_featureId.equals(featureId)) continue;
				
					// An empty feature_details string means no website; checking it first keeps
					// getJSONArray from throwing on a value that is not an array.
					if(jsonArray1.getJSONObject(i).getString("feature_details").replace("!@#$%", "\n").toString().equals(""))
					{
						isWebsite=false;
					}
					else
					{
						if(featureType.equals("Single website") && _featureId.equals(featureId))
						{
						
							JSONArray webUrls = jsonArray1.getJSONObject(i).getJSONArray("feature_details");

							// Each album's first album_details entry gives the title and url; with
							// several albums each loadUrl replaces the one before, so the last
							// album wins, and an empty album_details throws at index 0.
							for(int j=0;j<webUrls.length();j++)
							{
								JSONArray _featureDetails = webUrls.getJSONObject(j).getJSONArray("album_details");
								String _txtHead = _featureDetails.getJSONObject(0).getString("title").toString();
								String _url = _featureDetails.getJSONObject(0).getString("url").toString();
							
								txtHeading.setText(_txtHead);
								if(_url.contains("http://")||_url.contains("https://" ) )
								{
									singlewebview.loadUrl(_url);
								}
								else
								{
									String urlToLoad = "https://".concat(_url);
									singlewebview.loadUrl(urlToLoad);
								}
							}
						
						} 
					// Set after the loop, so an exception inside the loop leaves the flag
					// unchanged.
					isWebsite=true;	
					} 
			 
			 }
      
		  }
		  catch(Exception e)
		  {
			  Log.d("Testing", "Error on Website Fragment : " + e.toString());
		  }   
	
	}
     
}
