/*
 * Shows the documents of one PDF feature as a list and forwards the chosen ones by email.
 * onCreateView only finds the views. onResume empties the shared static lists in PdfFeatureDetails
 * and PdfListHandler, and loadData then refills PdfFeatureDetails from the company's cached
 * companyassets.txt for the feature id in the fragment arguments. The list adapter is set only
 * when loadData found at least one document. The forward button collects the local paths whose
 * flag in PdfListHandler.pdfToForward is true. It hands them to EmailActivity with the titles and,
 * when one file is chosen, that file's mail headers.
 */
package com.cysanex.featurefragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.PDFAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.PdfFeatureDetails;
import com.cysanex.featurehandlers.PdfListHandler;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.views.EmailActivity;
import com.cysanex.widgets.TouchbaseShowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This is a Normal Fragment which will show the PDF Layout to show the pdf documents.
 */
public class PDFFragmentActivity extends Fragment{
	
	ListView pdfList;
	/**
	 * Static, so it holds the button of whichever instance of this fragment ran onCreateView last.
	 */
	public static Button btnForward;
	PDFAdapter pdfAdapter;
	TextView txtHeading;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
				
		View myFragmentView = inflater.inflate(R.layout.pdf_activity, container, false);
		
		txtHeading=(TextView) myFragmentView.findViewById(R.id.txtPdfHeading);
		pdfList=(ListView) myFragmentView.findViewById(R.id.listPdf);
		btnForward=(Button) myFragmentView.findViewById(R.id.btnForwardAllPdfs);
		
		

	    return myFragmentView;
    }
	
	@Override
	public void onResume() {
				
		super.onResume();
		
		// Only pdfNames is tested, and the three lists parallel to it are emptied with it so that
		// loadData starts from empty lists and indexes line up again. pdfMailDetails is left as it
		// is, and loadData's put replaces entries that have the same title.
		if(!PdfFeatureDetails.pdfNames.isEmpty()){
			PdfFeatureDetails.pdfNames.clear();
			PdfFeatureDetails.pdfUrls.clear();
			PdfFeatureDetails.pdfHttpPdfUrls.clear();
			PdfFeatureDetails.pdfTitles.clear();
		}
		
		
		// Drops the selection of the previous visit so a new forward starts with no paths
		// collected.
		if(!PdfListHandler.pdfListToForward.isEmpty()){
			
			PdfListHandler.pdfListToForward.clear();
			PdfListHandler.pdfToForward.clear();
			PdfListHandler.pdfToForwardTitles.clear();
			PdfListHandler.pdfToForward.clear();
			
		}
		
		
		
		// The caller must set arguments with a FeatureId, because getArguments returns null when
		// none were set and this line would then throw.
		final String featureId=getArguments().getString("FeatureId");
		loadData(featureId, getActivity());
				
		// pdfNames gets one entry per document that loadData appended, so zero means the feature
		// had no documents or the file could not be read or parsed.
		if(PdfFeatureDetails.pdfNames.size()>0){
	        pdfAdapter=new PDFAdapter(getActivity());
	        pdfList.setAdapter(pdfAdapter);
		}else{
			txtHeading.setText("No documents to load.");
			btnForward.setVisibility(View.GONE);
		}
		
		// A new listener is set on each resume and replaces the one set before.
		btnForward.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// pdfToForward holds one Boolean per row in the same order as pdfUrls, so index i
				// picks both the flag and the local path.
				final int sizeOfPdfs=PdfListHandler.pdfToForward.size();
				int NoOfFilesToForward=0;
				int FilePosition = 0;
				
				for(int i=0;i<sizeOfPdfs;i++){
					
					// The contains check stops a path from being added twice on repeated presses.
					// NoOfFilesToForward counts only the paths added on this press, and
					// FilePosition ends on the last of them. Example: flags [false, true, false]
					// give one path, a count of 1 and FilePosition 1, while flags [true, false,
					// true] give two paths, a count of 2 and FilePosition 2.
					if(PdfListHandler.pdfToForward.get(i).booleanValue() == true && !PdfListHandler.pdfListToForward.contains(PdfFeatureDetails.pdfUrls.get(i))){
						
						PdfListHandler.pdfListToForward.add(PdfFeatureDetails.pdfUrls.get(i));
						NoOfFilesToForward=NoOfFilesToForward+1;
						FilePosition = i;
					}									
				}
				
				// check if no content is selected
				if(PdfListHandler.pdfListToForward.size()==0){
					getActivity().runOnUiThread(new Runnable() {
					     public void run() {
							// reset flag killApp before showing TouchbaseShowAlertDialog
							TouchbaseConstants.killApp = false;

					    	 TouchbaseShowAlertDialog NoContentToForward = new TouchbaseShowAlertDialog(getActivity(), "Touchbase", "No Document Selected\nSelect alteast 1 Document to forward.", "pdfalert");
					    	 NoContentToForward.showDialog();
					     }
					});
				} else {
					// reset flag killApp before going to EmailActivity
					TouchbaseConstants.killApp = false;
					// user has select a content to forward, launch email activity
					Intent emailIntent=new Intent(getActivity(),EmailActivity.class);
					// Local file paths are sent, not the http urls, and the titles are the whole
					// pdfTitles list, not only the selected ones.
					emailIntent.putStringArrayListExtra("pdfUrls", PdfListHandler.pdfListToForward);
					emailIntent.putStringArrayListExtra("pdfTitles", PdfFeatureDetails.pdfTitles);
					
					// only selected 1 PDF to share, get mail headers
					if(NoOfFilesToForward==1){
						// pdfNames holds titles, and loadData keys pdfMailDetails by title, so
						// this lookup finds the headers of the one selected document. Each value
						// is null where the item had no mail_cc, mail_bcc, mail_subject or
						// mail_body.
						String strFileName=PdfFeatureDetails.pdfNames.get(FilePosition);
						
						 HashMap<String, String> hashMapValues = (HashMap) PdfFeatureDetails.pdfMailDetails.get(strFileName);
						 String strCc, strBcc, strSubject, strMessage;
						 strCc = hashMapValues.get("cc");
						 strBcc = hashMapValues.get("bcc");
						 strSubject = hashMapValues.get("subject");
						 strMessage = hashMapValues.get("message");
						 emailIntent.putExtra("cc", strCc);
						 emailIntent.putExtra("bcc", strBcc);
						 emailIntent.putExtra("message", strMessage);
						 emailIntent.putExtra("subject", strSubject);						
					}
					getActivity().startActivity(emailIntent);
					
				}
			}		
		});
		
		
	}
	
			
/**
 * Reads the whole of <folder>/<strCompanyId>/companyassets.txt and walks response, then
 * feature_details (the albums), then album_details (the documents), appending one entry per
 * document to the parallel lists. A missing file or a missing required key throws into the catch,
 * so the lists keep only the documents appended before the failure.
 */
void loadData(String featureId, Context context){
		

		File assetsUrl = new File(GetTouchbaseFolderPath.getFolderPath(context));
						
		try {
			
			File file = new File( assetsUrl, "/"+TouchbaseConstants.strCompanyId+"/companyassets.txt" );			
		    String jString = null;		
		    FileInputStream stream = new FileInputStream(file);

		    try {
		        FileChannel fc = stream.getChannel();
		        // Maps the whole file read-only and decodes it with the device's default charset,
		        // and the finally block closes the stream whether decoding succeeds or fails.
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
				// getString throws when any of these five keys is missing, in every feature and
				// not only the matching one, and that ends the whole parse.
				String featureType = jsonArray1.getJSONObject(i).getString("FeatureType").toString();
				String featureDisplayName = jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
				String featureIconUrl = jsonArray1.getJSONObject(i).getString("feature_icon_url").toString();
				String featureIconName = jsonArray1.getJSONObject(i).getString("icon_name").toString();
				
				
				// save details to pdf feature details class
				if(featureType.equals("PDF") && _featureId.equals(featureId)){
					// Only the feature whose type is PDF and whose id equals the argument gets
					// here, and the static feature fields take its values.
					PdfFeatureDetails.pdfFeatureId = _featureId;
					PdfFeatureDetails.pdfFeatureType = featureType;
					PdfFeatureDetails.pdfFeatureDisplayName = featureDisplayName;
					PdfFeatureDetails.pdfFeatureIconUrl = featureIconUrl;
					PdfFeatureDetails.pdfFeatureIconName = featureIconName;
					
					
					JSONArray pdfDetails = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					
					for(int j=0;j<pdfDetails.length();j++){
						
						// With several albums, pdfAlbumId and pdfAlbumName end with the last
						// album's values. The path built below still uses the current album's id,
						// because it is read in the same pass.
						PdfFeatureDetails.pdfAlbumId = pdfDetails.getJSONObject(j).getString("album_id");
						PdfFeatureDetails.pdfAlbumName = pdfDetails.getJSONObject(j).getString("album_name").toString();
						// The heading ends showing the last album's name, and onResume overwrites
						// it when no document was found.
						txtHeading.setText(PdfFeatureDetails.pdfAlbumName);
						
						JSONArray albumDetailsArray = pdfDetails.getJSONObject(j).getJSONArray("album_details");
						
						for(int k=0;k<albumDetailsArray.length();k++){
							

							String _pdfTitle=albumDetailsArray.getJSONObject(k).getString("title");
							String _pdfName=albumDetailsArray.getJSONObject(k).getString("name");
							String _httpPdfUrl=albumDetailsArray.getJSONObject(k).getString("url");
							// Example: folder F, company 7, feature 12, album 3 and name a.pdf
							// give F/7/12/3/a.pdf.
							String _pdfUrl = assetsUrl+"/"+TouchbaseConstants.strCompanyId+"/"+featureId+"/"+PdfFeatureDetails.pdfAlbumId+"/"+_pdfName;
							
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
							
							// Keyed by title, so two documents with the same title share one
							// entry, the later one, while the lists keep both. pdfNames and
							// pdfTitles both receive the title.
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
			// Logs under the tag Testing and returns, and onResume then checks pdfNames to decide
			// what to show.
			Log.d("Testing", "Error on Image Fragment : " + e.toString());
	    }
	}

	
}
