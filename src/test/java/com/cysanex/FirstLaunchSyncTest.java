/*
 * Drives the splash screen's first-launch sync against the served content tree and checks what
 * lands in the app's files folder, the isSynced flag in the shared preferences, and how later
 * launches and later polls behave. Each test gets a fresh server and database from the StubServer
 * rule. sameBytes is the shared check, also used by UpdateServiceTest, that a synced file exists
 * and holds exactly the served bytes. The tests that stop the server show that a failed fetch
 * reports false and leaves the flag unset, and that the update service fetches the companies
 * afterwards.
 */
package com.cysanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.http.TouchbaseDownloader;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchSyncTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void firstLaunchDownloadsEveryFileAndLaterLaunchesProceedAtOnce() throws Exception {
		// Device.launch returns the splash activity, and the sync starts on its own.
		Activity splash = Device.launch();
		View proceed = splash.findViewById(R.id.btnProceed);
		TextView progress = (TextView) splash.findViewById(R.id.syncingLabel);
		List<Integer> seen = new ArrayList<Integer>();
		// Each call samples the progress label and records a percent only when it differs from the
		// last one recorded. The wait ends once proceed becomes visible, which marks the end of
		// the sync. For example, a label reading "40 %" loses " %" and parses to 40.
		assertTrue(Device.waitFor(() -> {
			int percent = Integer.parseInt(progress.getText().toString().replace(" %", ""));
			if (seen.isEmpty() || seen.get(seen.size() - 1) != percent) {
				seen.add(percent);
			}
			return proceed.getVisibility() == View.VISIBLE;
		}));

		// At least three distinct readings are needed, so a sync that jumps straight from 0 to 100
		// fails. The loop then demands strictly rising values, so a percent that goes back down
		// fails too. For example, 0, 40, 100 passes.
		assertTrue("progress counted up: " + seen, seen.size() > 2 && seen.get(seen.size() - 1) > seen.get(0));
		for (int i = 1; i < seen.size(); i++) {
			assertTrue(seen.toString(), seen.get(i) > seen.get(i - 1));
		}
		File app = new File(GetTouchbaseFolderPath.getFolderPath(splash));
		int files = 0;
		// Walks the served tree and maps every file to where the sync must place it. A company's
		// top-level files other than .properties go into CompanyLogo. Each feature folder goes
		// into a folder named by the part before the underscore. Album items ending in .mp4 go
		// into Videos, and VideoThumbs files keep their own folder.
		for (String type : new String[] { "Exhibitors", "Delegates" }) {
			for (File company : new File(server.content, type).listFiles()) {
				File target = new File(app, type + "/" + company.getName());
				for (File logo : company.listFiles(File::isFile)) {
					if (!logo.getName().endsWith(".properties")) {
						files += sameBytes(logo, new File(target, "CompanyLogo/" + logo.getName()));
					}
				}
				for (File feature : new File(company, "features").listFiles()) {
					// For example, features/102_Images splits to "102", so its albums land under
					// target/102.
					File featureTarget = new File(target, feature.getName().split("_")[0]);
					for (File album : feature.listFiles(File::isDirectory)) {
						for (File item : album.listFiles(File::isFile)) {
							if (!item.getName().endsWith(".properties")) {
								String folder = item.getName().endsWith(".mp4") ? "/Videos/" : "/";
								files += sameBytes(item, new File(featureTarget, album.getName() + folder + item.getName()));
							}
						}
						File thumbs = new File(album, "VideoThumbs");
						// Albums without a VideoThumbs folder contribute nothing; the empty array
						// avoids iterating over null from listFiles.
						for (File thumb : thumbs.isDirectory() ? thumbs.listFiles() : new File[0]) {
							files += sameBytes(thumb, new File(featureTarget, album.getName() + "/VideoThumbs/" + thumb.getName()));
						}
					}
				}
			}
		}
		// Each sameBytes call adds 1, so the walk cannot pass on an empty served tree.
		assertTrue(files >= 12);
		// The "" default tells an unset key apart from the "true" the sync writes.
		assertEquals("true", TouchbaseConstants.touchbasePreference.getString("isSynced", ""));

		proceed.performClick();
		assertTrue(Device.next() instanceof LandingPageViewActivity);

		// With the flag already set, proceed shows at once and the initializing label is gone, so
		// no sync runs.
		Activity secondLaunch = Device.launch();
		assertEquals(View.VISIBLE, secondLaunch.findViewById(R.id.btnProceed).getVisibility());
		assertEquals(View.GONE, secondLaunch.findViewById(R.id.lblInitializingText).getVisibility());
	}

	@Test
	public void aSyncWithNoDelegatesAndAMissingLogoStillFetchesTheRest() throws Exception {
		// The server sends an empty delegate list as "".
		assertTrue(new File(server.content, "Delegates").renameTo(new File(server.content, "NoDelegates")));
		// Points the first exhibitor's logo at a file the server lacks. The checks below confirm
		// that its feature image and the other exhibitor's logo still arrive, and that the sync is
		// still marked done.
		Files.write(new File(server.content, "Exhibitors/EX1001/company.properties").toPath(),
				"company_name=Harbour Tools Ltd\ncompany_logo_name=missing.png\n".getBytes());
		// syncApp returns only once proceed is visible, so the files are in place for the checks.
		File app = server.syncApp().getFilesDir();

		sameBytes(new File(server.content, "Exhibitors/EX1001/features/102_Images/1/red.png"), new File(app, "Exhibitors/EX1001/102/1/red.png"));
		sameBytes(new File(server.content, "Exhibitors/EX1002/logo.png"), new File(app, "Exhibitors/EX1002/CompanyLogo/logo.png"));
		assertEquals("true", TouchbaseConstants.touchbasePreference.getString("isSynced", ""));
	}

	/**
	 * Reuses one downloader. With the server up the first call returns true; after the server
	 * stops, the second call must return false, so an earlier success does not carry over.
	 */
	@Test
	public void aFailedDownloadAfterASuccessfulOneReportsFailure() {
		TouchbaseDownloader downloader = new TouchbaseDownloader();
		String folder = new File(Device.app().getFilesDir(), "Logos").getPath();
		String url = Device.app().getString(R.string.live_server_url) + "Exhibitors/EX1001/";
		assertTrue(downloader.downloadIMages(url + "logo.png", "logo.png", folder, Device.app()));
		server.server.stop();
		assertFalse(downloader.downloadIMages(url + "logo.png", "logo.png", folder + "/Copy", Device.app()));
	}

	/**
	 * With the server down for the whole first launch, the sync still ends with proceed shown, but
	 * the flag stays unset.
	 */
	@Test
	public void afterAFirstLaunchWithoutTheServerThePollsFetchTheCompanies() throws Exception {
		server.server.stop();
		Activity splash = server.syncApp();
		// Not marked synced, so the next launch syncs again.
		assertEquals("", TouchbaseConstants.touchbasePreference.getString("isSynced", ""));

		// The new instance serves the same content on the same port; the rule's after() stops
		// whichever instance the field holds, so this one is stopped too.
		server.server = new ContentServer(server.content, Uri.parse(Device.app().getString(R.string.live_server_url)).getPort());
		server.server.start();
		// Proceed opens the landing page, with no companies yet, and it starts the update service.
		splash.findViewById(R.id.btnProceed).performClick();
		assertTrue(Device.next() instanceof LandingPageViewActivity);
		// Runs the service the landing page queued, which is the update service that polls.
		Device.startServices();
		File app = Device.app().getFilesDir();
		// Waits until the poll has written the first exhibitor's feature list, JSON holding a
		// FeatureID key, and has added its id to the companylists string set.
		assertTrue(Device.waitFor(() -> UpdateServiceTest.read(new File(app, "Exhibitors/EX1001/companyassets.txt")).contains("\"FeatureID\"")
				&& TouchbaseConstants.touchbasePreference.getStringSet("companylists", new HashSet<String>()).contains("EX1001")));
		sameBytes(new File(server.content, "Exhibitors/EX1001/logo.png"), new File(app, "Exhibitors/EX1001/CompanyLogo/logo.png"));
	}

	/**
	 * Fails with the synced path in the message if the file is missing or its bytes differ from
	 * the served file. Returns 1 so callers can count the checks.
	 */
	static int sameBytes(File served, File synced) throws Exception {
		assertTrue(synced + " missing", synced.isFile());
		assertArrayEquals(synced.toString(), Files.readAllBytes(served.toPath()), Files.readAllBytes(synced.toPath()));
		return 1;
	}
}
