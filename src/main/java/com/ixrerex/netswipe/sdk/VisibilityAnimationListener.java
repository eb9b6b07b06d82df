/*
 * Applies a fixed visibility to a view when an animation ends, so a view animated in or out
 * changes visibility only after the animation finishes. The start and repeat callbacks do nothing,
 * and the value is whichever View visibility constant was passed in.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
    final ScanCardActivity activity;
    final View view;
    final int visibility;

    VisibilityAnimationListener(
            ScanCardActivity scanCardActivity,
            View v,
            int val
    ) {
        activity = scanCardActivity;
        view = v;
        visibility = val;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nop
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // nop
    }
}
