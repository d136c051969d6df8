/*
 * Binds each album in the static GalleryFeatureDetails.galleryDetails JSON array to a list row
 * showing the album name, a strip of image and video-thumbnail views built from files on local
 * storage, and a forward button. getView walks the album's "album_details" entries and builds one
 * local file path per entry. Tapping an entry opens FullScreenImageView with the whole album's
 * path and title lists and that entry's index. The forward button stores the row position in
 * filePosition and starts pdfConvert, which renders the album into a PDF in the app folder and
 * then opens EmailActivity with its path. getView writes the current album's id and name into
 * static GalleryFeatureDetails fields, and tap handlers write their own row's values back before
 * starting the next screen.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.constants.TouchbaseHintsConstant;
import com.cysanex.featuredetails.GalleryFeatureDetails;
import com.cysanex.featurehandlers.GalleryFeatureLists;
import com.cysanex.imageprocessor.DiskLruCache;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullScreenImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Per-adapter scratch state is shared by every getView call: the _album and _video fields,
 * imageToDisplay and viewHolder are overwritten for each entry, so anything that reads them later
 * sees the last entry bound.
 */
public class GalleryAdapter extends BaseAdapter {
    int loader = R.drawable.loader;
    Dialog dialog;
    ArrayList<String> filesToConvertToPDf = new ArrayList<String>();
    /**
     * Row position whose album pdfConvert renders. convertimagetopdf sets it and doInBackground
     * reads it when the task runs, so a later forward tap before that point replaces it.
     */
    int filePosition;
    /**
     * Scratch path of the entry being bound. It starts as the company album path, becomes the
     * VideoThumbs path for videos, and then has its extension swapped to .jpg for the thumbnail.
     */
    String imageToDisplay;

    boolean retVal = false;
    Activity context;
    LayoutInflater inflater;
    File touchbaseDirectory;
    DiskLruCache lruCache;
    String _albumImageUrl;
    String _albumImageName;
    String _albumImageTitle;
    String _videoThumbUrl;
    String _videoThumbName;

    /**
     * A single holder is shared by all rows. The loader callbacks in getView read this field when
     * they fire, not when they are created, so they touch whichever progress bar it holds at that
     * moment.
     */
    ViewHolder viewHolder;
    DisplayImageOptions options;

    /**
     * Needs an Activity rather than a plain Context because getView calls getLayoutInflater and
     * the forward button uses runOnUiThread. Each adapter built also calls init on the
     * process-wide ImageLoader singleton.
     */
    public GalleryAdapter(Activity c) {
        context = c;
        inflater = LayoutInflater.from(context);
        touchbaseDirectory = new File(GetTouchbaseFolderPath.getFolderPath(context));
        // The cache lives in a cachedir folder under the app folder and is capped at 1024 * 1024 *
        // 18 = 18,874,368 bytes.
        lruCache = DiskLruCache.openCache(context, new File(touchbaseDirectory + "/" + "cachedir"),
                1024 * 1024 * 18);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // One row per album in the static JSON array, so that array must be loaded before the list
        // asks for a count.
        return GalleryFeatureDetails.galleryDetails.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not album data; callers that need the album read
        // galleryDetails by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a fresh row on every call: the recycled view only decides whether a new ViewHolder is
     * made, and the newly inflated layout is always what gets returned. The row is filled from
     * galleryDetails at position, and its clicks are wired to full-screen viewing and PDF export.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View row = view;
        // This local shadows the field of the same name; it is rebuilt from the folder path on
        // each call, and every path below uses it.
        File touchbaseDirectory = new File(GetTouchbaseFolderPath.getFolderPath(context));

        if (!filesToConvertToPDf.isEmpty()) {
            filesToConvertToPDf.clear();
        }

        // When the list passes a recycled view, the shared holder is kept and its view references
        // are overwritten below.
        if (row == null) {

            viewHolder = new ViewHolder();

        }

        inflater = context.getLayoutInflater();

        // Inflated with no parent, so the layout_ attributes of the layout's root element are not
        // applied as parent params.
        row = inflater.inflate(R.layout.galleryimage_view, null);

        viewHolder.panelImgContainer = (LinearLayout) row
                .findViewById(R.id.galleryAlbumContainer);

        viewHolder.txtAlbumName = (TextView) row.findViewById(R.id.txtAlbumName);
        viewHolder.btnForward = (Button) row.findViewById(R.id.btnAlbumForward);
        viewHolder.albumProgressBar = (ProgressBar) row.findViewById(R.id.pdfForwardProgressBar);

        row.setTag(viewHolder);

        // Static hint references point at the views of the most recently built row.
        TouchbaseHintsConstant.btnGalleryForward = viewHolder.btnForward;

        try {
            // These statics feed both this row's label and the album segment of the file paths
            // below. If a key is missing, the exception is only printed and the value left by the
            // previously bound row remains.
            GalleryFeatureDetails.galleryFeatureAlbumName = GalleryFeatureDetails.galleryDetails
                    .getJSONObject(position).getString("album_name");
            GalleryFeatureDetails.galleryFeatureAlbumId = GalleryFeatureDetails.galleryDetails
                    .getJSONObject(position).getString("album_id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        viewHolder.txtAlbumName.setText(GalleryFeatureDetails.galleryFeatureAlbumName);
        TouchbaseHintsConstant.galleryTitle = viewHolder.txtAlbumName;

        try {
            // Each album item adds exactly one entry to each list, in item order, so index i
            // refers to item i in both. Every tap listener in this row captures these lists, so by
            // the time a tap happens they hold the whole album.
            final ArrayList<String> imageToDisplayFullScreen = new ArrayList<String>();
            final ArrayList<String> imageToDisplayTitile = new ArrayList<String>();

            // Each iteration re-reads album_details from the static array. An album with no
            // entries yields a row with only its name, and its forward button never gets a
            // listener.
            for (int i = 0; i < GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                    .getJSONArray("album_details").length(); i++) {
                _albumImageUrl = GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                        .getJSONArray("album_details").getJSONObject(i).getString("url");
                _albumImageTitle = GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                        .getJSONArray("album_details").getJSONObject(i).getString("title");
                _albumImageName = GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                        .getJSONArray("album_details").getJSONObject(i).getString("name");
                _videoThumbUrl = GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                        .getJSONArray("album_details").getJSONObject(i).getString("thumb_url");
                _videoThumbName = GalleryFeatureDetails.galleryDetails.getJSONObject(position)
                        .getJSONArray("album_details").getJSONObject(i).getString("thumb_name");

                // For example, folder /sdcard/tb, company 7, feature 3, album 12 and name a.jpg
                // give /sdcard/tb/7/3/12/a.jpg. The branch below is chosen by this path's ending,
                // which is the entry's name field.
                imageToDisplay = touchbaseDirectory + "/" + TouchbaseConstants.strCompanyId + "/"
                        + GalleryFeatureDetails.galleryFeatureId + "/"
                        + GalleryFeatureDetails.galleryFeatureAlbumId + "/" + _albumImageName;

                imageToDisplayTitile.add(_albumImageTitle);

                // Two views are inflated per entry but only one is attached: the thumbnail view
                // for video names, the image view otherwise.
                final View imgDisplay = inflater.inflate(R.layout.album_imagesdisplay,
                        (ViewGroup) row.findViewById(R.layout.album_imagesdisplay));

                final View inflatedVideoThumb = inflater.inflate(R.layout.galleryvideolayout,
                        (ViewGroup) row.findViewById(R.layout.galleryvideolayout));

                inflatedVideoThumb.setPadding(0, 0, 0, 0);

                viewHolder.videoImageView = (ImageView) inflatedVideoThumb
                        .findViewById(R.id.galleryVideoThumbImage);
                viewHolder.videoImagePlay = (ImageView) inflatedVideoThumb
                        .findViewById(R.id.galleryPlayVideoImage);

                viewHolder.imagedisplay = (ImageView) imgDisplay.findViewById(R.id.imagedisplay);
                viewHolder.progressbar = (ProgressBar) imgDisplay
                        .findViewById(R.id.GalleryProgressBar);

                viewHolder.imagedisplay.setVisibility(View.VISIBLE);

                // Kept as a string, since FullScreenImageView receives it as the imgPos extra.
                final String imagePosition = i + "";
                // A tapped video records its own entry and this row's album, not the last ones bound, and
                // the full-screen view a tap opens records swipes under this row's album.
                final String videoName = _albumImageName, videoTitle = _albumImageTitle;
                final String albumId = GalleryFeatureDetails.galleryFeatureAlbumId,
                        albumName = GalleryFeatureDetails.galleryFeatureAlbumName;
                viewHolder.imagedisplay.setImageBitmap(null);
                
                
                // Only .mp4, .mov and .m4v endings count as videos, and the match is
                // case-sensitive; a name like a.MP4 goes to the still-image branch.
                if (imageToDisplay.endsWith(".mp4")) {
                    viewHolder.panelImgContainer.addView(inflatedVideoThumb);

                    // Maps the video's name to its remote url in a shared static map, so a later
                    // entry with the same name replaces the earlier url.
                    GalleryFeatureLists.galleryVideoUrls.put(_albumImageName, _albumImageUrl);
                    
                    // Video thumbnails are looked up under the feature folder without the company
                    // segment. For clip.mp4 this gives <folder>/3/12/VideoThumbs/clip.mp4, which
                    // goes to the full-screen list, while <folder>/3/12/VideoThumbs/clip.jpg is
                    // what gets displayed.
                    imageToDisplay = touchbaseDirectory + "/"
                            + GalleryFeatureDetails.galleryFeatureId + "/"
                            + GalleryFeatureDetails.galleryFeatureAlbumId + "/" + "VideoThumbs" + "/" + _albumImageName;
                    
                    imageToDisplayFullScreen.add(imageToDisplay);
                    // String.replace swaps every occurrence, not only the suffix, so a name like
                    // a.mp4.mp4 becomes a.jpg.jpg.
                    imageToDisplay = imageToDisplay.replace(".mp4", ".jpg");

                    ImageLoader.getInstance().displayImage(
                            "file://" + imageToDisplay,
                            viewHolder.videoImageView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    viewHolder.progressbar.setProgress(0);
                                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }
                                
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                        int total) {
                                    // Float arithmetic keeps small ratios from truncating: 512 of
                                    // 2048 bytes gives 100.0 * 512 / 2048 = 25.0, which rounds to
                                    // 25.
                                    viewHolder.progressbar.setProgress(Math.round(100.0f * current
                                            / total));
                                }
                            });      
         
                    
                    // Unlike a still-image tap, a video tap writes an analytics record first,
                    // using this entry's captured album and name values rather than the shared
                    // fields.
                    viewHolder.videoImagePlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TouchbaseConstants.databaseHandler.insertRecordToAnalyticsTable(
                                    GalleryFeatureDetails.galleryFeatureId,
                                    GalleryFeatureDetails.galleryFeatureType,
                                    GalleryFeatureDetails.galleryFeatureIconName,
                                    GalleryFeatureDetails.galleryFeatureDispName,
                                    albumId, albumName, null,
                                    videoName, videoTitle, null, null, null, "1", "0");

                            TouchbaseConstants.killApp = false;
                            // Puts this row's album back into the shared statics, since later
                            // getView calls will have moved them to another album.
                            GalleryFeatureDetails.galleryFeatureAlbumId = albumId;
                            GalleryFeatureDetails.galleryFeatureAlbumName = albumName;
                            Intent intentFullScreen = new Intent(context,
                                    FullScreenImageView.class);
                            intentFullScreen.putStringArrayListExtra("imageurls",
                                    imageToDisplayFullScreen);
                            intentFullScreen.putStringArrayListExtra("titles",
                                    imageToDisplayTitile);
                            // imgPos is the entry's index i, which lines up with both lists
                            // because each item adds one path and one title.
                            intentFullScreen.putExtra("imgPos", imagePosition);
                            context.startActivity(intentFullScreen);

                        }
                    });                   

                } else if (imageToDisplay.endsWith(".mov")) {
                    // Same handling as the .mp4 branch, with .mov swapped for .jpg to find the
                    // thumbnail.
                    viewHolder.panelImgContainer.addView(inflatedVideoThumb);

                    

                    GalleryFeatureLists.galleryVideoUrls.put(_albumImageName, _albumImageUrl);
                    
                    imageToDisplay = touchbaseDirectory + "/"
                            + GalleryFeatureDetails.galleryFeatureId + "/"
                            + GalleryFeatureDetails.galleryFeatureAlbumId + "/" + "VideoThumbs" + "/" + _albumImageName;
                    
                    imageToDisplayFullScreen.add(imageToDisplay);

                    GalleryFeatureLists.galleryVideoUrls.put(_albumImageName, _albumImageUrl);
                    imageToDisplay = imageToDisplay.replace(".mov", ".jpg");

                    ImageLoader.getInstance().displayImage(
                            "file://" + imageToDisplay,
                            viewHolder.videoImageView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    viewHolder.progressbar.setProgress(0);
                                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }
                                
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                        int total) {
                                    viewHolder.progressbar.setProgress(Math.round(100.0f * current
                                            / total));
                                }
                            });      
                    

                    viewHolder.videoImagePlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TouchbaseConstants.databaseHandler.insertRecordToAnalyticsTable(
                                    GalleryFeatureDetails.galleryFeatureId,
                                    GalleryFeatureDetails.galleryFeatureType,
                                    GalleryFeatureDetails.galleryFeatureIconName,
                                    GalleryFeatureDetails.galleryFeatureDispName,
                                    albumId, albumName, null,
                                    videoName, videoTitle, null, null, null, "1", "0");

                            TouchbaseConstants.killApp = false;
                            GalleryFeatureDetails.galleryFeatureAlbumId = albumId;
                            GalleryFeatureDetails.galleryFeatureAlbumName = albumName;
                            Intent intentFullScreen = new Intent(context,
                                    FullScreenImageView.class);
                            intentFullScreen.putStringArrayListExtra("imageurls",
                                    imageToDisplayFullScreen);
                            intentFullScreen.putStringArrayListExtra("titles",
                                    imageToDisplayTitile);
                            intentFullScreen.putExtra("imgPos", imagePosition);
                            context.startActivity(intentFullScreen);

                        }
                    });

                } else if (imageToDisplay.endsWith(".m4v")) {

                    // Same handling as the .mp4 branch, for .m4v names.
                    viewHolder.panelImgContainer.addView(inflatedVideoThumb);

                    

                    GalleryFeatureLists.galleryVideoUrls.put(_albumImageName, _albumImageUrl);
                    
                    imageToDisplay = touchbaseDirectory + "/"
                            + GalleryFeatureDetails.galleryFeatureId + "/"
                            + GalleryFeatureDetails.galleryFeatureAlbumId + "/" + "VideoThumbs" + "/" + _albumImageName;
                    
                    imageToDisplayFullScreen.add(imageToDisplay);
                    imageToDisplay = imageToDisplay.replace(".m4v", ".jpg");

                    ImageLoader.getInstance().displayImage(
                            "file://" + imageToDisplay,
                            viewHolder.videoImageView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    viewHolder.progressbar.setProgress(0);
                                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    viewHolder.progressbar.setVisibility(View.GONE);
                                }
                                
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                        int total) {
                                    viewHolder.progressbar.setProgress(Math.round(100.0f * current
                                            / total));
                                }
                            });      
            
                    

                    viewHolder.videoImagePlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TouchbaseConstants.databaseHandler.insertRecordToAnalyticsTable(
                                    GalleryFeatureDetails.galleryFeatureId,
                                    GalleryFeatureDetails.galleryFeatureType,
                                    GalleryFeatureDetails.galleryFeatureIconName,
                                    GalleryFeatureDetails.galleryFeatureDispName,
                                    albumId, albumName, null,
                                    videoName, videoTitle, null, null, null, "1", "0");

                            TouchbaseConstants.killApp = false;
                            GalleryFeatureDetails.galleryFeatureAlbumId = albumId;
                            GalleryFeatureDetails.galleryFeatureAlbumName = albumName;
                            Intent intentFullScreen = new Intent(context,
                                    FullScreenImageView.class);
                            intentFullScreen.putStringArrayListExtra("imageurls",
                                    imageToDisplayFullScreen);
                            intentFullScreen.putStringArrayListExtra("titles",
                                    imageToDisplayTitile);
                            intentFullScreen.putExtra("imgPos", imagePosition);
                            context.startActivity(intentFullScreen);

                        }
                    });

                } else {

                    // Still images open full screen from the same company path they are displayed
                    // from.
                    imageToDisplayFullScreen.add(imageToDisplay);
                                 
                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                    viewHolder.imagedisplay.setVisibility(View.INVISIBLE);
                    // Picasso loads asynchronously, so into returns before the bitmap is set. The
                    // visibility changes after it take effect within this same call, leaving the
                    // image view visible while the load is still running.
                    Picasso.with(context).load("file://" + imageToDisplay)
                            .into(viewHolder.imagedisplay);
                    viewHolder.progressbar.setVisibility(View.GONE);
                    viewHolder.imagedisplay.setVisibility(View.VISIBLE);

                    
                    
                    
                    // After the loop this points at the last still image of the most recently
                    // built row.
                    TouchbaseHintsConstant.slideShowImage = viewHolder.imagedisplay;

                    // Image taps skip the analytics insert that video taps perform.
                    viewHolder.imagedisplay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            TouchbaseConstants.killApp = false;
                            GalleryFeatureDetails.galleryFeatureAlbumId = albumId;
                            GalleryFeatureDetails.galleryFeatureAlbumName = albumName;

                            Intent intentFullScreen = new Intent(context,
                                    FullScreenImageView.class);
                            intentFullScreen.putStringArrayListExtra("imageurls",
                                    imageToDisplayFullScreen);
                            intentFullScreen.putStringArrayListExtra("titles",
                                    imageToDisplayTitile);
                            intentFullScreen.putExtra("imgPos", imagePosition);
                            context.startActivity(intentFullScreen);
                        }
                    });

                    // Image views are attached in entry order after their listener is set, so the
                    // strip's order matches the list indexes.
                    viewHolder.panelImgContainer.addView(imgDisplay);

                }

                // Set again on every iteration with the same position, so the last assignment
                // stands; it is only set if the loop reaches at least one entry.
                viewHolder.btnForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click callbacks already run on the UI thread, so runOnUiThread runs this
                        // immediately; the PDF work itself happens on the AsyncTask's background
                        // thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                convertimagetopdf(position);

                            }
                        });

                    }
                });

            }
            return row;
        } catch (Exception e) {
            // A failure while reading album_details, including a malformed entry midway, is only
            // printed and leaves the row with the entries attached so far.
            e.printStackTrace();
        }
        return row;

    }

    /**
     * Records which album to export in filePosition, then starts pdfConvert; doInBackground
     * ignores the string argument.
     */
    protected void convertimagetopdf(int pos) {

        filePosition = pos;

        new pdfConvert().execute("");
    }

    /**
     * Static holder of a row's views. After getView finishes, the per-entry fields (imagedisplay,
     * progressbar and the two video views) point at the last entry's views.
     */
    public static class ViewHolder {
        protected LinearLayout panelImgContainer;
        protected RelativeLayout img_click;
        protected ImageView imagedisplay;
        protected ProgressBar progressbar;
        protected ImageView videoImageView;
        protected ImageView videoImagePlay;
        protected TextView txtAlbumName;
        protected Button btnForward;
        protected ProgressBar albumProgressBar;
    }

    /**
     * Runs in three steps: a dialog shown on the UI thread, PDF building on a background thread,
     * and dismissal back on the UI thread. It reads the album from filePosition when the
     * background step starts.
     */
    class pdfConvert extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is stored in the adapter field so onPostExecute can dismiss it; a second
            // export started before the first ends replaces the reference.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... val) {
            
            TouchbaseConstants.killApp = false;
            String folderPath = GetTouchbaseFolderPath.getFolderPath(context);

            // Page size is in PDF points of 1/72 inch. 1050 x 600 is landscape, about 14.6 x 8.3
            // inches, and 10-point margins on all sides leave 1030 x 580 for content.
            Rectangle pagesize = new Rectangle(1050, 600);
            Document document = new Document(pagesize, 10, 10, 10, 10);

            try {
                // The PDF is named after the album, such as <folder>/Summer.pdf, and an existing
                // file of that name is overwritten. If album_name can't be read, folderPath stays
                // the folder itself; opening a FileOutputStream on a directory then fails, and the
                // outer catch ends the task with no email screen.
                folderPath = folderPath + "/"
                        + GalleryFeatureDetails.galleryDetails.getJSONObject(filePosition)
                                .getString("album_name") + ".pdf";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {

                // The writer must be attached before document.open so that content added
                // afterwards is written to the file.
                PdfWriter.getInstance(document, new FileOutputStream(folderPath));

                document.open();

                try {

                    String strAlbumId = GalleryFeatureDetails.galleryDetails
                            .getJSONObject(filePosition).getString("album_id");

                    String tBaseDir = GetTouchbaseFolderPath.getFolderPath(context);

                    // Items are added in album order: each video becomes a text block and each
                    // other item an embedded image.
                    for (int i = 0; i < GalleryFeatureDetails.galleryDetails
                            .getJSONObject(filePosition).getJSONArray("album_details").length(); i++) {

                        String strUrl = GalleryFeatureDetails.galleryDetails
                                .getJSONObject(filePosition).getJSONArray("album_details")
                                .getJSONObject(i).getString("url");

                        String strFileName = GalleryFeatureDetails.galleryDetails
                                .getJSONObject(filePosition).getJSONArray("album_details")
                                .getJSONObject(i).getString("name");

                        String strTitle = GalleryFeatureDetails.galleryDetails
                                .getJSONObject(filePosition).getJSONArray("album_details")
                                .getJSONObject(i).getString("title");

                        // Videos are detected here by the url's extension, while getView uses the
                        // name, so an item whose url and name endings differ is handled
                        // differently in the two places.
                        if (strUrl.endsWith(".mp4")
                                || (strUrl.endsWith(".m4v") || strUrl.endsWith(".mov"))) {

                            Paragraph preface = new Paragraph("");
                            preface.setAlignment(Element.ALIGN_CENTER);
                            // The anchor's text and its link target are both the url, so the PDF
                            // shows the url itself as a clickable link.
                            Anchor anchor = new Anchor(strUrl);
                            anchor.setReference(strUrl);
                            preface.add(Chunk.NEWLINE);
                            preface.add(Chunk.NEWLINE);
                            preface.add(strTitle);
                            preface.add(Chunk.NEWLINE);
                            preface.add("Click link below to open video");
                            preface.add(Chunk.NEWLINE);
                            preface.add(anchor);
                            document.add(preface);

                        } else {

                            // Still images are read from the company's album folder by their "name" field.
                            String strFileToSend = tBaseDir + "/" + TouchbaseConstants.strCompanyId + "/"
                                    + GalleryFeatureDetails.galleryFeatureId + "/" + strAlbumId
                                    + "/" + strFileName;

                            // The stream is closed right after decoding, so the file handle isn't
                            // held while the PDF grows.
                            FileInputStream imageStream = new FileInputStream(new File(strFileToSend));
                            // decodeStream returns null for a file it can't decode. compress on
                            // null then throws, which skips the remaining items, closes the
                            // document in the finally below, and ends in the outer catch without
                            // opening the email screen.
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();

                            // Re-encoding at JPEG quality 100, the least lossy setting, hands
                            // iText bytes in one known format whatever the source file was.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            Image image = Image.getInstance(stream.toByteArray());

                            image.setAlignment(Image.ALIGN_CENTER);
                            // scalePercent(50) halves the image's width and height relative to its
                            // plain size before it is placed on the page.
                            image.scalePercent(50);
                            document.add(image);

                            // Four blank lines separate each image from the next item.
                            document.add(Chunk.NEWLINE);
                            document.add(Chunk.NEWLINE);
                            document.add(Chunk.NEWLINE);
                            document.add(Chunk.NEWLINE);

                            stream.flush();
                            stream.close();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally finishes the PDF file even when a JSON error or an image
                    // failure stops the loop early.
                    document.close();
                }

                // Reached only when no exception other than JSONException escaped the loop. A JSON
                // error midway still gets here, so the email screen may receive a PDF that covers
                // only the items before it.
                retVal = true;

                // EmailActivity receives the finished PDF's file path under the albumUrls key,
                // started after document.close has run.
                Intent emailIntent = new Intent(context, EmailActivity.class);
                emailIntent.putExtra("albumUrls", folderPath);
                context.startActivity(emailIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog stored by the most recent onPreExecute; doInBackground always
            // returns null, so result carries nothing.
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
