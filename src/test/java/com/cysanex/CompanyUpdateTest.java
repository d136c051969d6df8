/*
 * Checks that a synced company whose content changes on the stub server is flagged for update, and
 * that tapping its tile then offers the update. Each test syncs the app and copies stub files
 * under new names in server.content, so the server has additions. It then starts the services and
 * waits until update() reads "yes" from the status JSON in
 * TouchbaseConstants.strCompanyUpdateStatus. Declining opens the dashboard on the old data.
 * Accepting runs UpdateCompanyActivityView, which puts the new files in the app's files directory
 * and hands over to the dashboard. A fetch that fails leaves the flag at "yes", so the offer comes
 * back.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import device.Device;

/**
 * JUnit makes a new instance for each test method, so every test gets its own StubServer rule and
 * content folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyUpdateTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void aChangedCompanyOpensAsItIsOrIsUpdatedFromItsTile() throws Exception {
		// The activity syncApp returns leads on to the landing page through its Proceed button,
		// and Device.next() picks that page up.
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		Activity landing = Device.next();
		// A picture and a PDF added to EX1001 after the sync.
		File album = new File(server.content, "Exhibitors/EX1001/features/102_Images/1");
		File pdfs = new File(server.content, "Exhibitors/EX1001/features/103_PDF/1");
		Files.copy(new File(album, "red.png").toPath(), new File(album, "white.png").toPath());
		Files.copy(new File(pdfs, "brochure.pdf").toPath(), new File(pdfs, "leaflet.pdf").toPath());
		// The local copy sits under the feature and album numbers: the server's 102_Images/1
		// becomes 102/1 in the files directory.
		File added = new File(landing.getFilesDir(), "Exhibitors/EX1001/102/1/white.png");
		// The services start only after the stub files have changed, so their poll already finds
		// the additions; waitFor's result is asserted true.
		Device.startServices();
		assertTrue(Device.waitFor(() -> "yes".equals(update("EX1001"))));
		GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);

		// The first tile is EX1001, so tapping it raises the "Updates" dialog for the flagged
		// company.
		exhibitors.getChildAt(0).performClick();
		// The negative answer skips the update: the dashboard shows the synced data and the new
		// picture is not yet on disk.
		answer("Updates", DialogInterface.BUTTON_NEGATIVE);
		Activity dashboard = Device.next();
		assertEquals("Harbour Tools Ltd", ((TextView) dashboard.findViewById(R.id.txtFeatureNavigationDashboardCompanyName)).getText().toString());
		assertFalse(added.exists());
		// Back returns to the landing page so that the same tile can be tapped again.
		dashboard.onBackPressed();

		exhibitors.getChildAt(0).performClick();
		answer("Updates", DialogInterface.BUTTON_POSITIVE);
		Activity update = Device.next();
		assertTrue(update instanceof UpdateCompanyActivityView);
		// The bar is taken before the wait because the update screen hands over to the dashboard,
		// and its last progress is read afterwards.
		ProgressBar bar = (ProgressBar) update.findViewById(R.id.updatingProgressBar);
		Activity[] next = new Activity[1];
		// The one-element array lets the lambda keep what Device.next() returns, since a lambda
		// captures only effectively final locals; the wait ends once the update screen has started
		// its successor.
		assertTrue(Device.waitFor(() -> (next[0] = Device.next()) != null));
		assertTrue(next[0] instanceof FeatureNavigationDashboard);
		assertEquals("Harbour Tools Ltd", ((TextView) next[0].findViewById(R.id.txtFeatureNavigationDashboardCompanyName)).getText().toString());
		// The server original and the local copy must match byte for byte, for the picture and the
		// PDF alike.
		FirstLaunchSyncTest.sameBytes(new File(album, "white.png"), added);
		FirstLaunchSyncTest.sameBytes(new File(pdfs, "leaflet.pdf"), new File(landing.getFilesDir(), "Exhibitors/EX1001/103/1/leaflet.pdf"));
		// The bar counted this update's 11 files from 0, 100 / 11 = 9 for each.
		assertEquals(99, bar.getProgress());
		// After the update the next poll reports "no", so the tile stops asking.
		assertTrue(Device.waitFor(() -> "no".equals(update("EX1001"))));
	}

	@Test
	public void anUpdateThatCannotFetchTheFeatureListIsOfferedAgainAndAFileThatFailsIsPassedOver() throws Exception {
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		Activity landing = Device.next();
		// A video added to EX1001 after the sync, whose thumbnail the server does not have.
		File album = new File(server.content, "Exhibitors/EX1001/features/104_Video/1");
		Files.copy(new File(album, "intro.mp4").toPath(), new File(album, "clip.mp4").toPath());
		// The properties file names a thumbnail the server lacks, so that download fails while the
		// video itself can still be fetched.
		Files.write(new File(album, "clip.mp4.properties").toPath(), "thumb_name=none.png\n".getBytes());
		Device.startServices();
		assertTrue(Device.waitFor(() -> "yes".equals(update("EX1001"))));
		GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);

		// With the server stopped the update cannot get the feature list, yet it still ends on the
		// dashboard.
		server.server.stop();
		exhibitors.getChildAt(0).performClick();
		answer("Updates", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.next() instanceof UpdateCompanyActivityView);
		Activity[] next = new Activity[1];
		assertTrue(Device.waitFor(() -> (next[0] = Device.next()) != null));
		assertTrue(next[0] instanceof FeatureNavigationDashboard);
		// The failed update leaves the company flagged, so the next tap offers it again.
		assertEquals("yes", update("EX1001"));

		// Once the server is back the retry gets the list, passes over the missing thumbnail and
		// still stores the video under Videos.
		server.server.start();
		exhibitors.getChildAt(0).performClick();
		answer("Updates", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.next() instanceof UpdateCompanyActivityView);
		assertTrue(Device.waitFor(() -> (next[0] = Device.next()) != null));
		assertTrue(next[0] instanceof FeatureNavigationDashboard);
		FirstLaunchSyncTest.sameBytes(new File(album, "clip.mp4"), new File(landing.getFilesDir(), "Exhibitors/EX1001/104/1/Videos/clip.mp4"));
	}

	/**
	 * Checks the newest dialog's title, presses the given button and lets queued work run, so the
	 * caller can take the activity that choice started.
	 */
	static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		Device.idle();
	}

	/** The "update" the service's last poll found for the company, null before a poll. */
	static String update(String companyId) {
		try {
			// The status holds one object in "response", whose exhibitorslist has an entry for
			// each company.
			JSONArray exhibitors = new JSONObject(TouchbaseConstants.strCompanyUpdateStatus).getJSONArray("response")
					.getJSONObject(0).getJSONArray("exhibitorslist");
			for (int i = 0; i < exhibitors.length(); i++) {
				if (exhibitors.getJSONObject(i).getString("company_id").equals(companyId)) {
					return exhibitors.getJSONObject(i).getString("update");
				}
			}
		} catch (Exception e) {
		}
		// Any parse failure, such as no status yet, ends here as null, so a waitFor keeps polling
		// instead of throwing.
		return null;
	}
}
