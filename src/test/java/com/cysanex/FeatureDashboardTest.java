package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class FeatureDashboardTest {

	static final int[] BUTTONS = { R.id.featureNavigationButton1, R.id.featureNavigationButton2,
			R.id.featureNavigationButton3, R.id.featureNavigationButton4 };
	static final String[] FRAGMENTS = { "infofragment", "galleryfragment", "pdffragment", "videofragment" };

	@Rule
	public StubServer server = new StubServer();

	/** Opens a company's dashboard with the extras its tile sends. */
	static Activity open(String companyId, String companyName, String companyType) {
		Intent tile = new Intent(Device.app(), FeatureNavigationDashboard.class);
		tile.putExtra("companyId", companyId);
		tile.putExtra("companyName", companyName);
		tile.putExtra("companyType", companyType);
		return Device.start(tile);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The tag of the one feature fragment shown. */
	static String shownFragment(Activity dashboard) {
		FragmentManager fragments = dashboard.getFragmentManager();
		String shown = "";
		for (String tag : FRAGMENTS) {
			shown += fragments.findFragmentByTag(tag).isVisible() ? tag : "";
		}
		return shown;
	}

	@Test
	public void buttonsShowTheFirstFourFeaturesAndEachShowsItsFragment() {
		server.syncApp();
		Activity dashboard = open("EX1001", "Harbour Tools Ltd", "Exhibitors");

		assertEquals("Harbour Tools Ltd", text(dashboard, R.id.txtFeatureNavigationDashboardCompanyName));
		String[] names = { "About us", "Gallery", "Brochures", "Videos" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(dashboard, BUTTONS[i]));
			dashboard.findViewById(BUTTONS[i]).performClick();
			Device.idle();
			assertEquals(names[i], FRAGMENTS[i], shownFragment(dashboard));
		}
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());

		// A company with one feature: the buttons it leaves unbound keep their text and do nothing.
		Activity oneFeature = open("EX1002", "Northwind Foods", "Exhibitors");
		oneFeature.findViewById(BUTTONS[0]).performClick();
		Device.idle();
		assertEquals("Feature 2", text(oneFeature, BUTTONS[1]));
		oneFeature.findViewById(BUTTONS[1]).performClick();
		Device.idle();
		assertEquals("infofragment", shownFragment(oneFeature));
		oneFeature.findViewById(R.id.btnFeatureNavigationDasbhardBack).performClick();
		assertTrue(oneFeature.isFinishing());
	}

	@Test
	public void informationShowsTheFeatureTextWithItsLineBreaks() {
		server.syncApp();
		Activity dashboard = open("EX1001", "Harbour Tools Ltd", "Exhibitors");
		dashboard.findViewById(R.id.featureNavigationButton1).performClick();
		Device.idle();

		assertEquals("Harbour Tools Ltd makes hand tools for boat yards.\n\nVisit us at stand A12.",
				text(dashboard, R.id.txtfragmentFeatureInformation));
	}
}
