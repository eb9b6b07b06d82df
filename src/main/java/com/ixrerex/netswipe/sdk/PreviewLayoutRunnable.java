/*
 * Attaches the scan activity's dim overlay to the scan frame, scaled by the card form density; it
 * reaches the activity through the preview layout listener that created it.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.overlay.CardFormViews;

class PreviewLayoutRunnable implements Runnable {
    final PreviewLayoutListener previewListener;

    PreviewLayoutRunnable(PreviewLayoutListener previewLayoutListener) {
        previewListener = previewLayoutListener;
    }

    @Override
    public void run() {
        previewListener.activity.dimOverlay.attachTarget(previewListener.activity.scanFrame, CardFormViews.getDensity());
    }
}
