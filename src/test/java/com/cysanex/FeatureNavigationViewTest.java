/*
 * Checks FeatureNavigationView and its feature fragments on a company folder the test writes by
 * hand instead of a full sync. writeCompany puts a JSON companyassets.txt, a shared assets.txt
 * with the website feature and copied stub files under the app's folder. open() writes that layout
 * and starts the view. tap() presses a feature button and returns its fragment's view, and
 * sentMail() presses Send and unwraps the mail Intent. The tests cover the background pager and
 * labels, each feature's fragment, analytics rows from gallery taps, fewer than four features, and
 * recreating the view.
 */
package com.cysanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.util.GetTouchbaseFolderPath;
import com.cysanex.views.EmailActivity;
import com.cysanex.views.FullScreenImageView;
import com.cysanex.views.VideoActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import device.Device;

/** FeatureNavigationView and its fragments on company data laid out as CompanyDashboard copies it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureNavigationViewTest {

	@Rule
	public StubServer server = new StubServer();

	/**
	 * The company id names the folder writeCompany fills; the id "NONE" used later has no folder.
	 */
	static final String COMPANY = "HT01";

	/** The fields of each feature type in companyassets.txt; ' stands for " here. */
	static final Map<String, String> FEATURES = new LinkedHashMap<String, String>();
	static {
		FEATURES.put("Background", "'FeatureID': '10', 'FeatureDispName': 'Background', 'feature_details': [{'album_id': '1', "
				+ "'album_name': 'Backgrounds', 'album_details': [{'name': 'red.png'}, {'name': 'green.png'}]}]");
		// The info test expects this separator in the text to show as a line break.
		FEATURES.put("Info", "'FeatureID': '11', 'FeatureDispName': 'About us', 'feature_details': 'Hand tools!@#$%for boat yards'");
		// Products holds two pictures and a video, Catalogue one picture; album 1's strip
		// therefore has three items, the video third.
		FEATURES.put("Images", "'FeatureID': '12', 'FeatureDispName': 'Gallery', 'feature_details': [{'album_id': '1', 'album_name': 'Products', "
				+ "'album_details': [" + item("green.png", "Green toolbox") + ", " + item("red.png", "Red toolbox") + ", "
				+ item("showreel.mp4", "Showreel") + "]}, {'album_id': '2', 'album_name': 'Catalogue', 'album_details': ["
				+ item("red.png", "Red toolbox") + "]}]");
		// Only the first PDF carries mail_cc, mail_subject and mail_body, which prefill the mail
		// when it is the one checked.
		FEATURES.put("PDF", "'FeatureID': '13', 'FeatureDispName': 'Documents', 'feature_details': [{'album_id': '1', 'album_name': 'Brochures', "
				+ "'album_details': [{'name': 'brochure.pdf', 'title': 'Brochure', 'url': 'http://files.example/brochure.pdf', "
				+ "'mail_cc': 'sales@harbour.example', 'mail_subject': 'Our brochure', 'mail_body': 'See attached.'}, "
				+ "{'name': 'pricelist.pdf', 'title': 'Price list', 'url': 'http://files.example/pricelist.pdf'}]}]");
		FEATURES.put("Video", "'FeatureID': '14', 'FeatureDispName': 'Videos', 'feature_details': [{'album_id': '1', 'album_name': 'Films', "
				+ "'album_details': [{'name': 'intro.mp4', 'thumb_name': 'intro.png', 'duration': '00:01', "
				+ "'url': 'http://videos.example/intro.mp4', 'title': 'Introduction', 'category': 'video'}]}]");
		// Besides being a company feature, this entry is what writeCompany puts in the shared
		// assets.txt.
		FEATURES.put("Single website", "'FeatureID': '15', 'FeatureDispName': 'Web', 'feature_details': [{'album_id': '1', "
				+ "'album_name': 'Site', 'album_details': [{'title': 'Our website', 'url': 'www.harbour.example'}]}]");
	}

	static String item(String name, String title) {
		// The item's url is its name under one fixed host, and both thumbnail fields are empty.
		return "{'name': '" + name + "', 'title': '" + title + "', 'url': 'http://files.example/" + name + "', 'thumb_url': '', 'thumb_name': ''}";
	}

	static String entry(String type) {
		// Every entry says no sync is pending and names icon.png as its icon.
		return "{'FeatureType': '" + type + "', 'feature_icon_url': '', 'icon_name': 'icon.png', 'strSyncAvailable': 'no', "
				+ FEATURES.get(type) + "}";
	}

	/**
	 * Writes the company's companyassets.txt (its background and the given features, in that
	 * order), the files its features name, <folder>/assets.txt and the feature icons.
	 */
	static void writeCompany(String... types) throws Exception {
		// All paths hang off the folder GetTouchbaseFolderPath gives for the application context.
		File folder = new File(GetTouchbaseFolderPath.getFolderPath(Device.app()));
		File company = new File(folder, COMPANY);
		// Background always comes first, so the features passed take the buttons in the order
		// given; open("Info", "Images") puts Info on button 1.
		String json = "{'response': [" + entry("Background");
		for (String type : types) {
			json += ", " + entry(type);
		}
		write(new File(company, "companyassets.txt"), json + "]}");
		// assets.txt sits beside the company folder and always holds the one Single website entry.
		write(new File(folder, "assets.txt"), "{'response': [" + entry("Single website") + "]}");
		// Each pair maps a stub file to feature id/album id/name, such as 13/1/brochure.pdf.
		// Videos go under Videos and thumbnails under VideoThumbs, and "../FeatureIcons" puts the
		// icons in a folder beside the company. The info icon doubles as the website icon, and
		// showreel.mp4 comes from the stub's album 2 into gallery album 1.
		String[][] files = { { "102_Images/1/red.png", "10/1/red.png" }, { "102_Images/1/green.png", "10/1/green.png" },
				{ "102_Images/1/green.png", "12/1/green.png" }, { "102_Images/1/red.png", "12/1/red.png" }, { "102_Images/1/red.png", "12/2/red.png" },
				{ "102_Images/2/showreel.mp4", "12/1/showreel.mp4" }, { "103_PDF/1/brochure.pdf", "13/1/brochure.pdf" },
				{ "103_PDF/1/pricelist.pdf", "13/1/pricelist.pdf" }, { "104_Video/1/intro.mp4", "14/1/Videos/intro.mp4" },
				{ "104_Video/1/VideoThumbs/intro.png", "14/1/VideoThumbs/intro.png" },
				{ "101_Info/info.png", "../FeatureIcons/feature_info.png" }, { "102_Images/gallery.png", "../FeatureIcons/feature_image.png" },
				{ "103_PDF/pdf.png", "../FeatureIcons/pdf.png" }, { "104_Video/video.png", "../FeatureIcons/feature_video.png" },
				{ "101_Info/info.png", "../FeatureIcons/website.png" } };
		for (String[] file : files) {
			copy("Exhibitors/EX1001/features/" + file[0], new File(company, file[1]));
		}
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		// Every ' becomes ", so the fixtures can be written as plain Java strings; no text written
		// this way can keep an apostrophe.
		Files.write(file.toPath(), text.replace('\'', '"').getBytes("UTF-8"));
	}

	static void copy(String stub, File to) throws Exception {
		to.getParentFile().mkdirs();
		// Stub paths resolve against the stubs.content system property, and existing files are
		// replaced, so a company can be written twice in one test.
		Files.copy(new File(System.getProperty("stubs.content"), stub).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static Activity open(String... types) throws Exception {
		writeCompany(types);
		// Only companyId is passed; everything else comes from the files just written.
		Intent intent = new Intent(Device.app(), FeatureNavigationView.class).putExtra("companyId", COMPANY);
		Activity view = Device.start(intent);
		Device.idle();
		return view;
	}

	/** Taps the feature button and returns the view of the fragment it opened. */
	static View tap(Activity view, int button, String fragmentTag) {
		view.findViewById(button).performClick();
		Device.idle();
		// idle() lets the fragment attach under its tag first; a tag that matches nothing makes
		// getView throw.
		return view.getFragmentManager().findFragmentByTag(fragmentTag).getView();
	}

	static Intent sentMail(Activity email) {
		email.findViewById(R.id.btnEmailSend).performClick();
		Intent sent = shadowOf(email).getNextStartedActivity();
		// Same unwrapping as EmailTest.send but with no field filled, so the Intent shows only
		// what the screen prefilled.
		return sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
	}

	@Test
	public void showsBackgroundPagerAndFourFeatureButtons() throws Exception {
		Activity view = open("Info", "Images", "PDF", "Video", "Single website");

		ViewPager pager = (ViewPager) view.findViewById(R.id.backgroundImageViewPager);
		// One page for each picture of the background album, red and green.
		assertEquals(2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
		}
		assertEquals(View.VISIBLE, view.findViewById(R.id.circleViewPager).getVisibility());
		// Five features are given but only the first four get a label and an icon; Single website
		// is left out.
		String[] names = { "About us", "Gallery", "Documents", "Videos" };
		int[] labels = { R.id.lblfeature1, R.id.lblfeature2, R.id.lblfeature3, R.id.lblfeature4 };
		int[] buttons = { R.id.btnfeature1, R.id.btnfeature2, R.id.btnfeature3, R.id.btnfeature4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) view.findViewById(labels[i])).getText().toString());
			assertNotNull(((ImageButton) view.findViewById(buttons[i])).getDrawable());
		}
	}

	@Test
	public void infoShowsHeadingAndText() throws Exception {
		View info = tap(open("Info", "Images", "PDF", "Video"), R.id.btnfeature1, "infoFragment");

		assertEquals("About us", ((TextView) info.findViewById(R.id.txtHeading)).getText().toString());
		assertEquals("Hand tools\nfor boat yards", ((TextView) info.findViewById(R.id.txtContent)).getText().toString());
	}

	@Test
	public void galleryOpensAnImageFullScreenAndForwardsTheAlbumAsPdf() throws Exception {
		Activity view = open("Images", "Info", "PDF", "Video");
		View gallery = tap(view, R.id.btnfeature1, "imageFragment");
		assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.txtGalleryHeading)).getText().toString());
		View album = ((ListView) gallery.findViewById(R.id.gallery_list)).getChildAt(0);
		assertEquals("Products", ((TextView) album.findViewById(R.id.txtAlbumName)).getText().toString());
		ViewGroup strip = (ViewGroup) album.findViewById(R.id.galleryAlbumContainer);
		// The strip holds Products' three items, and only the third, the video, has a play
		// overlay.
		assertEquals(3, strip.getChildCount());
		assertNotNull(strip.getChildAt(2).findViewById(R.id.galleryPlayVideoImage));
		ImageView red = (ImageView) strip.getChildAt(1).findViewById(R.id.imagedisplay);
		// Pictures load in the background, so the test waits for the drawable before tapping.
		assertTrue(Device.waitFor(() -> red.getDrawable() != null));

		red.performClick();
		Activity fullScreen = Device.next();
		assertTrue(fullScreen instanceof FullScreenImageView);
		ViewPager pager = (ViewPager) fullScreen.findViewById(R.id.fullScreenImagePager);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the second picture opens the pager at index 1, titled "Slide 2" rather than with
		// the item's title.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Slide 2", ((TextView) fullScreen.findViewById(R.id.txtGalleryFullScreenTitle)).getText().toString());

		album.findViewById(R.id.btnAlbumForward).performClick();
		// The album PDF is built before the mail screen starts, hence the wait.
		assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null));
		Activity email = Device.next();
		assertTrue(email instanceof EmailActivity);
		Uri pdf = sentMail(email).getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(pdf.getPath());
		assertEquals("Products.pdf", file.getName());
		// The attachment is named after the album and starts with the PDF header bytes.
		assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
	}

	@Test
	public void viewingAGalleryVideoRecordsAnAnalyticsRowWithItsDate() throws Exception {
		// The app starts at its splash screen, which opens the database handler the gallery records with
		server.syncApp();
		View gallery = tap(open("Images", "Info", "PDF", "Video"), R.id.btnfeature1, "imageFragment");
		ViewGroup strip = (ViewGroup) ((ListView) gallery.findViewById(R.id.gallery_list)).getChildAt(0).findViewById(R.id.galleryAlbumContainer);

		// The play overlay of the third item, showreel.mp4 in album 1.
		strip.getChildAt(2).findViewById(R.id.galleryPlayVideoImage).performClick();

		// The row names the tapped video and its album, not the last entry or album the list bound.
		Activity full = Device.next();
		assertTrue(full instanceof FullScreenImageView);
		// Feature id 12, album id 1, the album name, then the file name and title of the tapped
		// item.
		assertArrayEquals(new String[] { "12", "1", "Products", "showreel.mp4", "Showreel" },
				onlyAnalyticsRow("feature_id, feature_album_id, feature_album_name, item_name, item_title"));
		// Marking the pending rows sent keeps them.
		TouchbaseConstants.databaseHandler.updateAnalyticsTable("1", "1");
		assertArrayEquals(new String[] { "1" }, onlyAnalyticsRow("status"));
		// A swipe in the full-screen view records that album too.
		TouchbaseConstants.databaseHandler.deleteAllRecordFromDatabaseTable("analytics");
		((ViewPager) full.findViewById(R.id.fullScreenImagePager)).setCurrentItem(0);
		// idle() lets the page change run its callbacks before the row is read.
		Device.idle();
		// The earlier row was deleted above, so the one row here comes from the swipe alone.
		assertArrayEquals(new String[] { "1", "Products" }, onlyAnalyticsRow("feature_album_id, feature_album_name"));
	}

	/** The given columns of the one analytics row written so far, whose created_date must be a date. */
	static String[] onlyAnalyticsRow(String columns) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/com.cysanex/tbwhtielabel.db", null, SQLiteDatabase.OPEN_READONLY);
		// created_date is selected last, so values takes all columns but that one, and the date
		// sits at index values.length.
		Cursor row = db.rawQuery("SELECT " + columns + ", created_date FROM analytics", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		String[] values = new String[row.getColumnCount() - 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.getString(i);
		}
		String date = row.getString(values.length);
		// The date must be two two-digit fields, a four-digit year, then a time to the second.
		assertTrue(date, date.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		db.close();
		return values;
	}

	@Test
	public void pdfForwardAsksForACheckThenMailsExactlyTheCheckedPdfs() throws Exception {
		Activity view = open("PDF", "Info", "Images", "Video");
		View pdfs = tap(view, R.id.btnfeature1, "pdfFragment");
		ListView list = (ListView) pdfs.findViewById(R.id.listPdf);
		assertEquals("Brochures", ((TextView) pdfs.findViewById(R.id.txtPdfHeading)).getText().toString());
		assertEquals("Brochure", ((TextView) list.getChildAt(0).findViewById(R.id.txtPdfCheckTitle)).getText().toString());
		assertEquals("Price list", ((TextView) list.getChildAt(1).findViewById(R.id.txtPdfCheckTitle)).getText().toString());

		// With nothing checked, Forward shows the "No Document Selected" alert, and dismissing it
		// starts no activity.
		pdfs.findViewById(R.id.btnForwardAllPdfs).performClick();
		Device.idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("No Document Selected"));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(Device.next());

		list.getChildAt(0).findViewById(R.id.btnPdfCheck).performClick();
		pdfs.findViewById(R.id.btnForwardAllPdfs).performClick();
		Activity email = Device.next();
		assertTrue(email instanceof EmailActivity);
		// Checking only the brochure prefills the mail from that entry's mail_subject, mail_cc and
		// mail_body.
		assertEquals("Our brochure", ((TextView) email.findViewById(R.id.txtSubject)).getText().toString());
		Intent mail = sentMail(email);
		// A single checked PDF still goes as ACTION_SEND_MULTIPLE.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Our brochure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("sales@harbour.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("See attached.", mail.getStringExtra(Intent.EXTRA_TEXT));
		List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, attached.size());
		assertEquals("Brochure.pdf", new File(attached.get(0).getPath()).getName());
		// The attachment has the length of the file writeCompany placed at 13/1/brochure.pdf.
		assertEquals(new File(GetTouchbaseFolderPath.getFolderPath(view), COMPANY + "/13/1/brochure.pdf").length(),
				new File(attached.get(0).getPath()).length());
	}

	@Test
	public void videoListPlaysAndMailsTheLink() throws Exception {
		View videos = tap(open("Video", "Info", "Images", "PDF"), R.id.btnfeature1, "videoFragment");
		View row = ((ListView) videos.findViewById(R.id.video_list)).getChildAt(0);
		assertEquals("Videos", ((TextView) videos.findViewById(R.id.txtVideoHeading)).getText().toString());
		assertEquals("Introduction", ((TextView) row.findViewById(R.id.txtVideoName)).getText().toString());
		assertEquals("00:01", ((TextView) row.findViewById(R.id.txtVideoDuration)).getText().toString());

		row.findViewById(R.id.playVideoImage).performClick();
		Activity player = Device.next();
		assertTrue(player instanceof VideoActivity);
		// The player gets a path to a file on disk, not the feature's url.
		assertTrue(new File(player.getIntent().getStringExtra("videoUrl")).isFile());

		row.findViewById(R.id.btnForward).performClick();
		Activity email = Device.next();
		assertTrue(email instanceof EmailActivity);
		// The forwarded mail's text ends with the video's url.
		assertTrue(sentMail(email).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://videos.example/intro.mp4"));
	}

	@Test
	public void websiteLoadsTheFeatureUrlWithItsProgressBar() throws Exception {
		View website = tap(open("Single website", "Info", "Images", "PDF"), R.id.btnfeature1, "websiteFragment");
		WebView page = (WebView) website.findViewById(R.id.singlewebview);
		ShadowWebView shadow = shadowOf(page);
		assertEquals("Our website", ((TextView) website.findViewById(R.id.txtWebsiteHeading)).getText().toString());
		assertEquals("https://www.harbour.example", shadow.getLastLoadedUrl());

		// Robolectric's WebView loads nothing, so the client's callbacks are called by hand: the
		// progress bar shows on start and hides on finish.
		shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, website.findViewById(R.id.progress).getVisibility());
		shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, website.findViewById(R.id.progress).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	static String label(Activity view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void fewerThanFourFeaturesLeaveTheOtherButtonsIdleAndAnUnsyncedCompanyShowsNone() throws Exception {
		Activity view = open("Info", "Images");
		assertEquals("Gallery", label(view, R.id.lblfeature2));
		// With two features, label 3 stays empty, and tapping button 3 does nothing that stops
		// button 1 from opening the info fragment.
		assertEquals("", label(view, R.id.lblfeature3));
		view.findViewById(R.id.btnfeature3).performClick();
		assertNotNull(tap(view, R.id.btnfeature1, "infoFragment"));

		// Without a folder for this company, labels stay empty and the buttons get no tag.
		Activity unsynced = Device.start(new Intent(Device.app(), FeatureNavigationView.class).putExtra("companyId", "NONE"));
		assertEquals("", label(unsynced, R.id.lblfeature1));
		assertNull(unsynced.findViewById(R.id.btnfeature1).getTag());
	}

	@Test
	public void websiteLoadsItsLastAlbumWhateverEntriesFollowAndComesBackRecreated() throws Exception {
		writeCompany("Single website", "Info", "Images", "PDF");
		// assets.txt is overwritten with a website feature of two albums followed by an Info
		// entry, so the expected page is the last album's.
		write(new File(GetTouchbaseFolderPath.getFolderPath(Device.app()), "assets.txt"), "{'response': [{'FeatureID': '15', "
				+ "'FeatureType': 'Single website', 'feature_details': [{'album_details': [{'title': 'Our website', 'url': 'www.harbour.example'}]}, "
				+ "{'album_details': [{'title': 'Our shop', 'url': 'http://shop.harbour.example'}]}]}, "
				+ "{'FeatureID': '16', 'FeatureType': 'Info', 'feature_details': ''}]}");
		ActivityController<FeatureNavigationView> controller = Robolectric.buildActivity(FeatureNavigationView.class,
				new Intent(Device.app(), FeatureNavigationView.class).putExtra("companyId", COMPANY)).setup();
		// The website fragment is shown before recreation, so the restored activity must find it
		// again under the same tag.
		tap(controller.get(), R.id.btnfeature1, "websiteFragment");
		controller.recreate();
		Device.idle();

		View website = controller.get().getFragmentManager().findFragmentByTag("websiteFragment").getView();
		// After recreation the heading and url still come from the last album, not the first.
		assertEquals("Our shop", ((TextView) website.findViewById(R.id.txtWebsiteHeading)).getText().toString());
		assertEquals("http://shop.harbour.example", shadowOf((WebView) website.findViewById(R.id.singlewebview)).getLastLoadedUrl());
	}
}
