/*
 * Starts a camera autofocus when a touch on the attached view ends, but only when the shared
 * camera exists, focusing is supported and no earlier focus request is still pending.
 */
package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class AutoFocusTouchListener implements View.OnTouchListener {
    final ScanCardActivity activity;

    AutoFocusTouchListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    // try to focus if touch ends
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (ScanCardActivity.camera != null) {
                if (!activity.autoFocusPending && activity.autoFocusSupported) {
                    ScanCardActivity.camera.autoFocus(activity.autoFocusCallback);
                }
            }
        }
        // Returning true consumes the gesture from its down event, so the later up event is
        // delivered here.
        return true;

    }
}
