/*
 * Lists delegate companies as tiles, reading each record from the static
 * CompanyFeatureDetails.delegatesCompanyJsonArray on every call. Each tile shows the company name,
 * a logo loaded with Picasso from the local folder, and a star whose state is a boolean preference
 * keyed by company id. Tapping a tile scans the update status JSON in
 * TouchbaseConstants.strCompanyUpdateStatus for this company and either raises an update dialog or
 * opens FeatureNavigationDashboard. Tapping the star adds or removes a favourites database row and
 * flips the preference. A kilobyte-sized LRU cache, a background decode task and sampling helpers
 * are kept alongside.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.cysanex.FeatureNavigationDashboard;
import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.database.DatabaseQueryConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.http.CysanexResponseHandler;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.widgets.TouchbaseShowAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelegatesComapanyAdapter extends BaseAdapter implements CysanexResponseHandler{

    Activity activity;
    LayoutInflater layoutInflator;
    File touchbaseDirectory;
    DisplayImageOptions options;
    /**
     * Holds decoded bitmaps keyed by file path; capacity and entry sizes are both in kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    // Company type (also the folder of the logos) and the key of its list in the update status
    String strCompanyType = "Delegates", strUpdateListKey = "delegatelist";
    public DelegatesComapanyAdapter(Activity act) {
        this.activity = act;
        layoutInflator = this.activity.getLayoutInflater();
        touchbaseDirectory = new File(GetTouchbaseFolderPath.getFolderPath(activity));
        // Cache size in kilobytes: an eighth of the maximum heap
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        // For example, a 64 MB heap is 65536 KB, giving a cache of 8192 KB.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in kilobytes to match the capacity; integer division counts
                // a 40,000-byte bitmap as 39.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    @Override
    public int getCount() {
        // No list yet, as after a first launch without the server, shows no companies.
        return getCompanyJsonArray() == null ? 0 : getCompanyJsonArray().length();
    }

    JSONArray getCompanyJsonArray() {
        // The list is read from the static field on every call, so a new array assigned there is
        // picked up by the next getCount or getView.
        return CompanyFeatureDetails.delegatesCompanyJsonArray;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row is inflated once and its child views are kept in the tag; a recycled row
        // reuses them. Every view set below must therefore be set on every call, including the
        // blank-row case in the catch.
        if( convertView == null ){
            holder = new ViewHolder();
            convertView = layoutInflator.inflate(R.layout.companytiles_layoutstyle, null);
            holder.btnAddToFavorites = (ImageView) convertView.findViewById(R.id.btnAddToFavorites);
            holder.companyLogoImage = (ImageView) convertView.findViewById(R.id.companyLogoImage);
            holder.lblCompanyName = (TextView) convertView.findViewById(R.id.companyTitlesCompanyName);
            convertView.setTag(holder);
        }
        else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // A missing key in the record throws and sends the row to the catch block below.
            final String strCompanyName = getCompanyJsonArray().getJSONObject(position).getString("company_name").toString();
            final String strCompanyId = getCompanyJsonArray().getJSONObject(position).getString("company_id").toString();
            final String strCompanyLogoName = getCompanyJsonArray().getJSONObject(position).getString("company_logo_name").toString();
            // For example, folder "/d", id "12" and logo "l.png" give
            // "/d/Delegates/12/CompanyLogo/l.png"; this path is also what the favourites row
            // stores.
            final String imageToDisplay = touchbaseDirectory+"/"+strCompanyType+"/"+strCompanyId+"/CompanyLogo/"+strCompanyLogoName;

//			Setting Company Name
            holder.lblCompanyName.setText(strCompanyName);

            // Both star bitmaps are decoded from resources on every getView call and captured by
            // the star's click handler.
            final Bitmap bitmapEmptyStar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.emptystar);
            final Bitmap bitmapFilledStar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.landingpagestar);

            // The preference has three states: no key and false both show the empty star, and only
            // true shows the filled one.
            if (TouchbaseConstants.touchbasePreference.contains(strCompanyId)){
                if (TouchbaseConstants.touchbasePreference.getBoolean(strCompanyId, false)){
                    holder.btnAddToFavorites.setImageBitmap(bitmapFilledStar);
                }
                else {
                    holder.btnAddToFavorites.setImageBitmap(bitmapEmptyStar);
                }

            }
            else {
                holder.btnAddToFavorites.setImageBitmap(bitmapEmptyStar);
            }

//			Loading Image
            Picasso.with(activity).load("file://"+imageToDisplay).placeholder(R.drawable.loader).noFade().into(holder.companyLogoImage);
            // The id kept in the tag is read back at click time and compared with the update
            // entries, so it matches whatever company the row holds when tapped.
            holder.companyLogoImage.setTag(strCompanyId);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The shared flag is cleared before any navigation from this list.
                    TouchbaseConstants.isFromFavorite = false;
                    boolean isUpdateAvilable = false;

                    if (!TouchbaseConstants.strCompanyUpdateStatus.equals("") && !TouchbaseConstants.strCompanyUpdateStatus.equals(null)){
                        try {

                            // The status is expected as an object whose "response" array holds
                            // objects; those carrying a non-empty "delegatelist" array give
                            // entries with "company_id", "update" and "last_update".
                            JSONObject	companyUpdateObject = new JSONObject(TouchbaseConstants.strCompanyUpdateStatus);
                            JSONArray responseJsonArray = companyUpdateObject.getJSONArray("response");
                            for (int responseArraycntr = 0;responseArraycntr<responseJsonArray.length();responseArraycntr++ ){
                                if (!responseJsonArray.getJSONObject(responseArraycntr).optString(strUpdateListKey).replace("!@#$%","\n").toString().equals("")){
                                    JSONArray delegatesCompanyJsonArray = new JSONArray(responseJsonArray.getJSONObject(responseArraycntr).getJSONArray(strUpdateListKey).toString());
                                    for (int delegatesCntr =0;delegatesCntr<delegatesCompanyJsonArray.length();delegatesCntr++){
                                        String isUpdate =delegatesCompanyJsonArray.getJSONObject(delegatesCntr).getString("update");
                                        String strUpdateCompanyId= delegatesCompanyJsonArray.getJSONObject(delegatesCntr).getString("company_id");
                                        String strTagCompanyId = holder.companyLogoImage.getTag().toString();
                                        // Only an entry for this company with update "yes" counts.
                                        // It stores "last_update" in a shared static and shows an
                                        // update dialog carrying the company's id, type and name
                                        // instead of opening the dashboard.
                                        if (strUpdateCompanyId.equals(strTagCompanyId) && isUpdate.equals("yes")){
                                            isUpdateAvilable = true;
                                            TouchbaseConstants.strCompanyLastUpdateTime = delegatesCompanyJsonArray.getJSONObject(delegatesCntr).getString("last_update");
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    TouchbaseShowAlertDialog showDialog = new TouchbaseShowAlertDialog(activity, "Updates",activity.getResources().getString(R.string.text_update_available),"update",strCompanyId,strCompanyType,strCompanyName);
                                                    showDialog.showDialog();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            // If no entry matched, for example when the only entry for "12" has
                            // update "no", the dashboard opens as if there were no status.
                            if (!isUpdateAvilable){
                                Intent intent =	new Intent(activity, FeatureNavigationDashboard.class);
                                intent.putExtra("companyId",strCompanyId.toString());
                                intent.putExtra("companyName",strCompanyName.toString());
                                intent.putExtra("companyType",strCompanyType);
                                activity.startActivity(intent);
                            }
                        }
                        catch (Exception e){
                        }

                    }
                    else {
                        // With an empty status string the tile opens the dashboard directly,
                        // passing the company's id, name and type as extras.
                        Intent intent =	new Intent(activity, FeatureNavigationDashboard.class);
                        intent.putExtra("companyId",strCompanyId.toString());
                        intent.putExtra("companyName",strCompanyName.toString());
                        intent.putExtra("companyType",strCompanyType);
                        activity.startActivity(intent);
                    }
                }
            });
            holder.btnAddToFavorites.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TouchbaseConstants.isFromFavorite = false;
                    // A missing key or a false value adds the favourites row and stores true; a
                    // true value deletes the row and stores false. commit() writes the preference
                    // before the star image changes.
                    if (!TouchbaseConstants.touchbasePreference.contains(strCompanyId)){
                        TouchbaseConstants.databaseHandler.insertRecordInTouchbaseTable("favoritecompanies", DatabaseQueryConstants.getInsertIntoFavoritesTableQuery(strCompanyId,strCompanyType,strCompanyName,imageToDisplay));
                        SharedPreferences.Editor editor = TouchbaseConstants.touchbasePreference.edit();
                        editor.putBoolean(strCompanyId, true);
                        editor.commit();
                        holder.btnAddToFavorites.setImageBitmap(bitmapFilledStar);
                    }
                    else if (TouchbaseConstants.touchbasePreference.getBoolean(strCompanyId, false)){
                        TouchbaseConstants.databaseHandler.deleteRecordFromFavoritesTable(strCompanyId);
                        SharedPreferences.Editor editor = TouchbaseConstants.touchbasePreference.edit();
                        editor.putBoolean(strCompanyId, false);
                        editor.commit();
                        holder.btnAddToFavorites.setImageBitmap(bitmapEmptyStar);
                    }
                    else {
                        TouchbaseConstants.databaseHandler.insertRecordInTouchbaseTable("favoritecompanies", DatabaseQueryConstants.getInsertIntoFavoritesTableQuery(strCompanyId,strCompanyType,strCompanyName,imageToDisplay));
                        SharedPreferences.Editor editor = TouchbaseConstants.touchbasePreference.edit();
                        editor.putBoolean(strCompanyId, true);
                        editor.commit();
                        holder.btnAddToFavorites.setImageBitmap(bitmapFilledStar);
                    }
                }
            });
        }
        catch (Exception ex){
            // A record that cannot be read leaves the row blank, not showing the company it last held
            holder.lblCompanyName.setText("");
            // Cancelling the pending logo load keeps an earlier request from landing in the now
            // blank row.
            Picasso.with(activity).cancelRequest(holder.companyLogoImage);
            holder.companyLogoImage.setImageDrawable(null);
            // Removing both listeners keeps a recycled row from acting for the company it held
            // before.
            convertView.setOnClickListener(null);
            holder.btnAddToFavorites.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public void onResponseReceived(String response) {

    }
    /**
     * Child views of one inflated tile, stored in that tile's tag.
     */
    public static class ViewHolder {
        int position;
        ImageView btnAddToFavorites, companyLogoImage;
        TextView lblCompanyName;
    }

    @Override
    public void onErrorReceived(String error) {
    }

    @Override
    public void onHeaderReceived(Map<String, Object> headerValues) {
    }

    public void loadBitmap(String strFilePath, ImageView imageView) {
        // Sets the loader as the view's background, then decodes the file off the UI thread at a
        // 100 by 100 target. The result is cached under the path and set on the view if the view
        // still exists.
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        imageView.setBackgroundResource(R.drawable.loader);
        task.execute(strFilePath);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Null bitmaps are not cached, and an entry already cached for the key is not replaced, so
        // the first bitmap stored for a path stays.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Only a weak reference to the task is kept, so getBitmapWorkerTask returns null once the
         * task has been collected.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String strFilePath,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(strFilePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strFilePath, options);
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For example, a 400 by 300 image with a 100 by 100 target gives ratios 4 and 3, so 3 is
        // returned; an image no larger than the target in either dimension keeps 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        public String strFilePath;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            strFilePath = params[0];
            // Runs on a background thread; the cache key is the file path, and LruCache accepts
            // puts from any thread.
            Bitmap bitmap = decodeSampledBitmapFromFile(strFilePath, 100, 100);
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A failed decode or a view that has been collected leaves the view unchanged.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
