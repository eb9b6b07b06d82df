/*
 * Turns the camera flash on through the scan activity when the view is clicked.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class FlashOnClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    FlashOnClickListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onClick(View view) {
        activity.updateFlash(true);
    }
}
