/*
 * Lets the user compose and send an email about one shared item, chosen by which extra the
 * launching intent carries: video links, a list of PDFs, an image, an album or a single PDF.
 * onCreate fills the cc, subject and body fields from stored preferences or intent extras, copies
 * PDF files into a temp folder so they can be attached, and lists forwarded files through a
 * ForwardAdapter. The Send button reads the edited fields and hands them to a mail app, as a
 * multi-attachment intent for the PDF list or a chooser over a single-send intent otherwise, then
 * finishes the activity.
 */
package com.cysanex.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.adapters.ForwardAdapter;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featurehandlers.PdfListHandler;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EmailActivity extends Activity
{

	EditText txtSubject, txtCc, txtBcc;
	EditText txtTo, txtMessage;
	Button buttonSend, btnCancel;
	Intent intent;
	TextView lblAttachedFiles, ccAddressfrmserver, messageBodyFromServer;
	ForwardAdapter forwardAdapter;
	ListView forwardListView;

	ArrayList<String> EmailSetting = new ArrayList<String>();
	ArrayList<String> fileUrls = new ArrayList<String>();
	ArrayList<String> fileTitles = new ArrayList<String>();
	/**
	 * Holds the file URIs of the PDF copies made in onCreate; on send they are attached together
	 * and their paths are stripped from the body.
	 */
	ArrayList<Uri> multipleUirsSendToMail = new ArrayList<Uri>();
	/**
	 * strVideourl holds the main item in most branches: a video link, an image or album path, or
	 * the source path of a single PDF.
	 */
	String strSubject, strBcc, strBody, strCC, strVideourl;

	/**
	 * Set to true only in the pdfUrls branch, where it selects the multi-attachment send path.
	 */
	boolean isPdf = false;
	SharedPreferences touchbasePreference;
	String forwardType = null;
	ArrayList<String> fileToForward = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_activity);

		txtSubject = (EditText) findViewById(R.id.txtSubject);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		buttonSend = (Button) findViewById(R.id.btnEmailSend);
		btnCancel = (Button) findViewById(R.id.btnEmailCancel);
		lblAttachedFiles = (TextView) findViewById(R.id.lblAttachedFiles);
		txtTo = (EditText) findViewById(R.id.txtTo);
		txtCc = (EditText) findViewById(R.id.textCc);
		txtBcc = (EditText) findViewById(R.id.textBcc);
		forwardListView = (ListView) findViewById(R.id.forwardListView);

		touchbasePreference = getSharedPreferences(
				"touchbasewhitelabelpreference", MODE_PRIVATE);

		// Multi-attachment intent used only for the pdfUrls case.
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("*/*");

		intent = getIntent();
		// Values from touchbasewhitelabelpreference prefill cc, subject and body, and the branches
		// below may overwrite them.
		strCC = touchbasePreference.getString("emailcc", "");
		strSubject = touchbasePreference.getString("emailsubject", "");
		// The stored body holds HTML, with &nbsp; and the marker !@#$% for line breaks. Both are
		// converted before Html.fromHtml renders it.
		strBody = touchbasePreference.getString("emailbody", "").toString()
				.replaceAll("&nbsp;", " ");

		strBody = strBody.replace("!@#$%", "<br>");
		txtCc.setText(strCC);
		txtSubject.setText(strSubject);
		txtMessage.setText(Html.fromHtml(strBody));

		// Only the first matching extra is handled, tested in this order. Both video branches
		// rewrite a known host prefix of the link and append it to the body instead of attaching
		// anything.
		if (intent.hasExtra("httpVideoUrls"))
		{
			isPdf = false;
			strVideourl = intent.getStringExtra("httpVideoUrls");
			if (strVideourl.contains("203.0.113.10"))
			{
				strVideourl = strVideourl.replace(
						"http://203.0.113.10/taadd/",
						"http://www.video-host-a.example/taadd/");

			} else if (strVideourl.contains("203.0.113.20"))
			{
				strVideourl = strVideourl.replace(
						"http://203.0.113.20/taadd/",
						"http://www.video-host-b.example/taadd/");
			}

			lblAttachedFiles.setVisibility(View.GONE);
			txtMessage.append(strVideourl);
			forwardType = "videos";

		} else if (intent.hasExtra("pdfUrls"))
		{
			isPdf = true;

			fileUrls = intent.getStringArrayListExtra("pdfUrls");
			fileTitles = intent.getStringArrayListExtra("pdfTitles");
			forwardType = "pdf";
			// A single PDF comes with its own mail fields, read as in the pdfUrl branch; its
			// message comes without the category and is taken when there is one.
			if (intent.hasExtra("subject"))
			{
				txtCc.setText(intent.getStringExtra("cc"));
				txtBcc.setText(intent.getStringExtra("bcc"));
				txtSubject.setText(intent.getStringExtra("subject"));
				if (intent.getStringExtra("message") != null)
				{
					strBody = intent.getStringExtra("message").replaceAll(
							"&nbsp;", " ");

					strBody = strBody.replace("!@#$%", "<br>");
				}
				// When the message extra is null, the body from preferences is rendered instead.
				txtMessage.setText(Html.fromHtml(strBody));
			}
			ArrayList<String> pdfToFoward = new ArrayList<String>();

			for (int i = 0; i < fileUrls.size(); i++)
			{
				// Copy each pdf into the temp folder under its display title
				File myFSource = null;
				FileInputStream myInput = null;
				FileOutputStream myOutput = null;
				// The display title is looked up by source path in
				// PdfListHandler.pdfToForwardTitles, so a source "/d/123.pdf" titled "Brochure" is
				// copied to temp/Brochure.pdf.
				String strFileName = PdfListHandler.pdfToForwardTitles
						.get(fileUrls.get(i));
				strFileName = strFileName.concat(".pdf");

				File folders = new File(
						GetTouchbaseFolderPath
								.getFolderPath(getApplicationContext())
								+ "/temp/");
				if (!folders.isDirectory())
				{
					folders.mkdirs();
				}

				File myF = fileInFolder(folders, strFileName);

				// An earlier copy with the same name is removed first so that the new copy starts
				// empty.
				if (myF.exists())
				{
					myF.delete();
				}
				try
				{
					myF.createNewFile();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				try
				{
					myFSource = new File(fileUrls.get(i).toString());

					myInput = new FileInputStream(myFSource);

					myOutput = new FileOutputStream(myF);
					// Copies in 1 MB chunks; read returns -1 at end of stream, and only the bytes
					// actually read each time are written.
					byte[] buffer = new byte[1024 * 1024];
					int length;
					while ((length = myInput.read(buffer)) != -1)
					{
						myOutput.write(buffer, 0, length);
					}
				} catch (Exception e)
				{
					// A pdf that could not be copied is neither listed nor attached.
					e.printStackTrace();
					continue;
				} finally
				{
					// This also runs before the continue above, so any stream that was opened gets
					// closed on both the success and the failure path.
					try
					{
						if (myOutput != null)
							myOutput.close();
						if (myInput != null)
							myInput.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}

				}

				// The path for the adapter and the URI for the mail are recorded only after a copy
				// succeeds, which keeps both lists in the same order.
				Uri _uri = Uri.parse("file://" + myF.getAbsolutePath());
				pdfToFoward.add(myF.getAbsolutePath());
				multipleUirsSendToMail.add(_uri);
			}
			forwardAdapter = new ForwardAdapter(this, forwardType,
					pdfToFoward);

		} else if (intent.hasExtra("imageVideoUrl"))
		{
			strVideourl = intent.getStringExtra("imageVideoUrl");

			if (strVideourl.contains("203.0.113.10"))
			{
				strVideourl = strVideourl.replace(
						"http://203.0.113.10/taadd/",
						"http://www.video-host-a.example/taadd/");
			} else if (strVideourl.contains("203.0.113.20"))
			{
				strVideourl = strVideourl.replace(
						"http://203.0.113.20/taadd/",
						"http://www.video-host-b.example/taadd/");
			}

			lblAttachedFiles.setVisibility(View.GONE);
			txtMessage.append(strVideourl);
			forwardType = "video";

		} else if (intent.hasExtra("imageUrl"))
		{
			// For images and albums the path is only listed here; on send it is attached as a file
			// URI.
			strVideourl = intent.getStringExtra("imageUrl");
			forwardType = "images";
			fileToForward.add(strVideourl);
			forwardAdapter = new ForwardAdapter(this, forwardType,
					fileToForward);

		} else if (intent.hasExtra("albumUrls"))
		{
			isPdf = false;
			strVideourl = intent.getStringExtra("albumUrls");
			forwardType = "album";
			fileToForward.add(strVideourl);
			forwardAdapter = new ForwardAdapter(this, forwardType,
					fileToForward);

		} else if (intent.hasExtra("pdfUrl"))
		{
			isPdf = false;

			txtCc.setText(intent.getStringExtra("cc"));
			txtBcc.setText(intent.getStringExtra("bcc"));
			txtSubject.setText(intent.getStringExtra("subject"));

			if (intent.hasCategory("message"))
			{
				strBody = intent.getStringExtra("message").replaceAll(
						"&nbsp;", " ");

				strBody = strBody.replace("!@#$%", "<br>");

			}

			txtMessage.setText(Html.fromHtml(strBody));
			strVideourl = intent.getStringExtra("pdfUrl");

			forwardType = "singlepdf";

			// Copy the pdf into the temp folder under the given file name
			File mySingleSource = null;
			FileInputStream mySingleInput = null;
			FileOutputStream mySingleOutput = null;
			// The temp copy is named from the fileName extra, and the send handler rebuilds the
			// same name to find it again.
			String strFileName = intent.getStringExtra("fileName");
			strFileName = strFileName.concat(".pdf");

			File folders = new File(
					GetTouchbaseFolderPath.getFolderPath(getApplicationContext())
							+ "/temp/");
			if (!folders.isDirectory())
			{
				folders.mkdirs();
			}

			File mySingleFile = fileInFolder(folders, strFileName);
			if (mySingleFile.exists())
			{
				mySingleFile.delete();
			}
			try
			{
				mySingleFile.createNewFile();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			try
			{
				mySingleSource = new File(strVideourl);

				mySingleInput = new FileInputStream(mySingleSource);

				mySingleOutput = new FileOutputStream(mySingleFile);
				byte[] buffer = new byte[1024 * 1024];
				int length;
				while ((length = mySingleInput.read(buffer)) != -1)
				{
					mySingleOutput.write(buffer, 0, length);
				}
			} catch (Exception e)
			{

			} finally
			{
				try
				{
					if (mySingleOutput != null)
						mySingleOutput.close();
					if (mySingleInput != null)
						mySingleInput.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

			}
			fileToForward.add(mySingleFile.getAbsolutePath());
			forwardAdapter = new ForwardAdapter(this, forwardType,
					fileToForward);

		}

		// -------------------------Cancel---------------------------
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		buttonSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				TouchbaseConstants.killApp = false;

				// The fields are read at click time, so any edits the user made to the prefilled
				// text are sent.
				String to = txtTo.getText().toString();
				String cc = txtCc.getText().toString();
				String bcc = txtBcc.getText().toString();
				String message = txtMessage.getText().toString();
				String subject = txtSubject.getText().toString();

				final Intent emailActivity = new Intent(
						android.content.Intent.ACTION_SEND);

				// Each address field is passed as a one-element array holding the raw text, so
				// several addresses typed into one field reach the mail app as a single string.
				emailActivity.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
				emailActivity.putExtra(Intent.EXTRA_CC, new String[] { cc });
				emailActivity.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
				emailActivity.setType("*/*");
				emailActivity.putExtra(android.content.Intent.EXTRA_TEXT,
						message);
				emailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);

				if (isPdf)
				{

					// The fields are copied onto the multi-attachment intent created in onCreate,
					// since emailActivity can carry only one stream.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					emailIntent.putExtra(Intent.EXTRA_CC, new String[] { cc });
					emailIntent
							.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
					emailIntent.setType("*/*");

					String strMessageBody = txtMessage.getText().toString();

					// Removes each attachment's file path from the body, as plain text.
					for (int i = 0; i < multipleUirsSendToMail.size(); i++)
					{
						String text = multipleUirsSendToMail.get(i).toString()
								.replace("file://", "");
						if (strMessageBody.contains(text))
						{
							strMessageBody = strMessageBody.replace(text, "");
						}
					}
					emailIntent.putExtra(Intent.EXTRA_TEXT, strMessageBody);

					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailIntent.putParcelableArrayListExtra(
							Intent.EXTRA_STREAM, multipleUirsSendToMail);

					TouchbaseConstants.killApp = false;
					startActivity(emailIntent);

					finish();

				} else
				{
					if (!isPdf)
					{
						// The same extras are tested again here to decide what, if anything, to
						// attach to the single-send intent.
						if (intent.hasExtra("albumUrls"))
						{
							emailActivity.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("file://" + strVideourl));
							emailIntent.setAction(Intent.ACTION_SEND);

							TouchbaseConstants.killApp = false;
							startActivity(Intent.createChooser(emailActivity,
									"Select your email provider :"));

							finish();

						} else if (intent.hasExtra("httpVideoUrls"))
						{
							emailIntent.setAction(Intent.ACTION_SEND);

							TouchbaseConstants.killApp = false;
							startActivity(Intent.createChooser(emailActivity,
									"Select your email provider :"));

							finish();
						} else if (intent.hasExtra("pdfUrl"))
						{
							// filepath is the original PDF and newfile is the temp copy made in
							// onCreate; the size of the copy decides between attaching the file
							// and sending a link.
							String filepath = strVideourl;
							String strFileName = intent
									.getStringExtra("fileName");
							strFileName = strFileName.concat(".pdf");

							File newfile = fileInFolder(new File(
									GetTouchbaseFolderPath
											.getFolderPath(getApplicationContext())
											+ "/temp/"), strFileName);

							long fileSize = newfile.length();

							// Dividing twice by 1024 in integer arithmetic gives whole megabytes,
							// rounded down. 15,728,640 bytes gives 15, so a link is sent;
							// 11,000,000 bytes gives 10, so the file is attached.
							fileSize = fileSize / 1024;
							fileSize = fileSize / 1024;

							// Files over 10 MB are sent as a link instead of an attachment
							if (fileSize > 10)
							{
								// This replaces the typed body text with the httpPdfUrl extra.
								emailActivity
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												" PDF URL : \n"
														+ intent.getStringExtra("httpPdfUrl"));
							} else
							{

								File myFSource = null;
								FileInputStream myInput = null;
								FileOutputStream myOutput = null;

								try
								{
									// The source is copied again over the temp copy before it is
									// attached.
									myFSource = new File(filepath);

									myInput = new FileInputStream(myFSource);

									myOutput = new FileOutputStream(newfile);

									byte[] buffer = new byte[1024 * 1024];
									int length;
									while ((length = myInput.read(buffer)) != -1)
									{
										myOutput.write(buffer, 0, length);
									}
								} catch (Exception e)
								{
									// No copy, no mail: the streams close below and nothing is sent.
									e.printStackTrace();
									return;
								} finally
								{
									try
									{
										if (myOutput != null)
											myOutput.close();
										if (myInput != null)
											myInput.close();

										// Both streams are closed before the URI is attached, so
										// the copy is fully written by the time the mail app reads
										// it.
										emailActivity.putExtra(
												Intent.EXTRA_STREAM, Uri
														.parse("file://"
																+ newfile
																		.getAbsolutePath()));
									} catch (IOException e)
									{
										e.printStackTrace();
									}

								}
							}

							emailIntent.setAction(Intent.ACTION_SEND);

							// A chooser lets the user pick which installed mail app receives the
							// single-send intent.
							startActivity(Intent.createChooser(emailActivity,
									"Select your email provider :"));

							TouchbaseConstants.killApp = false;

							finish();

						} else if (intent.hasExtra("imageUrl"))
						{
							// The image path from the intent is attached directly, without copying
							// it.
							emailActivity.putExtra(Intent.EXTRA_STREAM, Uri
									.parse("file://" + strVideourl));
							emailIntent.setAction(Intent.ACTION_SEND);

							TouchbaseConstants.killApp = false;
							startActivity(Intent.createChooser(emailActivity,
									"Select your email provider :"));

							finish();

						} else if (intent.hasExtra("imageVideoUrl"))
						{
							emailIntent.setAction(Intent.ACTION_SEND);

							TouchbaseConstants.killApp = false;
							startActivity(Intent.createChooser(emailActivity,
									"Select your email provider :"));
							finish();
						}
					}

				}
			}
		});
		// Only the PDF, image and album branches create an adapter, so the list stays empty for
		// the video cases.
		if (forwardAdapter != null)
			forwardListView.setAdapter(forwardAdapter);

	}

	/**
	 * Keeps only the last path component of fileName, so a title such as "a/b.pdf" lands as
	 * temp/b.pdf rather than in a subfolder.
	 */
	private static File fileInFolder(File folder, String fileName)
	{
		return new File(folder, new File(fileName).getName());
	}
}
