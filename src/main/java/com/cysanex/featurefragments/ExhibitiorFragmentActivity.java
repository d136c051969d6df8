/*
 * Fragment that inflates the exhibitor landing layout and fills its grid with an
 * ExhibitorCompanyAdapter built on the host activity. It keeps no company data of its own, so the
 * grid shows whatever that adapter supplies.
 */
package com.cysanex.featurefragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cysanex.R;
import com.cysanex.adapters.ExhibitorCompanyAdapter;

public class ExhibitiorFragmentActivity extends Fragment {
	
	/**
	 * GridView instance to list out companies for exhibitors.
	 */
	GridView exhibitorGridView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View exhibitorFragmentView = inflater.inflate(R.layout.landingpage_exhibitorlayout, container,
				                                      false);
		
		exhibitorGridView = (GridView) exhibitorFragmentView.findViewById(R.id.exhibitorGridViewContainer);
		
		ExhibitorCompanyAdapter exhibitorAdapter = new ExhibitorCompanyAdapter(getActivity());
		
		exhibitorGridView.setAdapter(exhibitorAdapter);
			
		return exhibitorFragmentView;
	}
	
}
