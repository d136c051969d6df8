/*
 * Follows an exhibitor's gallery from the album list to the album grid, the full-screen pager and
 * the forward-by-email screen, using helpers from FeatureDashboardTest, EmailTest and
 * FeatureNavigationViewTest. It checks that the pager opens at the tapped item and that an image
 * is forwarded as an attached copy with the served bytes. A video is forwarded as its link on the
 * live server instead. After a swipe it checks the single analytics row that was recorded.
 */
package com.cysanex;

import static com.cysanex.FeatureDashboardTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullScreenImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class GalleryFeatureTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void albumGridOpensThePagerAtTheTappedItemAndForwardsWhatItShows() throws Exception {
		// The sync must finish first, because the dashboard reads the synced files.
		server.syncApp();
		Activity dashboard = FeatureDashboardTest.open("EX1001", "Harbour Tools Ltd", "Exhibitors");
		ListView albums = (ListView) dashboard.findViewById(R.id.featureGalleryFragmentListView);
		assertEquals("Products", text(albums.getChildAt(0), R.id.galleryAlbumName));
		assertEquals("Showreel", text(albums.getChildAt(1), R.id.galleryAlbumName));

		// Taps the second album row. Its grid holds two items, and tapping index 1 must open the
		// pager at item 1.
		albums.getChildAt(1).performClick();
		Activity grid = Device.next();
		assertEquals("Showreel", text(grid, R.id.txtFeatureGalleryAlbumName));
		GridView items = (GridView) grid.findViewById(R.id.featureGalleryFragmentSlideShowsListView);
		assertEquals(2, items.getChildCount());

		items.getChildAt(1).performClick();
		Activity full = Device.next();
		assertTrue(full instanceof FullScreenImageView);
		ViewPager pager = (ViewPager) full.findViewById(R.id.fullScreenImagePager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Slide 2", text(full, R.id.txtGalleryFullScreenTitle));

		// The image goes as a copy named after its title.
		full.findViewById(R.id.btnGalleryFullScreenForward).performClick();
		Activity mail = Device.next();
		assertTrue(mail instanceof EmailActivity);
		assertEquals(List.of("Yellow toolbox.png"), EmailTest.listed(mail));
		Intent sent = EmailTest.send(mail);
		EmailTest.assertTypedFields(sent);
		File attached = EmailTest.attachments(sent).get(0);
		// The attachment's bytes must equal the served file in album folder 2, so naming the copy
		// after its title leaves its content unchanged.
		assertArrayEquals(Files.readAllBytes(new File(server.content, "Exhibitors/EX1001/features/102_Images/2/yellow.png").toPath()),
				Files.readAllBytes(attached.toPath()));

		// Swiped back to the video, it goes as its link.
		pager.setCurrentItem(0);
		// Lets queued main-thread work, such as the page change, run before the title is read.
		Device.idle();
		assertEquals("Slide 1", text(full, R.id.txtGalleryFullScreenTitle));
		// The swipe records the file it shows, under its album.
		assertArrayEquals(new String[] { "2", "Showreel", "showreel.mp4", "Showreel" },
				FeatureNavigationViewTest.onlyAnalyticsRow("feature_album_id, feature_album_name, item_name, item_title"));
		full.findViewById(R.id.btnGalleryFullScreenForward).performClick();
		Activity videoMail = Device.next();
		// The expected link is live_server_url plus the video's served path, not the path of its
		// synced copy.
		String link = Device.app().getString(R.string.live_server_url) + "Exhibitors/EX1001/features/102_Images/2/showreel.mp4";
		assertEquals(link, text(videoMail, R.id.txtMessage));
		Intent videoSent = EmailTest.send(videoMail);
		EmailTest.assertTypedFields(videoSent);
		// The sent text is the link followed by the text EmailTest typed into the message field.
		assertEquals(link + EmailTest.TYPED, videoSent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
