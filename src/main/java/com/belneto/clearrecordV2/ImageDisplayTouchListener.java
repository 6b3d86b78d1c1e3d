/*
 * Hands each touch to the fragment's gesture detector and returns the opposite of its result, so
 * events the detector handles are left unconsumed.
 */
package com.belneto.clearrecordV2;

import android.view.MotionEvent;
import android.view.View;

class ImageDisplayTouchListener implements View.OnTouchListener
{
	final ImageDisplayFragment fragment;

	ImageDisplayTouchListener(ImageDisplayFragment fragment) {
		this.fragment = fragment;
	}


	public boolean onTouch(View v, MotionEvent evt)
	{
		return !fragment.gestureDetector.onTouchEvent(evt);
	}
}
