/*
 * Each time the switcher asks for a child view, this hands it a plain ImageView built on the
 * fragment's activity.
 */
package com.belneto.clearrecordV2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Makes the picture switcher's views.
 */
class ImageViewFactory implements ViewSwitcher.ViewFactory {

	final ImageDisplayFragment fragment;

	ImageViewFactory(ImageDisplayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public View makeView() {
		return new ImageView(fragment.getActivity());
	}
}
