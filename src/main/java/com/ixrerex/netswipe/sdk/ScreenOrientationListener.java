/*
 * Tracks device orientation from sensor angles. Each known angle updates the rotation manager, and
 * in pseudo mode a change of orientation triggers a layout update. When rotation is enabled,
 * entering a landscape orientation, or a portrait one if portrait is supported, schedules a camera
 * restart.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.view.OrientationEventListener;

import com.ixrerex.netswipe.sdk.enums.Orientation;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;

class ScreenOrientationListener extends OrientationEventListener {

    final ScanCardActivity activity;

    ScreenOrientationListener(
            ScanCardActivity scanCardActivity,
            Context context,
            int rate
    ) {
        super(context, rate);
        activity = scanCardActivity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies near flat; such samples are skipped, so
        // the current orientation stays in place.
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // The previous orientation is captured before the update, because both the layout step
            // and the camera test compare against it.
            Orientation oldOrientation = activity.mRotationManager.getOrientation();
            activity.mRotationManager.updateOrientation(orientation);
            if (!activity.mRotationManager.isOrientation(oldOrientation)) {
                if (activity.mRotationManager.isMode(ScannerMode.PSEUDO)) {
                    activity.updateLayoutForOrientation(oldOrientation);
                }
            }

            // reinit camera if the orientation switches into one of the landscape or portrait orientations
            if (activity.mRotationManager.isRotationEnabled()) {
                // Only a transition into a target orientation counts. Staying in LANDSCAPE fires
                // nothing, while moving from PORTRAIT to LANDSCAPE does; the portrait targets
                // count only when portrait is supported.
                if (((oldOrientation != Orientation.INVERTED_LANDSCAPE) && activity.mRotationManager.getOrientation() == Orientation.INVERTED_LANDSCAPE) || ((oldOrientation != Orientation.LANDSCAPE) && activity.mRotationManager.getOrientation() == Orientation.LANDSCAPE) || ((activity.mRotationManager.supportsPortrait()) && (oldOrientation != Orientation.INVERTED_PORTRAIT) && (activity.mRotationManager.getOrientation() == Orientation.INVERTED_PORTRAIT)) || ((activity.mRotationManager.supportsPortrait()) && (oldOrientation != Orientation.PORTRAIT) && (activity.mRotationManager.getOrientation() == Orientation.PORTRAIT))) {
                    if (null != ScanCardActivity.camera) {
                        // The restart is posted to the activity's handler instead of running
                        // inside the sensor callback, and only when a camera is open.
                        activity.handler.post(new OrientationRefreshRunnable(this));
                    }
                }

            }
        }
    }
}
