/*
 * With the update service polling after the first sync, the tests add companies to the served tree
 * and check what the polls fetch. A new exhibitor must get its feature list, logo, company-list
 * entry and grid tile. Companies whose logo cannot be fetched must still get their feature lists.
 * read is the lenient reader these waits and FirstLaunchSyncTest share.
 */
package com.cysanex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.CompanyFeatureDetails;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateServiceTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void aLaterPollFetchesANewCompanyForTheGrids() throws Exception {
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		Activity landing = Device.next();
		File app = landing.getFilesDir();
		Device.startServices();
		// Once the status names a known company, one poll has finished before the content changes.
		assertTrue(Device.waitFor(() -> TouchbaseConstants.strCompanyUpdateStatus.contains("Northwind Foods")));

		// A company the device has not seen: EX1002's content under a new id and name, put in place at once.
		File source = new File(server.content, "Exhibitors/EX1002");
		// The company is built in a temp folder and moved in one atomic step, so a poll never sees
		// it half-copied.
		Path added = Files.createTempDirectory("EX1003");
		StubServer.copy(source.toPath(), added);
		// Only the properties change; the logo and features come unchanged from the copied
		// company.
		Files.write(added.resolve("company.properties"), "company_name=Eastgate Marine\ncompany_logo_name=logo.png\n".getBytes());
		Files.move(added, new File(server.content, "Exhibitors/EX1003").toPath(), StandardCopyOption.ATOMIC_MOVE);

		// Its logo and feature list are fetched, and the list it came in is kept for the tiles and the grids.
		assertTrue(Device.waitFor(() -> read(new File(app, "Exhibitors/EX1003/companyassets.txt")).contains("\"FeatureID\":\"201\"")
				&& read(new File(app, "companylist.txt")).contains("\"EX1003\"")
				&& TouchbaseConstants.strCompanyUpdateStatus.contains("Eastgate Marine")
				&& CompanyFeatureDetails.exhibitorCompanyJsonArray.toString().contains("\"EX1003\"")));
		// Compared with the source's logo, since the new company's logo was copied from it.
		FirstLaunchSyncTest.sameBytes(new File(source, "logo.png"), new File(app, "Exhibitors/EX1003/CompanyLogo/logo.png"));

		// The exhibitor grid, laid out again, shows the new company.
		GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);
		// Switching to delegates and back lays the exhibitor grid out again with the updated list.
		landing.findViewById(R.id.btnDelegates).performClick();
		landing.findViewById(R.id.btnExhibitors).performClick();
		String expected = LandingPageTest.tile(server, "Exhibitors/EX1001", "Harbour Tools Ltd")
				+ LandingPageTest.tile(server, "Exhibitors/EX1002", "Northwind Foods")
				+ LandingPageTest.tile(server, "Exhibitors/EX1003", "Eastgate Marine");
		// Expects the three tiles in this order; on failure, the message shows the last tiles
		// text.
		assertTrue(LandingPageTest.tiles(exhibitors), Device.waitFor(() -> LandingPageTest.tiles(exhibitors).equals(expected)));
	}

	@Test
	public void aLogoThatCannotBeFetchedHoldsUpNoOtherCompany() throws Exception {
		server.syncApp().findViewById(R.id.btnProceed).performClick();
		File app = Device.next().getFilesDir();
		Device.startServices();
		assertTrue(Device.waitFor(() -> TouchbaseConstants.strCompanyUpdateStatus.contains("Northwind Foods")));

		// A new exhibitor and a new delegate, each naming a logo the server does not have.
		for (String[] company : new String[][] { { "Exhibitors/EX1002", "Exhibitors/EX1003" }, { "Delegates/DL3001", "Delegates/DL3002" } }) {
			Path added = Files.createTempDirectory("company");
			StubServer.copy(new File(server.content, company[0]).toPath(), added);
			Files.write(added.resolve("company.properties"), "company_logo_name=missing.png\n".getBytes());
			Files.move(added, new File(server.content, company[1]).toPath(), StandardCopyOption.ATOMIC_MOVE);
		}

		// Both new companies must get their feature list file even though their logo fetch fails.
		assertTrue(Device.waitFor(() -> new File(app, "Exhibitors/EX1003/companyassets.txt").isFile()
				&& new File(app, "Delegates/DL3002/companyassets.txt").isFile()));
	}

	/**
	 * Returns the file as UTF-8 text, or "" if it cannot be read, so waits can poll files that are
	 * not written yet without throwing.
	 */
	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
