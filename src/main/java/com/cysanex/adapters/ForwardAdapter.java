/*
 * A list adapter that shows, one row each, the file names of the paths it is given for forwarding.
 * The row layout is recycled through a ViewHolder.
 */
package com.cysanex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files EmailActivity attaches, by file name. The forward type is "pdf", "images",
 * "album" or "singlepdf"; every type lists its files the same way.
 */
public class ForwardAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	ArrayList<String> filesToForward;

	/**
	 * forwardType is accepted but plays no part in how the rows look.
	 */
	public ForwardAdapter(Activity activity, String forwardType, ArrayList<String> filesToForward) {
		this.layoutInflater = activity.getLayoutInflater();
		// The list is held, not copied, so later changes to it show on the next redraw.
		this.filesToForward = filesToForward;
	}

	@Override
	public int getCount() {
		return filesToForward.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_forward_file, null);
			viewHolder.txtFileName = (TextView) convertView.findViewById(R.id.txtForwardFileName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the last path segment is shown. For example, "/files/HT01/pdf/brochure.pdf" shows
		// as "brochure.pdf".
		viewHolder.txtFileName.setText(new File(filesToForward.get(position)).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView txtFileName;
	}
}
