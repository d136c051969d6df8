/*
 * Lists the PDFs of PdfFeatureDetails with a toggle per row and records each toggle in
 * PdfListHandler. pdfToForward holds one Boolean per PDF. A check also maps that PDF's url to its
 * title in pdfToForwardTitles. Because the toggle state lives in the shared list and not in the
 * row, recycled rows show the right check.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysanex.R;
import com.cysanex.featuredetails.PdfFeatureDetails;
import com.cysanex.featurehandlers.PdfListHandler;

/**
 * Lists the PDFs of PdfFeatureDetails with one check per row. Entry i of PdfListHandler.pdfToForward
 * is the check of the i-th PDF, which PDFFragmentActivity's forward button reads, and
 * pdfToForwardTitles gives the title of each checked path, which EmailActivity names the copy by.
 */
public class PDFAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;

	public PDFAdapter(Activity activity) {
		this.layoutInflater = activity.getLayoutInflater();
		// One unchecked entry per PDF of this load
		PdfListHandler.pdfToForward.clear();
		// There is one entry per url, so pdfUrls and pdfNames must have the same length for
		// get(position) to stay in range.
		for (int i = 0; i < PdfFeatureDetails.pdfUrls.size(); i++) {
			PdfListHandler.pdfToForward.add(false);
		}
	}

	@Override
	public int getCount() {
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
			convertView = layoutInflater.inflate(R.layout.row_pdf_check, null);
			viewHolder.txtPdfTitle = (TextView) convertView.findViewById(R.id.txtPdfCheckTitle);
			viewHolder.btnCheckPdf = (ToggleButton) convertView.findViewById(R.id.btnPdfCheck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtPdfTitle.setText(PdfFeatureDetails.pdfTitles.get(position));

		// The listener is dropped while a recycled row takes this row's check, so the old row's
		// listener does not record it.
		viewHolder.btnCheckPdf.setOnCheckedChangeListener(null);
		// The check shown comes from the shared list, not from the recycled button.
		viewHolder.btnCheckPdf.setChecked(PdfListHandler.pdfToForward.get(position).booleanValue());
		viewHolder.btnCheckPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position is captured by the listener, so the change is recorded at this
				// row's index.
				PdfListHandler.pdfToForward.set(position, isChecked);
				if (isChecked) {
					// The map is keyed by url. Two PDFs with the same url would share one title.
					PdfListHandler.pdfToForwardTitles.put(PdfFeatureDetails.pdfUrls.get(position),
							PdfFeatureDetails.pdfTitles.get(position));
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txtPdfTitle;
		ToggleButton btnCheckPdf;
	}
}
