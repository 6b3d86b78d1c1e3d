/*
 * Drawer layout whose touch interception can be switched off with setSwipeAble. On screens that
 * are not extra-large, it defers to DrawerLayout only while swiping is allowed.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {

	private Context mContext;
	private boolean mIsSwipeAble = true;
	public static final String TAG ="CustomDrawerLayout";
	
	public CustomDrawerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomDrawerLayout(Context context) {
		super(context);
		mContext = context;
	}

	public void setSwipeAble(boolean isSwipeAble) {
		mIsSwipeAble = isSwipeAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean onInterceptTouchEvent;
		// On extra-large screens both branches below give false, so the layout never intercepts
		// there and touches go to its children, whatever mIsSwipeAble holds.
		if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
			if(mIsSwipeAble) {
				if(event.getX()<240)
					onInterceptTouchEvent=false;
				else
					onInterceptTouchEvent=false;
			} else {
				onInterceptTouchEvent=false;
			}
		}else	if (!mIsSwipeAble) {
			Log.i(TAG,"onInterceptTouchEvent false");
			onInterceptTouchEvent = false;
		} else {
			Log.i(TAG," onInterceptTouchEvent true");
			onInterceptTouchEvent = super.onInterceptTouchEvent(event);
		}

		return onInterceptTouchEvent;
	}

}
