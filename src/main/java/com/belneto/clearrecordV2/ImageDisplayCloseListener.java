/*
 * On click, finds the fragment tagged "EditScreenFragment" through the image fragment's manager
 * and asks it to hide "ImageDisplayFragment"; that fragment must be present, or the call hits a
 * null reference.
 */
package com.belneto.clearrecordV2;

import android.view.View;

class ImageDisplayCloseListener implements View.OnClickListener
{
	final ImageDisplayFragment fragment;

	ImageDisplayCloseListener(ImageDisplayFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(View v)
	{
		EditScreenFragment editScreenFragment = (EditScreenFragment)fragment.getFragmentManager().findFragmentByTag("EditScreenFragment");
		editScreenFragment.hideContentFragment("ImageDisplayFragment");
	}
}
