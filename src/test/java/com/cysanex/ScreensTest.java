/*
 * Starts the launcher entry and every activity declared in the manifest. It checks that the
 * launcher opens the splash screen, and that no screen fails on a missing resource, a layout that
 * cannot be inflated, or a view cast to the wrong type.
 */
package com.cysanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void launcherEntryOpensSplashScreenWithItsLayout() {
		Activity splash = Device.launch();

		assertTrue(splash instanceof SplashScreenActivity);
		assertTrue(splash.findViewById(R.id.btnProceed) instanceof ImageView);
	}

	@Test
	public void everyDeclaredActivityFindsItsResources() throws Exception {
		ActivityInfo[] activities = Device.app().getPackageManager()
				.getPackageInfo(Device.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Keeps a short or empty activity list from letting the loop pass without checking
		// anything.
		assertTrue(activities.length >= 14);
		for (ActivityInfo info : activities) {
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
			} catch (RuntimeException e) {
				// Opened without the data its caller hands it, a screen may stop on that data;
				// what must not happen is a missing or mistyped resource.
				for (Throwable cause = e; cause != null; cause = cause.getCause()) {
					assertFalse(info.name + ": " + cause, cause instanceof Resources.NotFoundException
							|| cause instanceof InflateException || cause instanceof ClassCastException);
				}
			}
		}
	}
}
