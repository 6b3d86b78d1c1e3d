/*
 * Displays the thumbnail bitmaps that the edit screen fragment already holds, one at a time, in an
 * ImageSwitcher. The switcher's child views come from ImageViewFactory. Touches on the switcher go
 * to ImageDisplayTouchListener, and the GestureDetector is built around ImageSwipeGestureListener;
 * both get this fragment, so they can read numImages and move currentIndex. The close button is
 * wired to ImageDisplayCloseListener.
 */
package com.belneto.clearrecordV2;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;

import com.belneto.clearrecordlite.R;

/**
 * Shows the pictures taken while recording, one at a time; a swipe moves between them.
 */
public class ImageDisplayFragment extends Fragment {
	/**
	 * This is the same array object as the edit screen fragment's field. It is null when that
	 * fragment has none.
	 */
	Bitmap[] thumbnails;
	int numImages = 0;
	int currentIndex = 0;
	boolean getThumbnails = false;
	ImageSwitcher mSwitcher;
	GestureDetector gestureDetector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_display_layout, container, false);
		mSwitcher = (ImageSwitcher) rootView.findViewById(R.id.image_switcher);
		mSwitcher.setFactory(new ImageViewFactory(this));
		gestureDetector = new GestureDetector(getActivity(), new ImageSwipeGestureListener(this));
		mSwitcher.setOnTouchListener(new ImageDisplayTouchListener(this));
		rootView.findViewById(R.id.close_image).setOnClickListener(new ImageDisplayCloseListener(this));

		// The thumbnails are those ThumbnailLoadTask loaded into the edit screen.
		thumbnails = ((EditScreenFragment) getFragmentManager().findFragmentByTag("EditScreenFragment")).thumbnails;
		// Without thumbnails, numImages stays 0, getThumbnails stays false and the switcher shows
		// nothing.
		if (thumbnails != null) {
			numImages = thumbnails.length;
			getThumbnails = true;
			// currentIndex starts at 0, so a newly created view opens on the first picture.
			mSwitcher.setImageDrawable(new BitmapDrawable(getResources(), thumbnails[currentIndex]));
		}
		return rootView;
	}
}
