/*
 * Checks the e-mail screen used to forward documents: what it lists as attachments, what it
 * prefills, and the Intent it hands to a mail app on Send. send() fills the address fields,
 * appends TYPED, taps Send and unwraps a chooser. assertTypedFields and attachments() then check
 * the extras and that every attachment is a readable local file. One test forwards from the
 * dashboard's PDF list. The others use FeatureNavigationViewTest's hand-made company for several
 * PDFs and for an album sent as a PDF.
 */
package com.cysanex;

import static com.cysanex.FeatureDashboardTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysanex.views.EmailActivity;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.Device;

// A phone-sized screen, so that the e-mail form shows all of its attachment rows at once.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EmailTest {

	/**
	 * Appended rather than set, so the sent text shows the prefilled message followed by the typed
	 * words; the leading space separates the two.
	 */
	static final String TYPED = " See you at stand A12.";

	@Rule
	public StubServer server = new StubServer();

	/**
	 * Types the mail fields, appends TYPED to the message and taps Send; returns the Intent handed
	 * to the mail app (the one a chooser wraps).
	 */
	static Intent send(Activity mail) {
		((EditText) mail.findViewById(R.id.txtTo)).setText("buyer@example.com");
		((EditText) mail.findViewById(R.id.textCc)).setText("office@example.com");
		((EditText) mail.findViewById(R.id.textBcc)).setText("archive@example.com");
		((EditText) mail.findViewById(R.id.txtSubject)).setText("Our catalogue");
		((EditText) mail.findViewById(R.id.txtMessage)).append(TYPED);
		// Send must finish the screen and start exactly one activity.
		mail.findViewById(R.id.btnEmailSend).performClick();
		assertTrue(mail.isFinishing());
		Intent sent = shadowOf(mail).getNextStartedActivity();
		// A chooser carries the mail Intent in EXTRA_INTENT; either way the caller gets the Intent
		// meant for the mail app.
		return sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
	}

	static void assertTypedFields(Intent sent) {
		// Each address field becomes a one-element array, the form EXTRA_EMAIL, EXTRA_CC and
		// EXTRA_BCC take.
		assertArrayEquals(new String[] { "buyer@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "office@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "archive@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Our catalogue", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The files the Intent attaches, each checked to be a readable file. */
	static List<File> attachments(Intent sent) {
		List<Uri> uris = new ArrayList<Uri>();
		// ACTION_SEND_MULTIPLE carries a list of Uris under EXTRA_STREAM while ACTION_SEND carries
		// one, so both shapes end up in one list.
		if (Intent.ACTION_SEND_MULTIPLE.equals(sent.getAction())) {
			uris.addAll(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		} else {
			uris.add((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		List<File> files = new ArrayList<File>();
		for (Uri uri : uris) {
			File file = new File(uri.getPath());
			// Only a file Uri that points at an existing, readable file passes; otherwise the
			// assertion names the Uri.
			assertTrue(uri + " readable", "file".equals(uri.getScheme()) && file.isFile() && file.canRead());
			files.add(file);
		}
		return files;
	}

	/** The names the e-mail screen's attachment list shows. */
	static List<String> listed(Activity mail) {
		ListView list = (ListView) mail.findViewById(R.id.forwardListView);
		List<String> names = new ArrayList<String>();
		// Counts laid-out child rows, not adapter items, so only rows on screen are seen; hence
		// the phone-sized screen in @Config.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), R.id.txtForwardFileName));
		}
		return names;
	}

	byte[] content(String path) throws Exception {
		// The server's original bytes, used to compare against each attachment.
		return Files.readAllBytes(new File(server.content, path).toPath());
	}

	@Test
	public void pdfListForwardsOnePdfAsAnAttachment() throws Exception {
		server.syncApp();
		Activity dashboard = FeatureDashboardTest.open("EX1001", "Harbour Tools Ltd", "Exhibitors");
		// The third button opens the Brochures list on this company's dashboard.
		dashboard.findViewById(R.id.featureNavigationButton3).performClick();
		Device.idle();
		ListView pdfs = (ListView) dashboard.findViewById(R.id.featurePdfFragmentListView);
		assertEquals("Brochure", text(pdfs.getChildAt(0), R.id.txtPdfFeatureTitle));
		assertEquals("Price list", text(pdfs.getChildAt(1), R.id.txtPdfFeatureTitle));

		pdfs.getChildAt(0).findViewById(R.id.btnPdfFeatureForward).performClick();
		Activity mail = Device.next();
		assertTrue(mail instanceof EmailActivity);
		// The attachment is named after the PDF's title plus ".pdf", not after its file name
		// brochure.pdf.
		assertEquals(List.of("Brochure.pdf"), listed(mail));
		assertEquals("Harbour Tools brochure", text(mail, R.id.txtSubject));
		assertEquals("Please find our brochure attached.", text(mail, R.id.txtMessage));

		Intent sent = send(mail);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTypedFields(sent);
		// The prefilled body comes first and the typed text follows it.
		assertEquals("Please find our brochure attached." + TYPED, sent.getStringExtra(Intent.EXTRA_TEXT));
		List<File> attached = attachments(sent);
		assertEquals("Brochure.pdf", attached.get(0).getName());
		assertArrayEquals(content("Exhibitors/EX1001/features/103_PDF/1/brochure.pdf"), Files.readAllBytes(attached.get(0).toPath()));

		pdfs.getChildAt(1).findViewById(R.id.btnPdfFeatureForward).performClick();
		Activity cancelled = Device.next();
		assertEquals(List.of("Price list.pdf"), listed(cancelled));
		// Cancel finishes the second mail screen without starting any activity, so nothing is
		// handed to a mail app.
		cancelled.findViewById(R.id.btnEmailCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	// The several-PDFs and album mails come from FeatureNavigationView's screens, on the company
	// data FeatureNavigationViewTest lays out.
	@Test
	public void severalCheckedPdfsGoAsOneMailWithEachAttached() throws Exception {
		// PDF is given first, so button 1 opens the pdfFragment.
		View pdfs = FeatureNavigationViewTest.tap(FeatureNavigationViewTest.open("PDF", "Info", "Images", "Video"),
				R.id.btnfeature1, "pdfFragment");
		ListView list = (ListView) pdfs.findViewById(R.id.listPdf);
		// Both rows are checked; forwarding with none checked shows an alert instead, as
		// FeatureNavigationViewTest checks.
		list.getChildAt(0).findViewById(R.id.btnPdfCheck).performClick();
		list.getChildAt(1).findViewById(R.id.btnPdfCheck).performClick();
		pdfs.findViewById(R.id.btnForwardAllPdfs).performClick();
		Activity mail = Device.next();
		assertEquals(List.of("Brochure.pdf", "Price list.pdf"), listed(mail));

		Intent sent = send(mail);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertTypedFields(sent);
		// The message field starts empty in this case, so the text is only what was typed.
		assertEquals(TYPED, sent.getStringExtra(Intent.EXTRA_TEXT));
		List<File> attached = attachments(sent);
		assertEquals(2, attached.size());
		// Attachments follow the order of the rows: brochure first, price list second.
		assertArrayEquals(content("Exhibitors/EX1001/features/103_PDF/1/brochure.pdf"), Files.readAllBytes(attached.get(0).toPath()));
		assertArrayEquals(content("Exhibitors/EX1001/features/103_PDF/1/pricelist.pdf"), Files.readAllBytes(attached.get(1).toPath()));
	}

	@Test
	public void albumForwardGoesAsAPdfThatITextMadeFromItsImages() throws Exception {
		View gallery = FeatureNavigationViewTest.tap(FeatureNavigationViewTest.open("Images", "Info", "PDF", "Video"),
				R.id.btnfeature1, "imageFragment");
		((ListView) gallery.findViewById(R.id.gallery_list)).getChildAt(0).findViewById(R.id.btnAlbumForward).performClick();
		// The album PDF is built before the mail screen starts, so the test waits until some
		// activity has been started.
		assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null));
		Activity mail = Device.next();
		assertEquals(List.of("Products.pdf"), listed(mail));

		Intent sent = send(mail);
		assertTypedFields(sent);
		PdfReader pdf = new PdfReader(attachments(sent).get(0).getPath());
		// The first page's XObject resources are its embedded images: two here, for the album's
		// two pictures, while its video shows up as the link text below.
		PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertEquals(2, images.size());
		assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("http://files.example/showreel.mp4"));
	}
}
