/*
 * Inflates the tag_edit_view layout without attaching it to the container, because the fragment
 * framework adds the returned view itself.
 */
package com.belneto.clearrecordV2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belneto.clearrecordlite.R;

public class TagEditFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.tag_edit_view, container, false);

		return rootView; 
	}
}
