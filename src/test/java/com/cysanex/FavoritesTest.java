/*
 * Checks the favourites star on landing-page tiles and the Favorites screen it feeds. A star tap
 * adds or removes a row in the favoritecompanies table, which favourites() reads straight from the
 * app's SQLite file. The same tap swaps the star's picture, which filled() compares bitmap against
 * bitmap. The Favorites grid opens a company's dashboard whose back button leads back to
 * Favorites. A dashboard opened from the landing page returns to the landing page instead.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

/**
 * Native graphics mode decodes real bitmaps, so filled() can compare the star's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void starsKeepFavouritesThatOpenTheirDashboard() {
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		Activity landing = Device.next();
		GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);
		GridView delegates = (GridView) landing.findViewById(R.id.delegatesGridViewContainer);
		// Tiles appear after layout and loading, so the test waits for both exhibitor tiles before
		// tapping a star.
		assertTrue(Device.waitFor(() -> exhibitors.getChildCount() == 2));
		star(exhibitors, 0).performClick();
		// The Delegates button fills the second grid, which the test waits on in the same way.
		landing.findViewById(R.id.btnDelegates).performClick();
		assertTrue(Device.waitFor(() -> delegates.getChildCount() == 1));
		star(delegates, 0).performClick();
		// Rows come back in the order they were starred, one line each.
		assertEquals("EX1001 Exhibitors Harbour Tools Ltd\nDL3001 Delegates Avery Consulting\n", favourites(landing));
		assertTrue(filled(star(delegates, 0)));
		// A second tap on the same star removes its row and empties its star, leaving the
		// exhibitor favourite alone.
		star(delegates, 0).performClick();
		assertEquals("EX1001 Exhibitors Harbour Tools Ltd\n", favourites(landing));
		assertTrue(!filled(star(delegates, 0)) && filled(star(exhibitors, 0)));

		landing.findViewById(R.id.btnFavorites).performClick();
		Activity favorites = Device.next();
		GridView grid = (GridView) favorites.findViewById(R.id.favoriteGridViewContainer);
		assertTrue(Device.waitFor(() -> grid.getChildCount() == 1));
		assertEquals("Harbour Tools Ltd", ((TextView) grid.getChildAt(0).findViewById(R.id.companyTileName)).getText().toString());
		grid.getChildAt(0).performClick();
		Activity dashboard = Device.next();
		assertEquals("Harbour Tools Ltd", ((TextView) dashboard.findViewById(R.id.txtFeatureNavigationDashboardCompanyName)).getText().toString());
		// This back button starts Favorites again, so Device.next() returns a
		// FavoritesActivityView.
		dashboard.findViewById(R.id.btnFeatureNavigationDasbhardBack).performClick();
		favorites = Device.next();
		assertTrue(favorites instanceof FavoritesActivityView);
		favorites.findViewById(R.id.btnFavoritesBackButton).performClick();
		assertTrue(favorites.isFinishing());

		// Back on the landing page, a company's dashboard returns there, not to Favorites.
		delegates.getChildAt(0).performClick();
		dashboard = Device.next();
		assertTrue(dashboard instanceof FeatureNavigationDashboard);
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
		// Back from this dashboard starts no new screen, so the user is left on the landing page
		// that was already open.
		assertNull(Device.next());
	}

	static ImageView star(GridView grid, int position) {
		return (ImageView) grid.getChildAt(position).findViewById(R.id.btnAddToFavorites);
	}

	static boolean filled(ImageView star) {
		// Bitmap.sameAs compares size, config and pixels, so the star counts as filled only when
		// it shows exactly the landingpagestar drawable.
		return ((BitmapDrawable) star.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(star.getResources(), R.drawable.landingpagestar));
	}

	/** The rows of favoritecompanies: id, type and name, where the logo they name is on disk. */
	static String favourites(Activity activity) {
		StringBuilder rows = new StringBuilder();
		// The path has no leading slash, and the database is opened read-only, so the test reads
		// what the app wrote without changing it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT companyId, companyType, companyName, companyLogo FROM favoritecompanies", null)) {
			while (cursor.moveToNext()) {
				// Each logo column must point at the files directory plus type, id and
				// CompanyLogo/logo.png, for example Exhibitors/EX1001/CompanyLogo/logo.png.
				assertEquals(new File(activity.getFilesDir(), cursor.getString(1) + "/" + cursor.getString(0)
						+ "/CompanyLogo/logo.png"), new File(cursor.getString(3)));
				rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append('\n');
			}
		} finally {
			// Closed in finally, so a failed assertion in the loop still releases the database.
			db.close();
		}
		return rows.toString();
	}
}
