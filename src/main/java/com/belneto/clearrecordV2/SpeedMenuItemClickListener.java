/*
 * Handles the playback-speed popup by mapping each item to a percentage in currentTsmSpeed (100 is
 * 1x, 150 is 1.5x, 50 is 0.5x). It runs two passes. The first runs only outside trim and edit
 * mode: while audio plays it sends the speed to the playback service, labels the button and
 * reports analytics. The second always runs: it stores the speed again, calls the fragment's
 * controltsm while playing, and labels the button. Outside those modes a playing session therefore
 * gets both calls.
 */
package com.belneto.clearrecordV2;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.belneto.clearrecordlite.R;

class SpeedMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final EditButtonClickListener listener;

    SpeedMenuItemClickListener(EditButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every branch of the second switch overwrites this, so it ends up true for the five known
        // items and false otherwise.
        boolean handled = true;
        if (!listener.fragment.isTrimMode && !listener.fragment.isEditMode) {
            // speedStr is set only while audio plays, so when nothing plays the first pass skips
            // the label and analytics.
            String speedStr = null;
            switch (menuItem.getItemId()) {
                case R.id.one_x:
                    // The stored speed is a percentage; 100 means normal speed.
                    listener.fragment.currentTsmSpeed = 100;
                    if (listener.fragment.playAudio) {
                        listener.fragment.playBackService.changeTsmSpeed(listener.fragment.currentTsmSpeed);
                        speedStr = "1";
                    }
                    break;
                case R.id.onehalf_x:
                    listener.fragment.currentTsmSpeed = 150;
                    if (listener.fragment.playAudio) {
                        listener.fragment.playBackService.changeTsmSpeed(listener.fragment.currentTsmSpeed);
                        speedStr = "1.5";
                    }
                    break;
                case R.id.threefourth_x:
                    listener.fragment.currentTsmSpeed = 75;
                    if (listener.fragment.playAudio) {
                        listener.fragment.playBackService.changeTsmSpeed(listener.fragment.currentTsmSpeed);
                        speedStr = "0.75";
                    }
                    break;
                case R.id.half_x:
                    listener.fragment.currentTsmSpeed = 50;
                    if (listener.fragment.playAudio) {
                        listener.fragment.playBackService.changeTsmSpeed(listener.fragment.currentTsmSpeed);
                        speedStr = "0.5";
                    }
                    break;
                case R.id.onequarter_x:
                    listener.fragment.currentTsmSpeed = 125;
                    if (listener.fragment.playAudio) {
                        listener.fragment.playBackService.changeTsmSpeed(listener.fragment.currentTsmSpeed);
                        speedStr = "1.25";
                    }
                    break;
                // An unknown item returns false here, before the second pass, which would also
                // give false.
                default:
                    return false;
            }
            if(speedStr != null) {
                listener.fragment.tsmButton.setText(speedStr + "x");
                // The analytics event carries the percentage, e.g. "Current TSM speed : 150".
                listener.fragment.mAnalyticsApplication.reportEvent("TSM speed changed", "Current TSM speed : " + listener.fragment.currentTsmSpeed);
             }
        }

        // This pass runs in every mode and always rewrites the button label, even when playback is
        // stopped.
        switch (menuItem.getItemId()) {
            case R.id.one_x:
                listener.fragment.currentTsmSpeed = 100;
                if (listener.fragment.playAudio) {
                    // controltsm is the fragment's own speed hook and is called only while audio
                    // plays; currentTsmSpeed keeps the choice for later playback.
                    listener.fragment.controltsm(listener.fragment.currentTsmSpeed);
                }
                listener.fragment.tsmButton.setText("1x");
                handled = true;
                break;
            case R.id.onehalf_x:
                listener.fragment.currentTsmSpeed = 150;
                if (listener.fragment.playAudio) {
                    listener.fragment.controltsm(listener.fragment.currentTsmSpeed);
                }
                listener.fragment.tsmButton.setText("1.5x");
                handled = true;
                break;
            case R.id.threefourth_x:
                listener.fragment.currentTsmSpeed = 75;
                if (listener.fragment.playAudio) {
                    listener.fragment.controltsm(listener.fragment.currentTsmSpeed);
                }
                listener.fragment.tsmButton.setText("0.75x");
                handled = true;
                break;
            case R.id.half_x:
                listener.fragment.currentTsmSpeed = 50;
                if (listener.fragment.playAudio) {
                    listener.fragment.controltsm(listener.fragment.currentTsmSpeed);
                }
                listener.fragment.tsmButton.setText("0.5x");
                handled = true;
                break;
            case R.id.onequarter_x:
                listener.fragment.currentTsmSpeed = 125;
                if (listener.fragment.playAudio) {
                    listener.fragment.controltsm(listener.fragment.currentTsmSpeed);
                }
                listener.fragment.tsmButton.setText("1.25x");
                handled = true;
                break;
            default:
                // Unknown items are reported as unhandled so the popup can pass them on.
                handled = false;
        }
        return handled;
    }
}
