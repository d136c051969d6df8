/*
 * Drives the dashboard's video feature end to end under Robolectric, using the content folder and
 * sync of the StubServer rule. openVideos adds a second, "embeded" item beside intro.mp4, syncs
 * and opens the list; the tests then tap rows, Forward and the download screen's buttons, and
 * bring up each started Activity with Device.next. The download tests start
 * DownloadContentActivity directly through download(url). They point it either at the stub server
 * or at serveInParts, a loopback HttpServer that sends intro.mp4 without a length and can hold
 * back its second half until a latch opens, so that a download can be caught and cancelled midway.
 */
package com.cysanex;

import static com.cysanex.FeatureDashboardTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullscreenWebViewActivity;
import com.cysanex.views.VideoActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoFeatureTest {

	/**
	 * Path of the video below the content folder; it is also its path on the server, since
	 * served() only puts the live server URL in front of it.
	 */
	static final String INTRO = "Exhibitors/EX1001/features/104_Video/1/intro.mp4";

	/**
	 * Gives each test a content folder (server.content) and the syncApp call that openVideos uses;
	 * the tests read the expected video bytes straight from that folder.
	 */
	@Rule
	public StubServer server = new StubServer();

	ListView videos;

	/** Syncs, with an "embeded" video beside intro.mp4, and opens the dashboard's video list. */
	void openVideos() throws Exception {
		File album = new File(server.content, "Exhibitors/EX1001/features/104_Video/1");
		Files.write(new File(album, "tour.html").toPath(), "<p>Factory tour</p>".getBytes());
		// listShowsEachVideoAndATapPlaysOrOpensIt expects this title and duration in the list's
		// second row, and expects a tap on that row to open the page in FullscreenWebViewActivity.
		Files.write(new File(album, "tour.html.properties").toPath(),
				"title=Factory tour\nduration=02:30\ncategory=embeded\nvideoloop=no\n".getBytes());
		// The files are written before syncing so that the sync can pick them up.
		server.syncApp();
		Activity dashboard = FeatureDashboardTest.open("EX1001", "Harbour Tools Ltd", "Exhibitors");
		dashboard.findViewById(R.id.featureNavigationButton4).performClick();
		// Runs the work the click posted, so the list has its rows when the tests call getChildAt.
		Device.idle();
		videos = (ListView) dashboard.findViewById(R.id.featureVideoFragmentListView);
	}

	/**
	 * The URL at which the app is expected to find path: the app's live_server_url resource with
	 * path appended. For example, served(INTRO) is the link the forward mail must carry.
	 */
	static String served(String path) {
		return Device.app().getString(R.string.live_server_url) + path;
	}

	@Test
	public void listShowsEachVideoAndATapPlaysOrOpensIt() throws Exception {
		openVideos();
		View intro = videos.getChildAt(0);
		assertEquals("Introduction", text(intro, R.id.txtVideoFragmentTitle));
		assertEquals("00:01", text(intro, R.id.txtVideoFragmentDuration));
		// The thumbnail is checked only by its bitmap's size, 64 by 36, not by its pixels.
		BitmapDrawable thumb = (BitmapDrawable) ((ImageView) intro.findViewById(R.id.videoFragmentThumbImage)).getDrawable();
		assertEquals(64, thumb.getBitmap().getWidth());
		assertEquals(36, thumb.getBitmap().getHeight());
		assertEquals("Factory tour", text(videos.getChildAt(1), R.id.txtVideoFragmentTitle));
		assertEquals("02:30", text(videos.getChildAt(1), R.id.txtVideoFragmentDuration));

		intro.performClick();
		// Device.next brings up the Activity the click recorded.
		Activity player = Device.next();
		assertTrue(player instanceof VideoActivity);
		// videoUrl is read as a file path on the device and must hold the same bytes as the served
		// intro.mp4, so the intro row plays the synced copy.
		assertArrayEquals(Files.readAllBytes(new File(server.content, INTRO).toPath()),
				Files.readAllBytes(new File(player.getIntent().getStringExtra("videoUrl")).toPath()));

		videos.getChildAt(1).performClick();
		Activity web = Device.next();
		assertTrue(web instanceof FullscreenWebViewActivity);
		// The page of the embeded item is loaded from its server URL, not from a file on the
		// device.
		assertEquals(served("Exhibitors/EX1001/features/104_Video/1/tour.html"),
				shadowOf((WebView) web.findViewById(R.id.fullScreenWebView)).getLastLoadedUrl());
	}

	@Test
	public void aVideoNotOnTheDeviceIsDownloadedWhereTheListLooksThenPlayed() throws Exception {
		openVideos();
		videos.getChildAt(0).performClick();
		// The first tap only shows where the list looks for the synced file; deleting it makes the
		// second tap open the download screen instead of the player.
		File synced = new File(Device.next().getIntent().getStringExtra("videoUrl"));
		assertTrue(synced.delete());

		videos.getChildAt(0).performClick();
		Activity download = Device.next();
		assertEquals("File Name : intro.mp4", text(download, R.id.customDownloadVideoFileName));
		download.findViewById(R.id.btnCustomDownloadNow).performClick();
		View play = download.findViewById(R.id.btnCustomDownloadCancelAndPlay);
		// The play button becoming visible marks the end of the download; the file is then
		// expected back at the very path the list checked.
		assertTrue(Device.waitFor(() -> synced.isFile() && play.getVisibility() == View.VISIBLE));
		assertArrayEquals(Files.readAllBytes(new File(server.content, INTRO).toPath()), Files.readAllBytes(synced.toPath()));
		// After the download is complete, the info label and its container still show the
		// downloading state.
		assertEquals("Downloading...", text(download, R.id.customDownloadInfoLabel));
		assertEquals(View.VISIBLE, download.findViewById(R.id.downloadingInfoContainer).getVisibility());

		play.performClick();
		Activity player = Device.next();
		assertTrue(player instanceof VideoActivity);
		assertEquals(synced.getPath(), player.getIntent().getStringExtra("videoUrl"));
		// Play starts VideoActivity on the downloaded path and finishes the download screen.
		assertTrue(download.isFinishing());
	}

	/** Opens the download screen for a video at url, as the list does for intro.mp4, and taps Download now. */
	static DownloadContentActivity download(String url) {
		Intent intent = new Intent(Device.app(), DownloadContentActivity.class);
		// Only filetodownload differs between callers; the other extras are fixed to INTRO's
		// company, feature, album and file name.
		intent.putExtra("filetodownload", url);
		intent.putExtra("filename", "intro.mp4");
		intent.putExtra("companytype", "Exhibitors");
		intent.putExtra("companyid", "EX1001");
		intent.putExtra("featureid", "104");
		intent.putExtra("albumdid", "1");
		// The screen is brought up without a list tap, and the click starts the download at once.
		DownloadContentActivity download = (DownloadContentActivity) Device.start(intent);
		download.findViewById(R.id.btnCustomDownloadNow).performClick();
		return download;
	}

	/** Serves intro.mp4 without a length: its first half, then the rest once rest opens. */
	HttpServer serveInParts(CountDownLatch rest) throws Exception {
		byte[] video = Files.readAllBytes(new File(server.content, INTRO).toPath());
		// Port 0 takes any free loopback port; callers read it back through
		// getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", exchange -> {
			// A response length of 0 makes com.sun.net.httpserver send the body chunked, so the
			// client never learns the total size.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// These are integer halves: for a 1001-byte file, 500 bytes go first and the other
				// 501 follow after the latch.
				out.write(video, 0, video.length / 2);
				out.flush();
				// The flush pushes the first half out before the handler blocks. await gives up
				// after 60 seconds, and the rest is then sent anyway.
				rest.await(60, TimeUnit.SECONDS);
				out.write(video, video.length / 2, video.length - video.length / 2);
			} catch (InterruptedException e) {
			}
		});
		http.start();
		return http;
	}

	@Test
	public void aVideoSentWithoutItsLengthIsOfferedToPlayOnceInPlace() throws Exception {
		// A latch already at zero never blocks, so the whole file goes out in one response with no
		// length.
		HttpServer http = serveInParts(new CountDownLatch(0));
		DownloadContentActivity download = download("http://127.0.0.1:" + http.getAddress().getPort() + "/intro.mp4");
		// The download must end although no length was known, and the copy under saveToDirectory
		// must equal the source byte for byte.
		assertTrue(Device.waitFor(() -> download.findViewById(R.id.btnCustomDownloadCancelAndPlay).getVisibility() == View.VISIBLE));
		assertArrayEquals(Files.readAllBytes(new File(server.content, INTRO).toPath()),
				Files.readAllBytes(new File(download.saveToDirectory, "intro.mp4").toPath()));
		http.stop(0);
	}

	@Test
	public void aFailedDownloadSaysSoAndACancelledOneIsNotKept() throws Exception {
		// none.mp4 is not in the content folder, so this download fails; the screen must come back
		// to Download now and show the failure text.
		DownloadContentActivity failed = download(served("Exhibitors/EX1001/features/104_Video/1/none.mp4"));
		assertTrue(Device.waitFor(() -> failed.findViewById(R.id.btnCustomDownloadNow).getVisibility() == View.VISIBLE
				&& text(failed, R.id.customDownloadInfoLabel).equals("This video could not be downloaded.")));

		CountDownLatch rest = new CountDownLatch(1);
		HttpServer http = serveInParts(rest);
		DownloadContentActivity download = download("http://127.0.0.1:" + http.getAddress().getPort() + "/intro.mp4");
		View cancel = download.findViewById(R.id.btnCustomDownloadCancelDownloading);
		assertTrue(Device.waitFor(() -> cancel.getVisibility() == View.VISIBLE));
		// Cancel is tapped while the server holds back the second half, and only then is the latch
		// opened, so the cancel lands mid-download; opening the latch first could let the download
		// finish before the tap.
		cancel.performClick();
		rest.countDown();
		// The saved file is checked only after backgroundDownloader has FINISHED, once the
		// released bytes have been read or dropped.
		assertTrue(Device.waitFor(() -> download.backgroundDownloader.getStatus() == AsyncTask.Status.FINISHED));
		assertFalse(new File(download.saveToDirectory, "intro.mp4").exists());
		assertEquals(View.VISIBLE, download.findViewById(R.id.btnCustomDownloadNow).getVisibility());
		http.stop(0);
	}

	@Test
	public void forwardMailsTheVideoLink() throws Exception {
		openVideos();
		// Forward on the intro row opens EmailActivity with the message set to a line break
		// followed by the served URL of intro.mp4.
		videos.getChildAt(0).findViewById(R.id.btnVideoFragmentForward).performClick();
		Activity mail = Device.next();
		assertTrue(mail instanceof EmailActivity);
		assertEquals("\n" + served(INTRO), text(mail, R.id.txtMessage));

		Intent sent = EmailTest.send(mail);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The sent text must be the pre-filled message with EmailTest.TYPED right after it.
		assertEquals("\n" + served(INTRO) + EmailTest.TYPED, sent.getStringExtra(Intent.EXTRA_TEXT));
		EmailTest.assertTypedFields(sent);
	}
}
