/*
 * Flips the activity's bars between shown and hidden on each touch that the rotation manager
 * allows, and keeps the current state in this listener.
 */
package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class BarsToggleTouchListener implements View.OnTouchListener {

    final ScanCardActivity activity;
    /**
     * Starts false, so the first allowed touch shows the bars.
     */
    private boolean barsVisible;

    BarsToggleTouchListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
        barsVisible = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.mRotationManager.canToggleBars()) {
            barsVisible = !barsVisible;
            activity.showBars(barsVisible);
        }

        // The event is not consumed, so the view's own handling still applies.
        return false;
    }
}
