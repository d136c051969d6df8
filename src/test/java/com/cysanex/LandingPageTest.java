/*
 * Checks the landing page: the exhibitor and delegate grids built from synced companies, switching
 * between them, opening favorites, the exit dialog on back, and which list fragment remains after
 * recreation. A tile is identified by its company name plus the hex colour of its logo's pixel at
 * (32, 32). tile computes this from the served file and tiles from the bitmap on screen, so a grid
 * matches only when every logo has really loaded. Native graphics mode makes decoded bitmaps carry
 * real pixels.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.featuredetails.CompanyFeatureDetails;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandingPageTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void gridsShowTheSyncedCompaniesAndBackAsksToExit() throws Exception {
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		Activity landing = Device.next();
		GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);
		GridView delegates = (GridView) landing.findViewById(R.id.delegatesGridViewContainer);
		String expected = tile(server, "Exhibitors/EX1001", "Harbour Tools Ltd") + tile(server, "Exhibitors/EX1002", "Northwind Foods");
		// Polls because the grid fills in as the logos load; on failure, the message shows the
		// last tiles text.
		assertTrue(tiles(exhibitors), Device.waitFor(() -> tiles(exhibitors).equals(expected)));

		landing.findViewById(R.id.btnDelegates).performClick();
		String expectedDelegates = tile(server, "Delegates/DL3001", "Avery Consulting");
		assertTrue(tiles(delegates), Device.waitFor(() -> tiles(delegates).equals(expectedDelegates)));
		// After the switch only the delegate grid shows, and switching back hides it again.
		assertFalse(exhibitors.isShown());
		landing.findViewById(R.id.btnExhibitors).performClick();
		Device.idle();
		assertTrue(exhibitors.isShown());
		assertFalse(delegates.isShown());

		landing.findViewById(R.id.btnFavorites).performClick();
		assertTrue(Device.next() instanceof FavoritesActivityView);

		// Back asks for confirmation instead of finishing; only the positive button finishes the
		// activity.
		landing.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Application", shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(landing.isFinishing());
	}

	@Test
	public void onlyTheChosenListShowsAlsoWhenTheScreenIsRecreated() {
		// Empty company arrays let the page build with no data and no sync.
		CompanyFeatureDetails.exhibitorCompanyJsonArray = new JSONArray();
		CompanyFeatureDetails.delegatesCompanyJsonArray = new JSONArray();
		ActivityController<LandingPageViewActivity> landing = Robolectric.buildActivity(LandingPageViewActivity.class).setup();
		Device.idle();
		// The exhibitor list is the default. Recreating keeps it, and the delegate button replaces
		// it, so each check sees exactly one tag followed by a space.
		assertEquals("exhibitor ", shownLists(landing.get()));

		landing.recreate();
		Device.idle();
		assertEquals("exhibitor ", shownLists(landing.get()));
		landing.get().findViewById(R.id.btnDelegates).performClick();
		Device.idle();
		assertEquals("delegate ", shownLists(landing.get()));
	}

	/** The tags of the list fragments on screen. */
	static String shownLists(Activity landing) {
		StringBuilder shown = new StringBuilder();
		for (Fragment list : landing.getFragmentManager().getFragments()) {
			// Each visible fragment adds its tag and a space; hidden ones add nothing.
			shown.append(list.isVisible() ? list.getTag() + " " : "");
		}
		return shown.toString();
	}

	/** A tile as tiles() shows it: the name and the centre colour of the served logo. */
	static String tile(StubServer server, String company, String name) throws IOException {
		byte[] logo = Files.readAllBytes(new File(server.content, company + "/logo.png").toPath());
		// For example, a logo whose pixel at (32, 32) is opaque red gives the name, a space and
		// "ffff0000" on one line. The logo must be larger than 32 in both dimensions.
		return name + " " + Integer.toHexString(BitmapFactory.decodeByteArray(logo, 0, logo.length).getPixel(32, 32)) + "\n";
	}

	/** Each tile's company name and the centre colour of the logo it shows. */
	static String tiles(GridView grid) {
		StringBuilder tiles = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			Drawable logo = ((ImageView) tile.findViewById(R.id.companyLogoImage)).getDrawable();
			tiles.append(((TextView) tile.findViewById(R.id.companyTitlesCompanyName)).getText()).append(' ')
					.append(logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap().getWidth() > 32
							? Integer.toHexString(((BitmapDrawable) logo).getBitmap().getPixel(32, 32)) : "-").append('\n');
		}
		return tiles.toString();
	}
}
