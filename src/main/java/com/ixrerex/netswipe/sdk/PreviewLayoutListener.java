/*
 * Sizes the camera preview surface to the preview's aspect ratio before drawing, then derives the
 * scan frame rectangle from the resulting surface size. Each pass that changes the layout params
 * returns false, which cancels that draw and waits for the next pre-draw with the new size. Once
 * the params already match, the listener unregisters itself, sizes the centered scan frame and
 * posts a runnable that attaches the dim overlay. Nothing happens until the preview size is known
 * and the root view has a nonzero width and height.
 */
package com.ixrerex.netswipe.sdk;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixrerex.netswipe.sdk.log.Logger;

class PreviewLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    final ScanCardActivity activity;

    PreviewLayoutListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public boolean onPreDraw() {
        if (activity.previewSize == null) {
            // Without a preview size there is no aspect ratio yet; returning true lets drawing go
            // on, and the listener stays registered for the next frame.
            return true;
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.previewSurface.getLayoutParams();

            if (activity.rootView.getWidth() > 0 && activity.rootView.getHeight() > 0) {
                int frameWidth;
                int frameHeight;

                // In portrait the surface height is root width × preview width / preview height.
                // For example, a root width of 1080 with a 1920×1080 preview gives a height of
                // 1920.
                if (activity.mRotationManager.isPortraitLayout()) {
                    // check if new layoutParams sizes are set
                    if (layoutParams.height != (int) ((float) activity.rootView.getWidth() * activity.previewSize.width / activity.previewSize.height)) {
                        layoutParams.height = (int) ((float) activity.rootView.getWidth() * activity.previewSize.width / activity.previewSize.height);

                        layoutParams.width = activity.rootView.getWidth();

                        // A surface taller than the root gets equal negative top and bottom
                        // margins, which centers it and crops both ends. For example, a root
                        // height of 1700 against a height of 1920 gives margins of -110.
                        if (layoutParams.height > activity.rootView.getHeight()) {
                            // correct the top margin if too high
                            int defaultMargin = (activity.rootView.getHeight() - layoutParams.height) / 2;
                            layoutParams.setMargins(0, defaultMargin, 0, defaultMargin);
                        }

                        activity.previewSurface.setLayoutParams(layoutParams);
                        Logger.debug("ScanCardActivity", "new layoutParams width=" + layoutParams.width + " height=" + layoutParams.height);
                        // Returning false cancels this draw so layout runs again with the new
                        // params; the next pass finds them matching and falls through.
                        return false;
                    } else {
                        // unregister
                        activity.previewSurface.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // got new sizes, compute the size of the camera rectangle
                    int leftMargin = (int) (activity.previewSurface.getWidth() * 0.0675);
                    int topMargin = (int) (activity.previewSurface.getWidth() * 0.75f * 0.138);
                    // The portrait frame uses a 4:3 band of the surface width, with 6.75% side
                    // margins and vertical margins of 13.8% of the band. For example, a width of
                    // 1080 gives a left margin of 72 and a top margin of 111, for a frame of 936 ×
                    // 588.
                    frameWidth = activity.previewSurface.getWidth() - leftMargin * 2;
                    frameHeight = (int) (activity.previewSurface.getWidth() * 0.75f - topMargin * 2);
                } else {
                    // check if new layoutParams sizes are set
                    if (activity.mRotationManager.supportsPortrait() && layoutParams.height != (int) ((float) activity.rootView.getWidth() * activity.previewSize.height / activity.previewSize.width)) {
                        layoutParams.height = (int) ((float) activity.rootView.getWidth() * activity.previewSize.height / activity.previewSize.width);

                        layoutParams.width = activity.rootView.getWidth();

                        activity.previewSurface.setLayoutParams(layoutParams);
                        Logger.debug("ScanCardActivity", "new layoutParams width=" + layoutParams.width + " height=" + layoutParams.height);
                        return false;
                    }
                    // In landscape only, the surface fills the root height and its width follows
                    // the aspect ratio. For example, a root height of 1080 with a 1280×720 preview
                    // gives a width of 1920.
                    if (!activity.mRotationManager.supportsPortrait() && layoutParams.width != (int) ((float) activity.rootView.getHeight() * activity.previewSize.width / activity.previewSize.height)) {
                        layoutParams.width = (int) ((float) activity.rootView.getHeight() * activity.previewSize.width / activity.previewSize.height);

                        layoutParams.height = activity.rootView.getHeight();

                        activity.previewSurface.setLayoutParams(layoutParams);
                        Logger.debug("ScanCardActivity", "new layoutParams width=" + layoutParams.width + " height=" + layoutParams.height);
                        return false;
                    }
                    // unregister
                    activity.previewSurface.getViewTreeObserver().removeOnPreDrawListener(this);

                    // got new sizes, compute the size of the camera rectangle
                    int leftMargin = (int) (activity.previewSurface.getHeight() / 0.75f * 0.0675);
                    int topMargin = (int) (activity.previewSurface.getHeight() * 0.138);
                    // The landscape frame mirrors the portrait rule, with the band height/0.75
                    // wide. For example, a height of 1080 gives a top margin of 149 and a left
                    // margin of 97 on a 1440-wide band, for a frame of 1246 × 782.
                    frameHeight = activity.previewSurface.getHeight() - topMargin * 2;
                    frameWidth = (int) (activity.previewSurface.getHeight() / 0.75f - leftMargin * 2);
                }

                // The frame is centered in its RelativeLayout parent at the computed size.
                RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
                frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                activity.scanFrame.setLayoutParams(frameParams);

                // The overlay attachment is posted to the handler rather than run inside this
                // pre-draw callback, so it runs later with the new frame params already set.
                activity.handler.post(new PreviewLayoutRunnable(this));
            }
        }
        // This is reached after unregistering, or while the root has zero size; returning true
        // lets the draw proceed.
        return true;
    }
}
