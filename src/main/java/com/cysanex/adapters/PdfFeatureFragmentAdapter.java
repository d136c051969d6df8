/*
 * Lists the titles in PdfFeatureDetails.pdfTitles, with a forward button on each row. A click
 * builds an EmailActivity intent from the same index of pdfUrls, pdfTitles and pdfHttpPdfUrls. It
 * adds the cc, bcc, subject and optional message stored in pdfMailDetails under the title. Rows
 * are recycled through a ViewHolder, and the button listener is replaced on every bind.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cysanex.R;
import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featuredetails.PdfFeatureDetails;
import com.cysanex.views.EmailActivity;

import java.util.HashMap;

/**
 * Lists the PDFs PdfFeatureFragmentActivity loads into the parallel lists of PdfFeatureDetails.
 * Each row's forward button hands that one PDF, with the mail headers stored under its title, to
 * EmailActivity.
 */
public class PdfFeatureFragmentAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater layoutInflater;

	/**
	 * Only the activity is kept; the company type and id are not stored.
	 */
	public PdfFeatureFragmentAdapter(Activity activity, String strCompType, String strCompanyId) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// The count follows pdfNames, while the rows read pdfTitles, pdfUrls and pdfHttpPdfUrls,
		// so all four lists must be the same length.
		return PdfFeatureDetails.pdfNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_pdf_feature, null);
			viewHolder.txtPdfTitle = (TextView) convertView.findViewById(R.id.txtPdfFeatureTitle);
			viewHolder.btnForwardPdf = (Button) convertView.findViewById(R.id.btnPdfFeatureForward);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtPdfTitle.setText(PdfFeatureDetails.pdfTitles.get(position));

		viewHolder.btnForwardPdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lists are read when the button is pressed, not when the row is bound, so
				// they must still hold the same PDFs at that moment.
				String strTitle = PdfFeatureDetails.pdfTitles.get(position);
				TouchbaseConstants.killApp = false;
				Intent forwardIntent = new Intent(activity, EmailActivity.class);
				forwardIntent.putExtra("pdfUrl", PdfFeatureDetails.pdfUrls.get(position));
				forwardIntent.putExtra("fileName", strTitle);
				forwardIntent.putExtra("httpPdfUrl", PdfFeatureDetails.pdfHttpPdfUrls.get(position));
				// Mail headers of the PDF, keyed by its title. EmailActivity takes the message
				// only with the category "message", so it is added only when there is one.
				HashMap<String, String> hashMapValues = (HashMap<String, String>) PdfFeatureDetails.pdfMailDetails.get(strTitle);
				// A header missing from the map is passed as a null extra.
				forwardIntent.putExtra("cc", hashMapValues.get("cc"));
				forwardIntent.putExtra("bcc", hashMapValues.get("bcc"));
				forwardIntent.putExtra("subject", hashMapValues.get("subject"));
				if (hashMapValues.get("message") != null) {
					forwardIntent.putExtra("message", hashMapValues.get("message"));
					forwardIntent.addCategory("message");
				}
				activity.startActivity(forwardIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txtPdfTitle;
		Button btnForwardPdf;
	}
}
