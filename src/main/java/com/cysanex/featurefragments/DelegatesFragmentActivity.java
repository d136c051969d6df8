/*
 * Fragment that inflates the delegates landing layout and fills its grid with a
 * DelegatesComapanyAdapter built on the host activity. It keeps no company data of its own, so the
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
import com.cysanex.adapters.DelegatesComapanyAdapter;

public class DelegatesFragmentActivity extends Fragment {

	/**
	 * GridView instance to list out companies for delegates.
	 */
	GridView delegatesGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View delegatesFragmentView = inflater.inflate(R.layout.landingpage_delegateslayout, container, 
				                                      false);
		
		delegatesGridView = (GridView) delegatesFragmentView.findViewById(R.id.delegatesGridViewContainer);
		
		DelegatesComapanyAdapter delegatesAdapter = new DelegatesComapanyAdapter(getActivity());
		
		delegatesGridView.setAdapter(delegatesAdapter);
			
		return delegatesFragmentView;
	}
	
}
