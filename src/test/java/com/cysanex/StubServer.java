/*
 * A JUnit rule run around each test. Before the test, it deletes the app database, copies the tree
 * named by the stubs.content property into a new temp folder, and starts a ContentServer on it.
 * After the test, it stops that server. Tests edit content to change what is served, and syncApp
 * hands them a splash screen whose sync has finished.
 */
package com.cysanex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

import contentserver.ContentServer;
import device.Device;

/**
 * Runs the content server stand-in on a copy of stubs/content (which a test may change), on the
 * port of the app's live_server_url, and starts each test from a clean app database.
 */
public class StubServer extends ExternalResource {

	public File content;
	ContentServer server;

	@Override
	protected void before() throws IOException {
		// The delete result is ignored, so a missing database is not an error.
		new File("data/data/com.cysanex/tbwhtielabel.db").delete();
		content = Files.createTempDirectory("content").toFile();
		// If stubs.content is unset, new File(null) throws a NullPointerException before anything
		// is copied.
		copy(new File(System.getProperty("stubs.content")).toPath(), content.toPath());
		// Uses the port from the app's live_server_url so the app's requests reach this server.
		server = new ContentServer(content, Uri.parse(Device.app().getString(R.string.live_server_url)).getPort());
		server.start();
	}

	/** Copies a folder with all it holds into target. */
	static void copy(Path source, Path target) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk yields each folder before its contents, so folders exist before their
			// files are copied. The root maps onto the existing target, which REPLACE_EXISTING
			// allows.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Launches the app and lets its first-launch sync finish; returns the splash screen. */
	public Activity syncApp() {
		Activity splash = Device.launch();
		// Fails the test if proceed never turns visible, that is, if the sync never ends.
		assertTrue(Device.waitFor(() -> splash.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE));
		return splash;
	}

	@Override
	protected void after() {
		// Stops whichever server the field holds, including one a test put there.
		server.stop();
	}
}
