/*
 * Animates the dim overlay's darkness: over DimOverlayView's shared animation duration, each frame
 * moves the overlay's alpha linearly from a start value to an end value.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class DimAnimation extends Animation {
  private float startAlpha;
  private float endAlpha;

  final DimOverlayView overlay;


  public DimAnimation(DimOverlayView dimOverlayView, float startAlpha, float endAlpha) {
    super();
    this.overlay = dimOverlayView;
    this.startAlpha = startAlpha;
    this.endAlpha = endAlpha;
    setDuration(DimOverlayView.animationDuration);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // starts at startAlpha and goes to end Alpha
    // since interpolation goes from 0 to 1,
    // result alpha = startAlpha + (currentStatus * differenceBetweenAlphas)
    float newAlpha = startAlpha + ((endAlpha - startAlpha) * interpolatedTime);
    // setAlphaValue takes the non-animated path, so each frame repaints the overlay directly
    // instead of starting a nested fade; for example, a fade from 0.25 to 0.75 at time 0.5 gives
    // 0.5.
    overlay.dimView.setAlphaValue(newAlpha);
  }

  @Override
  public boolean willChangeBounds() {
    return false;
  }

  @Override
  public boolean willChangeTransformationMatrix() {
    return false;
  }
}
