/*
 * Robolectric tests, driven through the Device helper, that fill the CompanyFeatureDetails lists
 * and start CompanyDashboard. They check the grid tiles, the tap into FeatureNavigationView and
 * back, a reload from a companylist.txt file in the app folder, and that LandingPageActivityView
 * opens. The static lists are assigned before each start, because the adapter reads them directly.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanex.featuredetails.CompanyFeatureDetails;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import device.Device;

/** The screens outside the splash path: CompanyDashboard and LandingPageActivityView. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDashboardTest {

	@Test
	public void dashboardListsTheCompaniesAndATapOpensTheCompanyUntilItsMenuButtonComesBack() throws Exception {
		FeatureNavigationViewTest.writeCompany("Info", "Images", "PDF", "Video");
		File folder = new File(GetTouchbaseFolderPath.getFolderPath(Device.app()));
		// Only HT01 gets a logo file, so HT00's tile loads a missing file and keeps its
		// placeholder.
		FeatureNavigationViewTest.copy("Exhibitors/EX1001/logo.png", new File(folder, "HT01/companylogo/logo.png"));
		CompanyFeatureDetails.companyId = new ArrayList<String>(Arrays.asList("HT00", "HT01"));
		CompanyFeatureDetails.companyName = new ArrayList<String>(Arrays.asList("Anchor Works", "Harbour Tools"));
		CompanyFeatureDetails.companyLogoName = new ArrayList<String>(Arrays.asList("none.png", "logo.png"));

		Activity dashboard = Device.start(new Intent(Device.app(), CompanyDashboard.class));
		Device.idle();
		GridView grid = (GridView) dashboard.findViewById(R.id.companyListViewContainer);
		// There is one child per entry in companyId, because the adapter's count follows that
		// list.
		assertEquals(2, grid.getChildCount());
		assertEquals("Anchor Works", ((TextView) grid.getChildAt(0).findViewById(R.id.companyTileName)).getText().toString());
		assertEquals("Harbour Tools", ((TextView) grid.getChildAt(1).findViewById(R.id.companyTileName)).getText().toString());

		grid.getChildAt(1).performClick();
		// The tap's startActivity is picked up here as the next activity. "About us" is expected
		// as the first feature label of the company written above.
		Activity company = Device.next();
		assertTrue(company instanceof FeatureNavigationView);
		assertEquals("About us", ((TextView) company.findViewById(R.id.lblfeature1)).getText().toString());

		// The test expects the menu button to finish the company screen and start CompanyDashboard
		// again.
		company.findViewById(R.id.btnmenuMore).performClick();
		assertTrue(company.isFinishing());
		assertTrue(Device.next() instanceof CompanyDashboard);
	}

	@Test
	public void withoutTheServerTheDashboardStillReloadsTheCompanyListItHolds() throws Exception {
		// Empty lists give an empty grid at start, so a later single tile can only come from the
		// reload.
		CompanyFeatureDetails.companyId = new ArrayList<String>();
		CompanyFeatureDetails.companyName = new ArrayList<String>();
		CompanyFeatureDetails.companyLogoName = new ArrayList<String>();
		CompanyDashboard dashboard = (CompanyDashboard) Device.start(new Intent(Device.app(), CompanyDashboard.class));
		// The file is written after the dashboard starts, so only the explicit reload can pick up
		// its one company.
		Files.write(new File(GetTouchbaseFolderPath.getFolderPath(Device.app()), "companylist.txt").toPath(),
				"{\"response\":[{\"company_id\":\"HT01\",\"company_name\":\"Harbour Tools\",\"company_logo_name\":\"logo.png\"}]}".getBytes());

		dashboard.sendRequestForCompanyList();
		GridView grid = (GridView) dashboard.findViewById(R.id.companyListViewContainer);
		// The check is polled because the grid fills after sendRequestForCompanyList returns.
		assertTrue(Device.waitFor(() -> grid.getChildCount() == 1));
		assertEquals("Harbour Tools", ((TextView) grid.getChildAt(0).findViewById(R.id.companyTileName)).getText().toString());
	}

	@Test
	public void landingPageActivityViewOpensWithItsLayoutAndMenu() {
		Activity landing = Device.start(new Intent(Device.app(), LandingPageActivityView.class));

		View content = ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
		// The test expects the root of the content view to be a FrameLayout and the options menu
		// to be created.
		assertTrue(content instanceof FrameLayout);
		assertTrue(landing.onCreateOptionsMenu(new RoboMenu(landing)));
	}
}
