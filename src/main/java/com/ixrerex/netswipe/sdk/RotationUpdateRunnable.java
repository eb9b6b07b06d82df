/*
 * Rotates the activity's info container to the rotation manager's current orientation in degrees;
 * this happens only in pseudo scanner mode, and in other modes running it does nothing.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.netswipe.sdk.device.ViewRotationUtils;

class RotationUpdateRunnable implements Runnable {
    final ScanCardActivity activity;

    RotationUpdateRunnable(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void run() {
        if (activity.mRotationManager.isMode(ScannerMode.PSEUDO)) {
            ViewRotationUtils.rotateView(activity.mRotationManager.getOrientation().getDegrees(), activity.infoContainer);
        }
    }
}
