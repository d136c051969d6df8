/*
 * Checks the update service's lifecycle against the landing page. While the service is polling,
 * stopping the page must stop the service, and once the service is destroyed, no poll may write
 * the update status string. Restarting the page must start the service again, and polling resumes.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.services.TouchbaseWhiteLabelUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import device.Device;

/** Alone in its class, which runs in a JVM of its own, so no other test's update service polls beside it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceStopTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void aStoppedLandingPageEndsPollingAndStartsItAgainWhenItComesBack() throws Exception {
		server.syncApp();
		ActivityController<LandingPageViewActivity> landing = Robolectric.buildActivity(LandingPageViewActivity.class).setup();
		ServiceController<TouchbaseWhiteLabelUpdateService> service = Robolectric
				.buildService(TouchbaseWhiteLabelUpdateService.class, shadowOf(Device.app()).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(Device.waitFor(() -> TouchbaseConstants.strCompanyUpdateStatus.contains("Northwind Foods")));

		// The landing page stops the service when it stops, and the device destroys it: no poll follows.
		landing.pause().stop();
		assertNotNull(shadowOf(Device.app()).getNextStoppedService());
		service.destroy();
		// The first second lets a poll already under way finish before the status is cleared. The
		// next four seconds must then pass with no write to the status.
		Thread.sleep(1000);
		TouchbaseConstants.strCompanyUpdateStatus = "";
		Thread.sleep(4000);
		assertEquals("", TouchbaseConstants.strCompanyUpdateStatus);

		// Back on screen, the landing page starts it again and polling goes on.
		landing.restart();
		// restart queues a new service start, and startServices runs it.
		Device.startServices();
		assertTrue(Device.waitFor(() -> TouchbaseConstants.strCompanyUpdateStatus.contains("Northwind Foods")));
	}
}
