/*
 * Shows one company's feature screen. onCreate stores the company id from the launching intent in
 * the shared static TouchbaseConstants.strCompanyId. It then reads that company's
 * companyassets.txt from the app folder twice: first to fill the static BackgroundFeatureDetails
 * fields, then to rebuild the static FeatureDetails lists. loadFeatureDetails binds up to four
 * icon buttons to entries of those lists, and each bound button carries a HashMap tag. A click
 * reads the tag's feature id and type and adds the matching fragment to the shared container. The
 * company id must be set before either read, and getFeatureDetails must run before
 * loadFeatureDetails.
 */
package com.cysanex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.adapters.BackgroundAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.BackgroundFeatureDetails;
import com.cysanex.featuredetails.FeatureDetails;
import com.cysanex.featurefragments.ImageFragmentActivity;
import com.cysanex.featurefragments.InformationFragmentActivity;
import com.cysanex.featurefragments.PDFFragmentActivity;
import com.cysanex.featurefragments.VideoFragmentActivity;
import com.cysanex.featurefragments.WebsiteFragmentActivity;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureNavigationView extends Activity implements Animation.AnimationListener,View.OnClickListener {
	RelativeLayout mainNavigationPanel;
	LinearLayout featureIconContainerPanel;
	ImageButton btnFeature1,btnFeature2,btnFeature3,btnFeature4,btnBack;
	TextView lblFeature1,lblFeature2,lblFeature3,lblFeature4;
	Animation slideLeftFromRight;
	ViewPager backgroundViewPager;
	/**
	 * Static, so it is shared by every instance, and each onCreate points it at the newest layout.
	 * startTouchbaseFragments empties it before adding a fragment.
	 */
	static LinearLayout fragmentContainer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_navigation_view);
		initializeViewPort();
		
		mainNavigationPanel=(RelativeLayout)findViewById(R.id.mainFeatureNavigationPanel);
		featureIconContainerPanel=(LinearLayout)findViewById(R.id.pushfeature);
		btnBack=(ImageButton)findViewById(R.id.btnmenuMore);
		backgroundViewPager=(ViewPager)findViewById(R.id.backgroundImageViewPager);
		fragmentContainer=(LinearLayout)findViewById(R.id.myfragment);
		
		btnFeature1=(ImageButton)findViewById(R.id.btnfeature1);
		btnFeature2=(ImageButton)findViewById(R.id.btnfeature2);
		btnFeature3=(ImageButton)findViewById(R.id.btnfeature3);
		btnFeature4=(ImageButton)findViewById(R.id.btnfeature4);
		
		//initialize the textviews to display the feature text
		lblFeature1=(TextView)findViewById(R.id.lblfeature1);
		lblFeature2=(TextView)findViewById(R.id.lblfeature2);
		lblFeature3=(TextView)findViewById(R.id.lblfeature3);
		lblFeature4=(TextView)findViewById(R.id.lblfeature4);
		
		slideLeftFromRight=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidefrom_right_to_left);
		slideLeftFromRight.setAnimationListener(this);
		
		//register the onclick events for the buttons
		btnFeature1.setOnClickListener(this);
		btnFeature2.setOnClickListener(this);
		btnFeature3.setOnClickListener(this);
		btnFeature4.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		//gets the company id clicked by the user.
		TouchbaseConstants.strCompanyId=getIntent().getStringExtra("companyId");
		
		//load the background images
		LoadBackgroundImages();
		
		//call the BackgroundAdapter class to show the background images 
		backgroundViewPager.setAdapter(new BackgroundAdapter(this,TouchbaseConstants.strCompanyId));
		CirclePageIndicator titleIndicator=(CirclePageIndicator)findViewById(R.id.circleViewPager);
        titleIndicator.setViewPager(backgroundViewPager);
					
		// Must run before loadFeatureDetails, which reads only the lists this fills. In the
		// reverse order the buttons would show the previous company's features, or none.
		getFeatureDetails();
		loadFeatureDetails();
	

	}

	void initializeViewPort()
	{
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feature_navigation_view, menu);
		return true;
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onClick(View v) 
	{
		// Goes back to the dashboard and finishes this activity, because the hardware back key is
		// ignored here (see onBackPressed). A feature button left without a feature has no tag and
		// does nothing.
		if(v.getId()!=R.id.btnmenuMore && v.getTag()==null)
		{
			return;
		}
		else if(v.getId()==R.id.btnmenuMore)
		{
			Intent companyDashboard=new Intent(this,CompanyDashboard.class);
			startActivity(companyDashboard);
			// Finishing removes this screen from the task, so pressing back on the dashboard does
			// not return here.
			this.finish();
		}
		else if(v.getId()==R.id.btnfeature1)
		{
			// The tag is the HashMap set in loadFeatureDetails.
			HashMap<String,String> btn1Contents=(HashMap<String,String>)v.getTag();
			// featureName holds the JSON FeatureType text, such as "PDF", which
			// startTouchbaseFragments compares exactly. Both keys are put in every tag that
			// loadFeatureDetails builds.
			String featureIdBtn1=btn1Contents.get("featureId");
			String featureNameBtn1=btn1Contents.get("featureName");
			startTouchbaseFragments(featureNameBtn1, featureIdBtn1);
		}
		else if(v.getId()==R.id.btnfeature2)
		{
			// Same lookup as the first button, reading the tag that loadFeatureDetails set on the
			// second button.
			HashMap<String,String> btn1Contents=(HashMap<String,String>)v.getTag();
			String featureIdBtn1=btn1Contents.get("featureId");
			String featureNameBtn1=btn1Contents.get("featureName");
			startTouchbaseFragments(featureNameBtn1, featureIdBtn1);
		}
		else if(v.getId()==R.id.btnfeature3)
		{
			HashMap<String,String> btn1Contents=(HashMap<String,String>)v.getTag();
			String featureIdBtn1=btn1Contents.get("featureId");
			String featureNameBtn1=btn1Contents.get("featureName");
			startTouchbaseFragments(featureNameBtn1, featureIdBtn1);
		}
		else if(v.getId()==R.id.btnfeature4)
		{
			HashMap<String,String> btn1Contents=(HashMap<String,String>)v.getTag();
			String featureIdBtn1=btn1Contents.get("featureId");
			String featureNameBtn1=btn1Contents.get("featureName");
			startTouchbaseFragments(featureNameBtn1, featureIdBtn1);
		}
	}
	
	/*This method is used to load the background images*/
	
	void LoadBackgroundImages()
	{
		  // The file path is the app folder, then the company id, then companyassets.txt. If the
		  // intent had no companyId extra, strCompanyId is null and string concatenation makes the
		  // folder name "null".
		  File sdDir = new File(GetTouchbaseFolderPath.getFolderPath(FeatureNavigationView.this));
		  String strbgImageUrls="";
		  JSONObject jsonObjectBg = null;
		  JSONArray myJsonArrayResult;
		  try
		  {			  	 	
			  	File bgImageFile = new File(sdDir, "/"+TouchbaseConstants.strCompanyId+"/companyassets.txt");
			  	FileInputStream fis = new FileInputStream(bgImageFile);
			  	try {
			  	FileChannel fc = fis.getChannel();
			  	// Maps the whole file read-only and decodes it with the platform default charset,
			  	// so the file must be in that encoding. An empty file gives an empty string, which
			  	// the JSONObject constructor rejects, so control goes to the catch.
			  	MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			  	strbgImageUrls = Charset.defaultCharset().decode(bb).toString();
			  	} finally {
			  	// Closing in finally releases the stream even when mapping or decoding throws; the
			  	// mapped buffer stays readable after the close.
			  	fis.close();
			  	}
			  	
			  	jsonObjectBg = new JSONObject(strbgImageUrls);
			  	myJsonArrayResult = jsonObjectBg.getJSONArray("response");
			  	
			  	// Each entry must have all five string keys. getString throws on a missing key,
			  	// which ends the whole loop, even for entries that are not Background.
			  	for(int t=0;t<myJsonArrayResult.length();t++)
			  	{
			  		String featureId=myJsonArrayResult.getJSONObject(t).getString("FeatureID").toString();
			  		String featureName=myJsonArrayResult.getJSONObject(t).getString("FeatureType").toString();
			  		String strFeatureDispName=myJsonArrayResult.getJSONObject(t).getString("FeatureDispName").toString();
			  		String strFeatureIconUrl=myJsonArrayResult.getJSONObject(t).getString("feature_icon_url").toString();
			  		String strFeatureIconName=myJsonArrayResult.getJSONObject(t).getString("icon_name").toString();
			  		
			  		// Only entries whose FeatureType is exactly "Background" are kept. If several
			  		// match, the last one wins because each overwrites the same static fields. If
			  		// none match, the fields keep whatever an earlier company set.
			  		if(featureName.equals("Background"))
			  		{	
			  			BackgroundFeatureDetails.backgroundFeatureId = featureId;
			  			BackgroundFeatureDetails.backgroundFeatureType = featureName;
			  			BackgroundFeatureDetails.backgroundDisplayName = strFeatureDispName;
			  			BackgroundFeatureDetails.backgroundIconUrl = strFeatureIconUrl;
			  			BackgroundFeatureDetails.backgroundIconName = strFeatureIconName;
			  			// A missing feature_details array throws after the five fields above were
			  			// already overwritten, leaving them mixed with the older details array.
			  			BackgroundFeatureDetails.backgroundFeatureDetails = myJsonArrayResult.getJSONObject(t).getJSONArray("feature_details");
			  		}
			  	}
			  	
			} 
		  
		  
		  catch (Exception e) 
		    {
			       // Failures are only logged, so the pager and the buttons are still set up,
			       // using whatever the static fields already held.
			       Log.d("Parisapp", e.toString());
			   
			}
	}
	

	/**
	 * Compares strfeatureType exactly and case-sensitively against five types. Any other value,
	 * such as "Leadcapture", which getFeatureDetails also lists, changes nothing. A null type
	 * throws NullPointerException.
	 */
	@SuppressLint("NewApi")
	public void startTouchbaseFragments(String strfeatureType,String featureId)
	{
		
		//check for the image fragment
		if(strfeatureType.equals("Images"))
		{
			// removeAllViews drops the views already in the container but not the fragments
			// themselves; those stay registered with the FragmentManager.
			fragmentContainer.removeAllViews();
			FragmentManager fragmentManger=getFragmentManager();
			FragmentTransaction fragmentTransaction=fragmentManger.beginTransaction();
			ImageFragmentActivity imageFragment=new ImageFragmentActivity();
				
			Bundle valuesToSend=new Bundle();
				
			// The feature id under "FeatureId" is the only argument each branch passes to its
			// fragment.
			valuesToSend.putString("FeatureId", featureId);
			imageFragment.setArguments(valuesToSend);

			fragmentTransaction.add(R.id.myfragment,imageFragment,"imageFragment");
			// The transaction is recorded on the back stack, but onBackPressed here does nothing,
			// so the hardware back key never pops it.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			
					    
							
		}
		
		//checks for the information fragment
		else if(strfeatureType.equals("Info"))
		{
			fragmentContainer.removeAllViews();
			FragmentManager infofragmentManger=getFragmentManager();
			FragmentTransaction fragmentTransaction=infofragmentManger.beginTransaction();
			InformationFragmentActivity infoFragment=new InformationFragmentActivity();
			
			Bundle valuesToSend=new Bundle();
			
			valuesToSend.putString("FeatureId", featureId);
			infoFragment.setArguments(valuesToSend);			
			fragmentTransaction.add(R.id.myfragment,infoFragment,"infoFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}
		//checks for the website fragment
		else if(strfeatureType.equals("Single website"))
		{
			fragmentContainer.removeAllViews();
			FragmentManager websitefragmentManger=getFragmentManager();
			FragmentTransaction websiteFragmentTransaction=websitefragmentManger.beginTransaction();
			WebsiteFragmentActivity websiteFragment=new WebsiteFragmentActivity();
			// Only the website fragment is handed this activity through assignContext before it is
			// added.
			websiteFragment.assignContext(FeatureNavigationView.this);
			
			Bundle valuesToSend=new Bundle();
			
			valuesToSend.putString("FeatureId", featureId);
			websiteFragment.setArguments(valuesToSend);			
			websiteFragmentTransaction.add(R.id.myfragment,websiteFragment,"websiteFragment");
			websiteFragmentTransaction.addToBackStack(null);
			websiteFragmentTransaction.commit();			
						
		}
		//checks for the pdf fragment
		else if(strfeatureType.equals("PDF"))
		{
			fragmentContainer.removeAllViews();
			FragmentManager pdffragmentManger=getFragmentManager();
			FragmentTransaction pdffragmentTransaction=pdffragmentManger.beginTransaction();
			PDFFragmentActivity pdfFragment=new PDFFragmentActivity();
			
			Bundle valuesToSend=new Bundle();
			
			valuesToSend.putString("FeatureId", featureId);
			pdfFragment.setArguments(valuesToSend);			
			pdffragmentTransaction.add(R.id.myfragment,pdfFragment,"pdfFragment");
			pdffragmentTransaction.addToBackStack(null);
			pdffragmentTransaction.commit();			
		}
		
		//checks the for video fragment
		else if(strfeatureType.equals("Video"))
		{
			fragmentContainer.removeAllViews();
			FragmentManager videofragmentManger=getFragmentManager();
			FragmentTransaction videofragmentTransaction=videofragmentManger.beginTransaction();
			VideoFragmentActivity videoFragment=new VideoFragmentActivity();
			
			Bundle valuesToSend=new Bundle();
			
			valuesToSend.putString("FeatureId", featureId);
			videoFragment.setArguments(valuesToSend);			
			videofragmentTransaction.add(R.id.myfragment,videoFragment,"videoFragment");
			videofragmentTransaction.addToBackStack(null);
			videofragmentTransaction.commit();	
		}
		
		
	}
	
	/**
	 * Fills the four buttons from index 0 to 3 of the FeatureDetails lists. With fewer than four
	 * features, the later buttons keep no tag.
	 */
	void loadFeatureDetails()
	{
		// The bound is the smaller of 4 and the list size. For example, with 2 features i runs
		// over 0 and 1, and buttons 3 and 4 keep their earlier image, label and tag state.
		for(int i=0;i<=3 && i<FeatureDetails.featureIds.size();i++)
		{
			// The icon path is the app folder, then /FeatureIcons/, then the fixed name chosen in
			// getFeatureDetails, such as feature_video.png for a Video entry. decodeFile returns
			// null for a missing or unreadable file, which leaves the button with no image.
			String strFeatureIconurl=GetTouchbaseFolderPath.getFolderPath(FeatureNavigationView.this)+"/FeatureIcons/"+FeatureDetails.featureIconUrl.get(i);
			// Reading index i from all six lists relies on them being equal in length.
			// getFeatureDetails keeps them equal by appending to all six together.
			if(i==0)
			{
				Bitmap imageFeature = BitmapFactory.decodeFile(strFeatureIconurl);
				btnFeature1.setImageBitmap(imageFeature);
				lblFeature1.setText(FeatureDetails.featureDisplayName.get(i));
				HashMap<String,String> feature1Contents=new HashMap<String,String>();
				feature1Contents.put("featureId", FeatureDetails.featureIds.get(i));
				feature1Contents.put("featureName", FeatureDetails.featureName.get(i));
				feature1Contents.put("featureIconUrl", FeatureDetails.featureIconUrl.get(i));
				feature1Contents.put("featureDisplayName", FeatureDetails.featureDisplayName.get(i));
				feature1Contents.put("featureIconName", FeatureDetails.featureIconName.get(i));
				feature1Contents.put("featureSyncAvailable", FeatureDetails.featureSyncAvailable.get(i));
				
				// onClick casts this tag back to HashMap to find the feature id and type.
				btnFeature1.setTag(feature1Contents);
			}
			else if(i==1)
			{
				Bitmap imageFeature = BitmapFactory.decodeFile(strFeatureIconurl);
				btnFeature2.setImageBitmap(imageFeature);
				lblFeature2.setText(FeatureDetails.featureDisplayName.get(i));
				HashMap<String,String> feature2Contents=new HashMap<String,String>();
				feature2Contents.put("featureId", FeatureDetails.featureIds.get(i));
				feature2Contents.put("featureName", FeatureDetails.featureName.get(i));
				feature2Contents.put("featureIconUrl", FeatureDetails.featureIconUrl.get(i));
				feature2Contents.put("featureDisplayName", FeatureDetails.featureDisplayName.get(i));
				feature2Contents.put("featureIconName", FeatureDetails.featureIconName.get(i));
				feature2Contents.put("featureSyncAvailable", FeatureDetails.featureSyncAvailable.get(i));
				
				btnFeature2.setTag(feature2Contents);
			}
			else if(i==2)
			{
				Bitmap imageFeature = BitmapFactory.decodeFile(strFeatureIconurl);
				btnFeature3.setImageBitmap(imageFeature);
				lblFeature3.setText(FeatureDetails.featureDisplayName.get(i));
				
				HashMap<String,String> feature3Contents=new HashMap<String,String>();
				feature3Contents.put("featureId", FeatureDetails.featureIds.get(i));
				feature3Contents.put("featureName", FeatureDetails.featureName.get(i));
				feature3Contents.put("featureIconUrl", FeatureDetails.featureIconUrl.get(i));
				feature3Contents.put("featureDisplayName", FeatureDetails.featureDisplayName.get(i));
				feature3Contents.put("featureIconName", FeatureDetails.featureIconName.get(i));
				feature3Contents.put("featureSyncAvailable", FeatureDetails.featureSyncAvailable.get(i));
				
				btnFeature3.setTag(feature3Contents);
			}
			else if(i==3)
			{
				Bitmap imageFeature = BitmapFactory.decodeFile(strFeatureIconurl);
				btnFeature4.setImageBitmap(imageFeature);
				lblFeature4.setText(FeatureDetails.featureDisplayName.get(i));
				HashMap<String,String> feature4Contents=new HashMap<String,String>();
				feature4Contents.put("featureId", FeatureDetails.featureIds.get(i));
				feature4Contents.put("featureName", FeatureDetails.featureName.get(i));
				feature4Contents.put("featureIconUrl", FeatureDetails.featureIconUrl.get(i));
				feature4Contents.put("featureDisplayName", FeatureDetails.featureDisplayName.get(i));
				feature4Contents.put("featureIconName", FeatureDetails.featureIconName.get(i));
				feature4Contents.put("featureSyncAvailable", FeatureDetails.featureSyncAvailable.get(i));
				
				btnFeature4.setTag(feature4Contents);
			}
		}
	}
	
	void getFeatureDetails()
	{
		  File sdDir = new File(GetTouchbaseFolderPath.getFolderPath(FeatureNavigationView.this));
		  String result="";
		  JSONObject jsonObject = null;
		  JSONArray myJsonArrayResult;
	
		    // Failures are only logged. The lists are cleared first, so after one they hold this
		    // company's features read before it, or none.
		    try 
		      {		        
		      //reset and clear all the feature properties
		      if(FeatureDetails.featureName.size()!=0)
		      {
		    	  FeatureDetails.featureName.clear();
		    	  FeatureDetails.featureIconUrl.clear();
		    	  FeatureDetails.featureDisplayName.clear();
		    	  FeatureDetails.featureIds.clear();
		    	  FeatureDetails.featureIconName.clear();
		    	  FeatureDetails.featureSyncAvailable.clear();
		      }
		        // This is the same file that LoadBackgroundImages reads, found by the same company
		        // id.
		        File companyAssetsFile = new File(sdDir, "/"+TouchbaseConstants.strCompanyId+"/companyassets.txt");
		        FileInputStream fis = new FileInputStream(companyAssetsFile);
		        try {
		        FileChannel fc = fis.getChannel();
		        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		        result = Charset.defaultCharset().decode(bb).toString();
		        } finally {
		        fis.close();
		        }
		        
		      
		      jsonObject = new JSONObject(result);
		      myJsonArrayResult = jsonObject.getJSONArray("response");
		      
		      for (int t = 0; t < myJsonArrayResult.length(); t++)
		      {
		    	  String featureId=myJsonArrayResult.getJSONObject(t).getString("FeatureID").toString();
			      String featureName=myJsonArrayResult.getJSONObject(t).getString("FeatureType").toString();
			      String strFeatureDispName=myJsonArrayResult.getJSONObject(t).getString("FeatureDispName").toString();
			      String strFeatureIconName=myJsonArrayResult.getJSONObject(t).getString("icon_name").toString();
			      // strSyncAvailable is required on every entry, including Background and other
			      // skipped types. A missing key ends the loop through the catch, keeping only the
			      // features added so far.
			      String strSyncAvailable=myJsonArrayResult.getJSONObject(t).getString("strSyncAvailable").toString();
			      
			      // Six types are appended, each with a fixed icon file name instead of any icon
			      // URL from the JSON. Other types, such as Background, are skipped, so list
			      // indexes count only kept entries. For example, entries Background, Info and PDF
			      // give index 0 as Info and index 1 as PDF.
			      if(featureName.equals("Info"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("feature_info.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable);  
			      }
			      else if(featureName.equals("Images"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("feature_image.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable);  
			      }
			      else if(featureName.equals("Video"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("feature_video.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable); 
			      }
			      else if(featureName.equals("Single website"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("website.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable); 
			      }
			      else if(featureName.equals("PDF"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("pdf.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable); 
			      }
			      else if(featureName.equals("Leadcapture"))
			      {
			    	  FeatureDetails.featureName.add(featureName);
			    	  FeatureDetails.featureIconUrl.add("Leadcapture.png");
			    	  FeatureDetails.featureDisplayName.add(strFeatureDispName);
			    	  FeatureDetails.featureIds.add(featureId);	
			    	  FeatureDetails.featureIconName.add(strFeatureIconName);
			    	  FeatureDetails.featureSyncAvailable.add(strSyncAvailable); 
			      }		      
			  }
		     }
		    catch (Exception e) 
		    {
		       // After a failure partway through, the lists stay partly filled, and
		       // loadFeatureDetails binds only those entries.
		       Log.d("Parisapp", e.toString());
		     }
		 
		 }

	/**
	 * Leaving out the call to super swallows the hardware back key, so neither the activity nor
	 * the fragment back stack responds. btnBack is the only exit this class offers.
	 */
	@Override
	public void onBackPressed() 
	{
		//do nothing
	}
}
