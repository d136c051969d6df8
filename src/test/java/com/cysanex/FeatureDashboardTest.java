/*
 * Checks FeatureNavigationDashboard, the company screen a tile opens. Its four buttons take the
 * names of the company's first features, and each shows one of four fragments found by the tags in
 * FRAGMENTS. open() builds the Intent a tile sends and text() reads a TextView; other test classes
 * reuse both. The tests also cover a company with one feature, a background entry that must take
 * no button, and a recreated activity whose fragments must not be doubled.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class FeatureDashboardTest {

	/**
	 * BUTTONS and FRAGMENTS run in parallel: button i should show the fragment tagged
	 * FRAGMENTS[i].
	 */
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
		// The three extras match the ones a tile sends.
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
		// findFragmentByTag must find all four tags, or isVisible throws on null.
		for (String tag : FRAGMENTS) {
			// Joins the tags of every visible fragment: one shown gives its tag, none gives "" and
			// two give both joined, so only exactly one visible fragment passes an equality check.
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
			// The message names the feature, so a failure tells which button showed the wrong
			// fragment.
			assertEquals(names[i], FRAGMENTS[i], shownFragment(dashboard));
		}
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());

		// A company with one feature: the buttons it leaves unbound keep their text and do nothing.
		Activity oneFeature = open("EX1002", "Northwind Foods", "Exhibitors");
		oneFeature.findViewById(BUTTONS[0]).performClick();
		Device.idle();
		// With one feature, button 2 keeps its placeholder text and tapping it leaves the info
		// fragment shown.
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

		// The blank line and the break in the feature text reach the TextView as real newlines.
		assertEquals("Harbour Tools Ltd makes hand tools for boat yards.\n\nVisit us at stand A12.",
				text(dashboard, R.id.txtfragmentFeatureInformation));
	}

	@Test
	public void aBackgroundEntryTakesNoButton() {
		// An empty 100_Background folder on the server gives the company a background feature
		// before the others.
		new File(server.content, "Exhibitors/EX1001/features/100_Background").mkdirs();
		server.syncApp();
		Activity dashboard = open("EX1001", "Harbour Tools Ltd", "Exhibitors");

		String[] names = { "About us", "Gallery", "Brochures", "Videos" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(dashboard, BUTTONS[i]));
		}
	}

	@Test
	public void aRecreatedDashboardShowsEachFeatureOnceWithItsContent() {
		server.syncApp();
		Intent tile = new Intent(Device.app(), FeatureNavigationDashboard.class).putExtra("companyId", "EX1001")
				.putExtra("companyName", "Harbour Tools Ltd").putExtra("companyType", "Exhibitors");
		// setup() runs the activity up to resumed, and recreate() destroys and rebuilds it as a
		// configuration change would.
		ActivityController<FeatureNavigationDashboard> controller = Robolectric.buildActivity(FeatureNavigationDashboard.class, tile).setup();
		controller.recreate();
		Activity dashboard = controller.get();
		Device.idle();

		ViewGroup container = (ViewGroup) dashboard.findViewById(R.id.featureFragmentContainer);
		// Four children after recreation means each saved fragment was restored once and none was
		// added again.
		assertEquals(4, container.getChildCount());
		int[] empty = { R.id.noInformationTextContainer, R.id.noGalleryImageTextContainer, R.id.noPdfTextContainer, R.id.noVideoTextContainer };
		for (int i = 0; i < 4; i++) {
			dashboard.findViewById(BUTTONS[i]).performClick();
			Device.idle();
			View shown = null;
			for (int child = 0; child < container.getChildCount(); child++) {
				if (container.getChildAt(child).getVisibility() == View.VISIBLE) {
					// At most one child may be visible for each button.
					assertEquals(null, shown);
					shown = container.getChildAt(child);
				}
			}
			// Each fragment must hide its "no content" view, so the content survived recreation;
			// shown is null here only if no child was visible, which makes this line throw.
			assertEquals(View.GONE, shown.findViewById(empty[i]).getVisibility());
		}
	}
}
