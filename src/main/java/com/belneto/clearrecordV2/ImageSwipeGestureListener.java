/*
 * Steps through the fragment's thumbnails on a fling. A positive horizontal velocity moves forward
 * with the right-push animations; any other velocity, zero included, moves back with the left-push
 * ones. The index wraps at both ends of numImages. The image is replaced only when getThumbnails
 * is set. With null thumbnails nothing changes, yet the fling is still reported as handled.
 */
package com.belneto.clearrecordV2;

import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.belneto.clearrecordlite.R;

class ImageSwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{

	final ImageDisplayFragment fragment;

	ImageSwipeGestureListener(ImageDisplayFragment fragment) {
		this.fragment = fragment;
	}

	private static final String DEBUG_TAG = "Gestures";

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (fragment.thumbnails != null)
		{
			if (velocityX > 0)
			{
				fragment.currentIndex++;
				fragment.mSwitcher.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.push_right_in_image));
				fragment.mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.push_right_out_image));
			} else
			{
				fragment.currentIndex--;
				fragment.mSwitcher.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.push_left_in_image));
				fragment.mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.push_left_out_image));
			}
			// With numImages 3, index 2 flung right becomes 3 and wraps to 0; index 0 flung left
			// becomes -1 and wraps to 2.
			if (fragment.currentIndex == fragment.numImages)
			{
				fragment.currentIndex = 0;
			}
			if (fragment.currentIndex < 0)
			{
				fragment.currentIndex = fragment.numImages - 1;
			}
			if (fragment.getThumbnails)
			{
				fragment.mSwitcher.setImageDrawable(new BitmapDrawable(fragment.getResources(),
						fragment.thumbnails[fragment.currentIndex]));
			}
		}
		return true;
	}
}
