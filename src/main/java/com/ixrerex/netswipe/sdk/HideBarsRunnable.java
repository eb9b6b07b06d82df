/*
 * Hides the scan activity's bars when run, so the hiding can be scheduled as a deferred task.
 */
package com.ixrerex.netswipe.sdk;

class HideBarsRunnable implements Runnable {
    final ScanCardActivity activity;

    HideBarsRunnable(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void run() {
        activity.showBars(false);
    }
}
