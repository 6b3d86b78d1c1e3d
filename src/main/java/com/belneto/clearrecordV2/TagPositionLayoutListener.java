/*
 * Waits for a global layout of the edit screen view, when its size is known, and logs that size.
 * It then makes the fragment compute its tag positions and unregisters itself, so this happens
 * once.
 */
package com.belneto.clearrecordV2;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

class TagPositionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    private final EditScreenFragment fragment;
    private final View editScreenView;
    
    TagPositionLayoutListener(EditScreenFragment editScreenFragment, View view){
        fragment = editScreenFragment;
        editScreenView = view;
    }
    
    @Override
    public void onGlobalLayout() {
        Log.d("TEST", "Height = "+((editScreenView.getHeight()) )+ " Width = "+(editScreenView.getWidth()));
        
        fragment.populateTagPositions();
        editScreenView.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }
}
