/*
 * Lists every PDF document of a company from its cached companyassets.txt. onCreateView takes the
 * company type and id from the hosting activity's intent. loadData then replaces the shared static
 * lists in PdfFeatureDetails with fresh ones and fills them. The view afterwards shows either
 * PdfFeatureFragmentAdapter over those lists or a no-documents container. No feature id is
 * filtered on, so the documents of all features whose type is PDF are gathered into one list.
 */
package com.cysanex.featurefragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.PdfFeatureFragmentAdapter;
import com.cysanex.featuredetails.PdfFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This is a Normal Fragment which will show the PDF Layout to show the pdf documents.
 */

@SuppressLint("ValidFragment")
public class PdfFeatureFragmentActivity extends Fragment{
	
	ListView listView;
	TextView txtInformationFeatureText;
	Activity activity;
	RelativeLayout noPdfTexContainer;
	String strCompanyType, strCompanyId;
	
	/**
	 * The system uses this public no-argument constructor when it recreates the fragment, which
	 * leaves the fields null until onCreateView sets them.
	 */
	public PdfFeatureFragmentActivity(){
	}
	
	/**
	 * All state arrives through this constructor rather than through fragment arguments. This is
	 * why the ValidFragment lint is suppressed. onCreateView reads it again from its activity.
	 */
	public PdfFeatureFragmentActivity(Activity activity, String companyType, String companyID){
		this.activity = activity;
		this.strCompanyType = companyType;
		this.strCompanyId = companyID;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
				
		// Inflated with no parent, so the root's layout params from the XML are not applied here,
		// and the fragment system attaches the returned view.
		View pdfFragmentView = inflater.inflate(R.layout.featurefragment_pdflayout,null );
		// Read again here, since a fragment the system rebuilds has none of them.
		activity = getActivity();
		// If the intent lacks these extras they are null, and string concatenation then puts the
		// text null into the file path.
		strCompanyType = activity.getIntent().getStringExtra("companyType");
		strCompanyId = activity.getIntent().getStringExtra("companyId");
		noPdfTexContainer = (RelativeLayout) pdfFragmentView.findViewById(R.id.noPdfTextContainer);
		listView=(ListView) pdfFragmentView.findViewById(R.id.featurePdfFragmentListView);
		
				
		// Must run before the size check, which reads the lists loadData has just filled.
		loadData(activity);
		
		
		// Zero means no PDF document was found or the file could not be read or parsed.
		if(PdfFeatureDetails.pdfNames.size() == 0){
			noPdfTexContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			PdfFeatureFragmentAdapter pdfFragmentAdapter=new PdfFeatureFragmentAdapter(activity, strCompanyType, strCompanyId);
			listView.setAdapter(pdfFragmentAdapter);
		}
		
	    return pdfFragmentView;
    }
	
			
/**
 * New lists are assigned before parsing, so a failed parse leaves empty lists rather than those of
 * an earlier load. The five mail lists are reset but not filled here, and pdfMailDetails is not
 * replaced, so its entries are overwritten by title.
 */
void loadData(Context context){

		File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(context));
			
		
		PdfFeatureDetails.pdfNames=new ArrayList<String>();
		PdfFeatureDetails.pdfUrls=new ArrayList<String>();
		PdfFeatureDetails.pdfHttpPdfUrls= new ArrayList<String>();
		PdfFeatureDetails.pdfTitles=new ArrayList<String>();
		
		PdfFeatureDetails.pdfMailTo=new ArrayList<String>();
		PdfFeatureDetails.pdfMailCC=new ArrayList<String>();
		PdfFeatureDetails.pdfMailBcc=new ArrayList<String>();
		PdfFeatureDetails.pdfMailSubject=new ArrayList<String>();
		PdfFeatureDetails.pdfMailBody=new ArrayList<String>();
		
		
		try {
			
			// The path is <folder>/<companyType>/<companyId>/companyassets.txt. The whole file is
			// mapped and decoded with the default charset, and the finally block closes the
			// stream.
			File file = new File( assetsUrl, "/"+strCompanyType+"/"+strCompanyId+"/companyassets.txt" );			
		    String jString = null;		
		    FileInputStream stream = new FileInputStream(file);

		    try {
		        FileChannel fc = stream.getChannel();
		        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		        jString = Charset.defaultCharset().decode(bb).toString();
		    }
		    finally {
		        stream.close();
		    }
		
			JSONObject json=new JSONObject(jString);			
				
			JSONArray jsonArray1=json.getJSONArray("response");
			for(int i=0;i<jsonArray1.length();i++){
				
				//get feature details				
				String _featureId = jsonArray1.getJSONObject(i).getString("FeatureID").toString();
				// All five keys must exist in every feature, and a missing one throws and ends the
				// parse with only the earlier documents kept.
				String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
				String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
				String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
				String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
				
				
				// save details to pdf feature details class
				if(featureType.equals("PDF")){
					// Every PDF feature is taken, and when there are several, these fields and the
					// album fields below end with the last one's values while the documents of all
					// of them accumulate.
					PdfFeatureDetails.pdfFeatureId = _featureId;
					PdfFeatureDetails.pdfFeatureType = featureType;
					PdfFeatureDetails.pdfFeatureDisplayName = featureDisplayName;
					PdfFeatureDetails.pdfFeatureIconUrl = featureIconUrl;
					PdfFeatureDetails.pdfFeatureIconName = featureIconName;
					
					JSONArray pdfDetails = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					for(int j=0;j<pdfDetails.length();j++){
						
						PdfFeatureDetails.pdfAlbumId = pdfDetails.getJSONObject(j).getString("album_id");
						PdfFeatureDetails.pdfAlbumName = pdfDetails.getJSONObject(j).getString("album_name").toString();
						JSONArray albumDetailsArray = pdfDetails.getJSONObject(j).getJSONArray("album_details");
						
						for(int k=0;k<albumDetailsArray.length();k++){

							String _pdfTitle=albumDetailsArray.getJSONObject(k).getString("title");
							String _pdfName=albumDetailsArray.getJSONObject(k).getString("name");
							String _httpPdfUrl=albumDetailsArray.getJSONObject(k).getString("url");
							// Uses this feature's own id, so each path points into its feature's
							// folder. Example: type T, company 7, feature 12, album 3 and name
							// a.pdf give <folder>/T/7/12/3/a.pdf.
							String _pdfUrl = assetsUrl+"/"+strCompanyType+"/"+strCompanyId+"/"+_featureId+"/"+PdfFeatureDetails.pdfAlbumId+"/"+_pdfName;
							
							// Each mail field stays null unless the document object has its key.
							String strCc = null;
							String strBcc = null;
							String strSubject = null;
							String strMessage = null;
							
							if(albumDetailsArray.getJSONObject(k).has("mail_cc")){
								strCc = albumDetailsArray.getJSONObject(k).getString("mail_cc");
							}
							
							if(albumDetailsArray.getJSONObject(k).has("mail_bcc")){
								strBcc = albumDetailsArray.getJSONObject(k).getString("mail_bcc");
							}
							
							if(albumDetailsArray.getJSONObject(k).has("mail_subject")){
								strSubject = albumDetailsArray.getJSONObject(k).getString("mail_subject");
							}
							if(albumDetailsArray.getJSONObject(k).has("mail_body")){
								strMessage = albumDetailsArray.getJSONObject(k).getString("mail_body");
							}
							
						  HashMap<String, String> values = new HashMap<String, String>();
							  values.put("cc", strCc);
							  values.put("bcc", strBcc);
							  values.put("subject", strSubject);
							  values.put("message", strMessage);							
							
							// Keyed by title, so documents with the same title, even from
							// different features, share the later entry while the lists keep both.
							PdfFeatureDetails.pdfMailDetails.put(_pdfTitle, values);
							PdfFeatureDetails.pdfUrls.add(_pdfUrl);
							PdfFeatureDetails.pdfTitles.add(_pdfTitle);
							PdfFeatureDetails.pdfNames.add(_pdfTitle);	
							PdfFeatureDetails.pdfHttpPdfUrls.add(_httpPdfUrl);

						}
					}
				}
			}
		

		} catch (Exception e) {
			// Logs under the tag Testing and returns, and onCreateView then chooses the view by
			// the size of pdfNames.
			Log.d("Testing", "Error on Image Fragment : " + e.toString());
	    }
	}

	
}
