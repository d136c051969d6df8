/*
 * Builds a flat JSON array of searchable items from the feature list stored in assets.txt in the
 * app's folder. After construction, initializeSearchFeature must be called to fill resultsJson,
 * and getJSONResult then returns it serialized. Each entry of the "response" array is handled by
 * its FeatureType. Image galleries, video albums, websites and PDFs yield one item per album
 * entry, and Info yields one item per feature, with local paths built as
 * folder/FeatureID/album_id/name. Gallery parsing also fills the static maps
 * GalleryFeatureLists.galleryVideoUrls and SearchHandler.searchGalleryDetails.
 */
package com.cysanex.featurehandlers;

import android.content.Context;
import android.util.Log;

import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for setting up the Search feature.
 * It gets the data from feature list and pushes the JSON data to resultsJson.
 * @Function : getJSONResult - which return the complete search string as JSON 
 */
public class SearchFeatureHandler {
	/**
	 * Used only to locate the app's folder.
	 */
	Context context;

	public SearchFeatureHandler(Context mContext){
		this.context = mContext;
	}
	/**
	 * Grows with every initializeSearchFeature call and is never cleared, so a second call appends
	 * the same items again.
	 */
	public JSONArray resultsJson= new JSONArray();
	/**
	 * Returns "[]" until initializeSearchFeature has added items.
	 */
	public String getJSONResult()
	{
		return resultsJson.toString();
	}

	/**
	 * A missing required key or a parse error throws, which stops the whole loop and is only
	 * logged. Items already added stay in resultsJson, and feature types not handled below are
	 * skipped without error.
	 */
	public void initializeSearchFeature()
	{

		File assetsUrl=new File(GetTouchbaseFolderPath.getFolderPath(context));
		String jString=null;
		try
		{
			// The leading slash in the child name still resolves to assets.txt inside the folder.
			File touchbaseAssetsFile=new File(assetsUrl,"/assets.txt");
			FileInputStream stream = new FileInputStream(touchbaseAssetsFile);
			try {
				FileChannel fc = stream.getChannel();
				// Maps the whole file read-only and decodes it with the platform default charset
				// in one step.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				jString=Charset.defaultCharset().decode(bb).toString();
			}
			finally
			{
				stream.close();
			}

			JSONObject json= new JSONObject(jString);
			JSONArray jsonArray1 = json.getJSONArray("response");


			for(int i=0;i<jsonArray1.length();i++)
			{
				// FeatureID, FeatureType and FeatureDispName are required on every entry, whatever
				// its type.
				String featureId=jsonArray1.getJSONObject(i).getString("FeatureID").toString();
				String featureType=jsonArray1.getJSONObject(i).getString("FeatureType").toString();
				String featureDisplayName=jsonArray1.getJSONObject(i).getString("FeatureDispName").toString();
				// An Info feature yields a single item whose content is the raw feature_details
				// string.
				if(featureType.equals("Info"))
				{
					String content=jsonArray1.getJSONObject(i).getString("feature_details").toString();

					JSONObject jsonObject= new JSONObject();
					jsonObject.put("type",featureType);
					jsonObject.put("content", content);
					jsonObject.put("title", featureDisplayName);
					resultsJson.put(jsonObject);

				}
				else if(featureType.equals("Images"))
				{
					// Only the Images case checks for feature_details first. getString turns an
					// array value into its text, so an empty string skips the feature before it is
					// read as an array.
					if(jsonArray1.getJSONObject(i).has("feature_details"))
					{
						String strFeatureDetails=jsonArray1.getJSONObject(i).getString("feature_details").replace("!@#$%", "\n").toString();
						if(strFeatureDetails.equals(""))
						{

						}
						else
						{
							JSONArray galleryPhotosJSON=  jsonArray1.getJSONObject(i).getJSONArray("feature_details");
							
							for(int photoCategory=0;photoCategory<galleryPhotosJSON.length();photoCategory++)
							{
								
								String albumId=galleryPhotosJSON.getJSONObject(photoCategory).getString("album_id").toString();
								JSONArray albumContents=new JSONArray();
								String albumName=galleryPhotosJSON.getJSONObject(photoCategory).getString("album_name").toString();
								
								JSONArray actualPhotosJson=galleryPhotosJSON.getJSONObject(photoCategory).getJSONArray("album_details");
								for(int albumItem=0;albumItem<actualPhotosJson.length();albumItem++)
								{
									
									String title=actualPhotosJson.getJSONObject(albumItem).getString("title").toString();
									String name=actualPhotosJson.getJSONObject(albumItem).getString("name").toString();
									String thumbName=actualPhotosJson.getJSONObject(albumItem).getString("thumb_name").toString();
									String videoWeburl=actualPhotosJson.getJSONObject(albumItem).getString("url").toString();

								
									// The name's ending alone selects video handling: .mp4, .m4v,
									// or any name ending in mov.
									if(name.endsWith(".mp4")||name.endsWith(".m4v")||name.endsWith("mov"))
									{

										// With folder /f, FeatureID 7, album_id 2 and name a.mp4,
										// the video path is /f/7/2/Videos/a.mp4 and the thumbnail
										// is thumb_name under /f/7/2/VideoThumbs/.
										String videoFilePath=assetsUrl+"/"+featureId+"/"+albumId+"/Videos/"+name;
										String videoThumbPath=assetsUrl+"/"+featureId+"/"+albumId+"/VideoThumbs/"+thumbName;
										// The album entry's path uses the video's own name under
										// VideoThumbs, while videoThumbPath uses thumb_name.
										String albumVideoThumbPath = assetsUrl+"/"+featureId+"/"+albumId+"/VideoThumbs/"+name;
										

										// Keyed by file name, so a later video with the same name
										// replaces the earlier URL.
										GalleryFeatureLists.galleryVideoUrls.put(name, videoWeburl);

										JSONObject jobject = new JSONObject();
										jobject.put("title", title);
										jobject.put("path", albumVideoThumbPath);
										albumContents.put(jobject);
										JSONObject jsonObject= new JSONObject();
										jsonObject.put("title",title);
										jsonObject.put("type",featureType);
										jsonObject.put("videoFilePath", videoFilePath);
										// position is the item's index within its album, counted
										// over images and videos together.
										jsonObject.put("position",albumItem);
										jsonObject.put("albumname",albumName);
										jsonObject.put("videoThumbPath", videoThumbPath);
										jsonObject.put("url", videoWeburl);
										jsonObject.put("isVideo", "true");
										resultsJson.put(jsonObject);


									}
									else
									{

										// Images sit directly in the album folder, for example
										// /f/7/2/b.jpg.
										String imageFilePath=assetsUrl+"/"+featureId+"/"+albumId+"/"+name;
										JSONObject jobject = new JSONObject();
										jobject.put("title", title);
										jobject.put("path", imageFilePath);
										albumContents.put(jobject);
										JSONObject jsonObject= new JSONObject();
										jsonObject.put("title",title);
										jsonObject.put("type",featureType);
										jsonObject.put("imageFilePath", imageFilePath);
										jsonObject.put("position",albumItem);
										jsonObject.put("albumname",albumName);
										jsonObject.put("isVideo", "false");
										resultsJson.put(jsonObject);
									}
									
								}
								// Albums with an empty name are not stored, and a repeated album
								// name replaces the earlier album's contents.
								if(!albumName.equals(""))
									SearchHandler.searchGalleryDetails.put(albumName, albumContents);
								
							}
						}
					}
				}
				else if(featureType.equals("Video"))
				{
					// Video features add a category per video but carry no album name or position.
					JSONArray videoAlbumsJSON = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					for(int videoAlbumCategory=0;videoAlbumCategory<videoAlbumsJSON.length();videoAlbumCategory++)
					{
						String albumId=videoAlbumsJSON.getJSONObject(videoAlbumCategory).getString("album_id").toString();
						JSONArray videoDataJSON=videoAlbumsJSON.getJSONObject(videoAlbumCategory).getJSONArray("album_details");
						for(int video=0;video<videoDataJSON.length();video++)
						{
							String title=videoDataJSON.getJSONObject(video).getString("title").toString();
							String name=videoDataJSON.getJSONObject(video).getString("name").toString();
							String thumbName=videoDataJSON.getJSONObject(video).getString("thumb_name").toString();
							String category=videoDataJSON.getJSONObject(video).getString("category").toString();
							String videoFilePath=assetsUrl+"/"+featureId+"/"+albumId+"/Videos/"+name;
							String videoThumbPath=assetsUrl+"/"+featureId+"/"+albumId+"/VideoThumbs/"+thumbName;
							String videoWeburl=videoDataJSON.getJSONObject(video).getString("url").toString();
							JSONObject jsonObject= new JSONObject();
							jsonObject.put("title",title);
							jsonObject.put("type",featureType);
							jsonObject.put("videoFilePath", videoFilePath);
							jsonObject.put("videoThumbPath", videoThumbPath);
							jsonObject.put("isVideo", "true");
							jsonObject.put("category", category);
							jsonObject.put("url", videoWeburl);
							resultsJson.put(jsonObject);

						}
					}
				}
				else if(featureType.equals("Single website"))
				{
					// Website entries keep only title and url, and album_id is not read.
					JSONArray websiteDataJSON = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					for(int webData=0;webData<websiteDataJSON.length();webData++)
					{
						JSONArray actualWebsiteDataJSON=websiteDataJSON.getJSONObject(webData).getJSONArray("album_details");
						for(int actualWebData=0;actualWebData<actualWebsiteDataJSON.length();actualWebData++)
						{

							String title=actualWebsiteDataJSON.getJSONObject(actualWebData).getString("title").toString();

							String url=actualWebsiteDataJSON.getJSONObject(actualWebData).getString("url").toString();

							JSONObject jsonObject= new JSONObject();
							jsonObject.put("title",title);
							jsonObject.put("type",featureType);
							jsonObject.put("url", url);
							resultsJson.put(jsonObject);

						}
					}
				}
				else if(featureType.equals("PDF"))
				{
					JSONArray pdfDataJSON = jsonArray1.getJSONObject(i).getJSONArray("feature_details");
					for(int pdfCategory=0;pdfCategory<pdfDataJSON.length();pdfCategory++)
					{
						String albumId=pdfDataJSON.getJSONObject(pdfCategory).getString("album_id").toString();
						JSONArray actualpdfData=pdfDataJSON.getJSONObject(pdfCategory).getJSONArray("album_details");
						for(int pdfAlbum=0;pdfAlbum<actualpdfData.length();pdfAlbum++)
						{
							String title=actualpdfData.getJSONObject(pdfAlbum).getString("title").toString();
							String name=actualpdfData.getJSONObject(pdfAlbum).getString("name").toString();
							// PDFs also sit directly in the album folder, but are stored under
							// filePath rather than imageFilePath.
							String pdfFilePath=assetsUrl+"/"+featureId+"/"+albumId+"/"+name;
							JSONObject jsonObject= new JSONObject();
							jsonObject.put("title",title);
							jsonObject.put("type",featureType);
							jsonObject.put("filePath", pdfFilePath);
							resultsJson.put(jsonObject);
						}
					}
				}
			}
			
			

		}
		catch(Exception e)
		{
			Log.d("Testing","SearchFeatueHandler.java Error : "+e.toString());
		}



	}

}
