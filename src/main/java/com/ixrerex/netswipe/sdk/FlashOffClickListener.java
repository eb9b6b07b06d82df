/*
 * Turns the camera flash off through the scan activity when the view is clicked.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class FlashOffClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    FlashOffClickListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onClick(View view) {
        activity.updateFlash(false);
    }
}
