/*
 * Shows the favourite companies in a grid with a back button that closes the screen. onCreate
 * creates a new database handler, stores it in the shared TouchbaseConstants field, reads the
 * favourites table and sets a FavoriteCompaniesAdapter built with this activity. If anything there
 * throws, the exception is swallowed and the grid keeps no adapter. The inner AsyncTask reads the
 * same table on a background thread, logs it, and sets a new adapter on the UI thread.
 */
package com.cysanex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cysanex.adapters.FavoriteCompaniesAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.database.DBHandler;

public class FavoritesActivityView extends Activity implements View.OnClickListener {

	ImageView btnBack;
	GridView favoriteCompaniesGrid;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing 0 for both animations turns off the opening transition.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_activity_view);
		
		activity = this;

		btnBack = (ImageView) findViewById(R.id.btnFavoritesBackButton);
		favoriteCompaniesGrid = (GridView) findViewById(R.id.favoriteGridViewContainer);
		
		btnBack.setOnClickListener(this);
		// The static handler is replaced each time this screen is created, and it is set before
		// the adapter is built.
		TouchbaseConstants.databaseHandler = new DBHandler(
				getApplicationContext());
		try {
			TouchbaseConstants.databaseHandler
					.getRecordsFromFavoritesCompanyTable();
			FavoriteCompaniesAdapter favoriteCompanyAdapter = new FavoriteCompaniesAdapter(activity);
			favoriteCompaniesGrid.setAdapter(favoriteCompanyAdapter);
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favorites_activity_view, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnFavoritesBackButton){
			finish();
		}
	}

	class getFavoriteCompanies extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the query throws, so the log line then shows "null".
			String strFavoriteCompanyDetails = null;
			try {

				strFavoriteCompanyDetails = TouchbaseConstants.databaseHandler
						.getRecordsFromFavoritesCompanyTable();
			} catch (Exception e) {

			}
			Log.d("Testing", "Favorite Compay Details   : "
					+ strFavoriteCompanyDetails);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is ignored; the adapter is rebuilt from the activity on the UI thread
			// after the background read.
			FavoriteCompaniesAdapter favoriteCompanyAdapter = new FavoriteCompaniesAdapter(activity);
			favoriteCompaniesGrid.setAdapter(favoriteCompanyAdapter);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
