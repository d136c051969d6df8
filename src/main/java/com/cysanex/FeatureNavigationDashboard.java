/*
 * Presents one company's feature screens and switches between them from four navigation buttons.
 * onCreate reads the company id, type and name from the intent, and loadCompanyAssets parses the
 * company's asset file to give each button its label and a tag map. Each button press goes through
 * onClick, which highlights that button and hands its tag to loadFeatureFragments; that method
 * reads the tag's featureType and shows the matching fragment while hiding the others in one
 * transaction. The button tags are the only link between the parsed file and the fragment
 * switching. The on-screen back button and the back key share one exit rule, driven by
 * TouchbaseConstants.isFromFavorite.
 */
package com.cysanex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featurefragments.GalleryFeatureFragmentActivity;
import com.cysanex.featurefragments.InformationFeatureFragmentActivity;
import com.cysanex.featurefragments.PdfFeatureFragmentActivity;
import com.cysanex.featurefragments.VideoFeatureFragmentActivity;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one company's features. The first four entries of its companyassets.txt, other than Email
 * Setting and Background, are bound to four buttons, and four feature fragments are added once and
 * then switched with show/hide instead of being replaced.
 */
public class FeatureNavigationDashboard extends Activity implements View.OnClickListener{
  
	ImageView featureNavigationImage1;
	ImageView featureNavigationImage2;
	ImageView featureNavigationImage3;
	ImageView featureNavigationImage4;
	Button btnFeatureNavigation1;
	Button btnFeatureNavigation2;
	Button btnFeatureNavigation3;
	Button btnFeatureNavigation4;
	TextView featureNavigationText1;
	TextView featureNavigationText2;
	TextView featureNavigationText3;
	TextView featureNavigationText4;
	TextView txtCompanyName;
	ImageView btnBackToCompanyList;
	RelativeLayout fragmentContainer;
	RelativeLayout featureNavigationContainer1;
	RelativeLayout featureNavigationContainer2;
	RelativeLayout featureNavigationContainer3;
	RelativeLayout featureNavigationContainer4;
	Intent intent;
	SharedPreferences appSharedPrefence;
	/**
	 * Kept so loadFeatureFragments can test isVisible; after a recreation these are the instances
	 * found by tag rather than new ones.
	 */
	InformationFeatureFragmentActivity informationFragment;
	PdfFeatureFragmentActivity pdfFragment;
	VideoFeatureFragmentActivity videoFragment;
	GalleryFeatureFragmentActivity galleryFragment;
	/**
	 * Set in both branches of onCreate; loadFeatureFragments needs it to be non-null.
	 */
	FragmentManager fragmentManager;
	/**
	 * Replaced by a fresh transaction on every switch, so after a recreation it can stay null
	 * until the first button press without harm.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * Root folder under which each company's asset file is read as type/id/companyassets.txt.
	 */
	String touchbaseAppFolder;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_navigation_dashboard);
		intent = getIntent();
		fragmentContainer = (RelativeLayout)findViewById(R.id.featureFragmentContainer);
		txtCompanyName = (TextView)findViewById(R.id.txtFeatureNavigationDashboardCompanyName);
		btnBackToCompanyList = (ImageView)findViewById(R.id.btnFeatureNavigationDasbhardBack);
		
		btnFeatureNavigation1 = (Button)findViewById(R.id.featureNavigationButton1);
		btnFeatureNavigation2 = (Button)findViewById(R.id.featureNavigationButton2);
		btnFeatureNavigation3 = (Button)findViewById(R.id.featureNavigationButton3);
		btnFeatureNavigation4 = (Button)findViewById(R.id.featureNavigationButton4);
		
		touchbaseAppFolder = GetTouchbaseFolderPath.getFolderPath(FeatureNavigationDashboard.this);
		
		String strCompanyId = intent.getStringExtra("companyId");
		String strCompanyType = intent.getStringExtra("companyType");
		String strCompanyName = intent.getStringExtra("companyName");
		txtCompanyName.setText(strCompanyName);
		appSharedPrefence = TouchbaseConstants.touchbasePreference;
		
		btnBackToCompanyList.setOnClickListener(this);
		btnFeatureNavigation1.setOnClickListener(this);
		btnFeatureNavigation2.setOnClickListener(this);
		btnFeatureNavigation3.setOnClickListener(this);
		btnFeatureNavigation4.setOnClickListener(this);
		    
		 
	    // Runs before the saved-state check so the buttons get their text and tags on both paths,
	    // while the initial highlight loop further down runs only on a fresh start.
	    loadCompanyAssets(strCompanyId,strCompanyType);
	    // A recreated activity gets its fragments back under their tags, so they are not added again.
	    if(savedInstanceState != null){
	    	fragmentManager = getFragmentManager();
	    	informationFragment = (InformationFeatureFragmentActivity)fragmentManager.findFragmentByTag("infofragment");
	    	pdfFragment = (PdfFeatureFragmentActivity)fragmentManager.findFragmentByTag("pdffragment");
	    	videoFragment = (VideoFeatureFragmentActivity)fragmentManager.findFragmentByTag("videofragment");
	    	galleryFragment = (GalleryFeatureFragmentActivity)fragmentManager.findFragmentByTag("galleryfragment");
	    	return;
	    }
		informationFragment = new InformationFeatureFragmentActivity(FeatureNavigationDashboard.this, strCompanyType, strCompanyId);
		pdfFragment = new PdfFeatureFragmentActivity(FeatureNavigationDashboard.this, strCompanyType, strCompanyId);
		videoFragment = new VideoFeatureFragmentActivity(FeatureNavigationDashboard.this, strCompanyType, strCompanyId);
		galleryFragment = new GalleryFeatureFragmentActivity(FeatureNavigationDashboard.this, strCompanyType, strCompanyId);
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.featureFragmentContainer, informationFragment,"infofragment");
		fragmentTransaction.add(R.id.featureFragmentContainer, pdfFragment,"pdffragment");
		fragmentTransaction.add(R.id.featureFragmentContainer, videoFragment,"videofragment");
		fragmentTransaction.add(R.id.featureFragmentContainer, galleryFragment,"galleryfragment");
		// The back key never pops this entry, because onBackPressed below finishes the activity
		// without calling super.
		fragmentTransaction.addToBackStack(null);
		// Only the gallery fragment stays visible at start
		fragmentTransaction.hide(informationFragment);
		fragmentTransaction.hide(pdfFragment);
		fragmentTransaction.hide(videoFragment);
		
			fragmentTransaction.commit();	  
			// onClick keeps exactly one navigation button highlighted; the Images button, whose
			// gallery fragment is the one shown, starts as that one.
			for(Button btnFeature : new Button[]{btnFeatureNavigation1, btnFeatureNavigation2, btnFeatureNavigation3, btnFeatureNavigation4}){
				// A button with no tag is skipped, and if no bound feature has type Images, no
				// button starts highlighted even though the gallery is the visible fragment.
				if(btnFeature.getTag() != null && "Images".equals(((HashMap<String,String>)btnFeature.getTag()).get("featureType"))) btnFeature.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
			}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feature_navigation_dashboard, menu);
		return true;
	}
	
	void loadCompanyAssets(String strCompanyId,String strCompanyType){
		String strCompanyAssetsUrl = null;
		final String _FEATUREID = "FeatureID";
		final String _FEATURETYPE = "FeatureType";
		final String _FEATUREDISPNAME = "FeatureDispName";
		
		try{
			
			 // With folder F, type T and id 9, the file read is F/T/9/companyassets.txt.
			 strCompanyAssetsUrl = touchbaseAppFolder+"/"+strCompanyType+"/"+strCompanyId+"/"+"companyassets.txt";
			File companyAssetsFile = new File(strCompanyAssetsUrl);
			FileInputStream companyAssetsStream = new FileInputStream(companyAssetsFile);
			FileChannel fCompanyAssets = companyAssetsStream.getChannel();
			// The whole file is mapped from offset 0 to its size and decoded with the platform
			// default charset.
			MappedByteBuffer mbCompanyAssets = fCompanyAssets.map(FileChannel.MapMode.READ_ONLY, 0, fCompanyAssets.size());
			String strCompanyText = Charset.defaultCharset().decode(mbCompanyAssets).toString();
			// The text has already been decoded, so the channel and stream can be closed before
			// it is parsed.
			fCompanyAssets.close();
			companyAssetsStream.close();
			// Expects an object whose response array holds objects with string FeatureID,
			// FeatureType and FeatureDispName; a missing key throws, ends the loop there and
			// leaves the later buttons untagged.
			JSONObject dataObj = new JSONObject(strCompanyText);
			JSONArray jsonArr = dataObj.getJSONArray("response");
			
			// The first four features are bound to the four navigation buttons
			int intButton = -1;
			// intButton starts at -1 so the first counted feature becomes index 0, and skipped
			// types use up no button. Example: entries Email Setting, Info, Background, PDF bind
			// Info to button 1 and PDF to button 2.
			for(int intCompAsset=0; intCompAsset<jsonArr.length(); intCompAsset++) {
               String strFeatureID =jsonArr.getJSONObject(intCompAsset).getString(_FEATUREID);
               String strFeatureType =jsonArr.getJSONObject(intCompAsset).getString(_FEATURETYPE);
               String strFeatureDisplayName =jsonArr.getJSONObject(intCompAsset).getString(_FEATUREDISPNAME);
               if(!strFeatureType.equals("Email Setting") && !strFeatureType.equals("Background")){
            	   intButton++;
            	   if(intButton == 0){
                	   // Features past the fourth are read but bound to nothing. Example: a third
                	   // feature {FeatureType:"PDF", FeatureDispName:"Brochures"} gives button 3 the
                	   // text "Brochures" and a tag whose featureType is "PDF".
                	   HashMap<String,String> hmFeatures = new HashMap<String,String>();
     					hmFeatures.put("featureId", strFeatureID);
     					// featureName and featureType both receive the FeatureType value;
     					// loadFeatureFragments reads only featureType.
     					hmFeatures.put("featureName", strFeatureType);
     					hmFeatures.put("featureDisplayName", strFeatureDisplayName); 
     					hmFeatures.put("featureType", strFeatureType); 	
     					btnFeatureNavigation1.setText(strFeatureDisplayName);
     					hmFeatures.put("companyType", strCompanyType);
     					hmFeatures.put("companyId", strCompanyId); 	
     					btnFeatureNavigation1.setTag(hmFeatures);
                   }
                   else if(intButton == 1){
                	   HashMap<String,String> hmFeatures = new HashMap<String,String>();
     					hmFeatures.put("featureId", strFeatureID);
     					hmFeatures.put("featureName", strFeatureType);
     					hmFeatures.put("featureDisplayName", strFeatureDisplayName); 
     					hmFeatures.put("featureType", strFeatureType);
     					hmFeatures.put("companyType", strCompanyType);
     					hmFeatures.put("companyId", strCompanyId);
     					btnFeatureNavigation2.setText(strFeatureDisplayName);
     					btnFeatureNavigation2.setTag(hmFeatures);
                   }
                   else if(intButton == 2){
                	   HashMap<String,String> hmFeatures = new HashMap<String,String>();
     					hmFeatures.put("featureId", strFeatureID);
     					hmFeatures.put("featureName", strFeatureType);
     					hmFeatures.put("featureDisplayName", strFeatureDisplayName); 
     					hmFeatures.put("featureType", strFeatureType);
     					hmFeatures.put("companyType", strCompanyType);
     					hmFeatures.put("companyId", strCompanyId);
     					btnFeatureNavigation3.setText(strFeatureDisplayName);
     					btnFeatureNavigation3.setTag(hmFeatures);
                   }
                   else if(intButton == 3){
                	   HashMap<String,String> hmFeatures = new HashMap<String,String>();
     					hmFeatures.put("featureId", strFeatureID);
     					hmFeatures.put("featureName", strFeatureType);
     					hmFeatures.put("featureDisplayName", strFeatureDisplayName); 
     					hmFeatures.put("featureType", strFeatureType);
     					hmFeatures.put("companyType", strCompanyType);
     					hmFeatures.put("companyId", strCompanyId);
     					btnFeatureNavigation4.setText(strFeatureDisplayName);
     					btnFeatureNavigation4.setTag(hmFeatures);
                   }
               }
               	
				
			}
	
			
		}
		catch(Exception ckCompanyAssets){
			// Any failure, such as a missing file, bad JSON or a missing key, is only logged.
			// Buttons not yet bound keep their layout text and no tag, so pressing them does
			// nothing.
			Log.d("Testing",ckCompanyAssets.toString());
			
		}
	}
	@Override
	public void onClick(View v) {
		// Each button branch draws the border on the pressed button, clears the other three with
		// resource 0 and passes its own tag on. The highlight moves even when the tag is null or
		// its type matches no fragment.
		if(v.getId()==R.id.featureNavigationButton1){
			btnFeatureNavigation1.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
			btnFeatureNavigation2.setBackgroundResource(0);
			btnFeatureNavigation3.setBackgroundResource(0);
			btnFeatureNavigation4.setBackgroundResource(0);
			HashMap<String,String> fragmentRequiredData = (HashMap<String,String>) v.getTag(); 
			loadFeatureFragments(fragmentRequiredData); 
		}
		else if(v.getId()==R.id.featureNavigationButton2){
			btnFeatureNavigation2.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
			btnFeatureNavigation1.setBackgroundResource(0);
			btnFeatureNavigation4.setBackgroundResource(0);
			btnFeatureNavigation3.setBackgroundResource(0); 
			HashMap<String,String> fragmentRequiredData = (HashMap<String,String>) v.getTag(); 
			loadFeatureFragments(fragmentRequiredData);
		}
		else if(v.getId()==R.id.featureNavigationButton3){
			btnFeatureNavigation3.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
			btnFeatureNavigation2.setBackgroundResource(0);
			btnFeatureNavigation1.setBackgroundResource(0);
			btnFeatureNavigation4.setBackgroundResource(0);
			HashMap<String,String> fragmentRequiredData = (HashMap<String,String>) v.getTag(); 
			loadFeatureFragments(fragmentRequiredData);
		}
		else if(v.getId()==R.id.featureNavigationButton4){
			btnFeatureNavigation4.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
			btnFeatureNavigation3.setBackgroundResource(0);
			btnFeatureNavigation2.setBackgroundResource(0);
			btnFeatureNavigation1.setBackgroundResource(0);
			HashMap<String,String> fragmentRequiredData = (HashMap<String,String>) v.getTag(); 
			loadFeatureFragments(fragmentRequiredData);
		}
		else if(v.getId()==R.id.btnFeatureNavigationDasbhardBack){
			// isFromFavorite is a static flag held in TouchbaseConstants. When it is set, the
			// favorites screen is started before this activity finishes; otherwise the activity
			// just finishes.
			if(TouchbaseConstants.isFromFavorite){
	    		  Intent intcmpCompanyDetail = new Intent(FeatureNavigationDashboard.this,FavoritesActivityView.class);
	    		  startActivity(intcmpCompanyDetail);
	    		  finish();
	    	  }
	    	  else{
		         finish();
	    	  }
		}
	}
	
	/**
	 * Each recognised type runs one transaction that shows its fragment if it is hidden and hides
	 * any other that is visible, leaving the chosen one as the fragment shown. A type other than
	 * Images, PDF, Video or Info matches no branch and changes nothing.
	 */
	void loadFeatureFragments(HashMap<String, String>fragmentData){
		final String _FEATURETYPE = "featureType";
		
		// Buttons without a bound feature carry no tag
		if(fragmentData == null){
			return;
		}
		String strFeatureType = fragmentData.get(_FEATURETYPE);
		
		if(strFeatureType.equals("Images")){
			fragmentTransaction = fragmentManager.beginTransaction();
			// Visibility is tested on the fields while show and hide look the fragments up by tag.
			// Both refer to the same instances, because onCreate either adds the fragments under
			// these tags or recovers them by these tags.
			if(!galleryFragment.isVisible()){
			  fragmentTransaction.show(fragmentManager.findFragmentByTag("galleryfragment"));
			}
			if(informationFragment.isVisible()){
			  fragmentTransaction.hide(fragmentManager.findFragmentByTag("infofragment"));
			}
			if(pdfFragment.isVisible()){
			  fragmentTransaction.hide(fragmentManager.findFragmentByTag("pdffragment"));
			}
			if(videoFragment.isVisible()){
			  fragmentTransaction.hide(fragmentManager.findFragmentByTag("videofragment"));
			}
			fragmentTransaction.commit();
		}
		else if(strFeatureType.equals("PDF")){
			fragmentTransaction = fragmentManager.beginTransaction();
			if(informationFragment.isVisible()){
			  fragmentTransaction.hide(fragmentManager.findFragmentByTag("infofragment"));
			}
			if(!pdfFragment.isVisible()){
			  fragmentTransaction.show(fragmentManager.findFragmentByTag("pdffragment"));
			}
			if(videoFragment.isVisible()){
			  fragmentTransaction.hide(fragmentManager.findFragmentByTag("videofragment"));
			}
			if(galleryFragment.isVisible()){
				fragmentTransaction.hide(fragmentManager.findFragmentByTag("galleryfragment"));
			}
			fragmentTransaction.commit();
		}
		else if(strFeatureType.equals("Video")){
			fragmentTransaction = fragmentManager.beginTransaction();
			if(!videoFragment.isVisible()){
			    fragmentTransaction.show(fragmentManager.findFragmentByTag("videofragment"));
			}
			if(informationFragment.isVisible()){
			    fragmentTransaction.hide(fragmentManager.findFragmentByTag("infofragment"));
			}
			if(pdfFragment.isVisible()){
			    fragmentTransaction.hide(fragmentManager.findFragmentByTag("pdffragment"));
			}
			if(galleryFragment.isVisible()){
				fragmentTransaction.hide(fragmentManager.findFragmentByTag("galleryfragment"));
			}
			fragmentTransaction.commit();
		}
		else if(strFeatureType.equals("Info")){
			fragmentTransaction = fragmentManager.beginTransaction();
			if(!informationFragment.isVisible()){
			    fragmentTransaction.show(fragmentManager.findFragmentByTag("infofragment"));
			}
			if(pdfFragment.isVisible()){
			    fragmentTransaction.hide(fragmentManager.findFragmentByTag("pdffragment"));
			}
			if(videoFragment.isVisible()){
			    fragmentTransaction.hide(fragmentManager.findFragmentByTag("videofragment"));
			}
			if(galleryFragment.isVisible()){
				fragmentTransaction.hide(fragmentManager.findFragmentByTag("galleryfragment"));
			}
			fragmentTransaction.commit();
		}
		
		
	}
	 @Override
	  public void onBackPressed(){   
	       // Uses the same exit rule as the on-screen back button. super is not called, so the
	       // default back handling, including popping the fragment back stack, never runs.
	       if(TouchbaseConstants.isFromFavorite){
	    		  Intent intcmpCompanyDetail = new Intent(FeatureNavigationDashboard.this,FavoritesActivityView.class);
	    		  startActivity(intcmpCompanyDetail);
	    		  finish();
	    	  }
	    	  else{
		         finish();
	    	  }
	 }
	 @Override
	  protected void onStop() {
	    super.onStop();
	  }

	
}
