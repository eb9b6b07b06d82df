package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class DimOverlayView extends View {
  /**
   * These insets, in pixels, shrink the undimmed gap inside each edge of the target.
   */
  private static int verticalInset = 10, horizontalInset = 11;
  // animation takes 1 second to run
  static int animationDuration = 1 * 1000;

  private float alpha;
  private Paint dimPaint;
  private RectF topRect, leftRect, rightRect, bottomRect;
  private View targetView;
  private DimAnimation fadeAnimation;
  /**
   * DimAnimation reaches the overlay through this reference.
   */
  DimOverlayView dimView = this;

  public DimOverlayView(Context context) {
    super(context);
    initView();
  }

  private void initView() {
    resetAlpha();
  }

  /**
   * Alpha runs from 0 to 1 and becomes black at 255 times that value, truncated. For example, 0.25
   * gives 63.
   */
  private void setAlphaInternal(float alpha) {
    this.alpha = alpha;
    dimPaint = new Paint();
    dimPaint.setARGB((int) (255f * this.alpha), 0, 0, 0);
    invalidate();
  }

  /**
   * Cancels a running fade and resets the alpha value to the default of 0.25
   */
  public void resetAlpha() {
    if (fadeAnimation != null)
      fadeAnimation.cancel();
    // The constructor calls this, so dimPaint exists before the first draw.
    setAlphaValue(0.25f);
  }

  /**
   * Start a fade Animation to the given alpha value
   *
   * @param newAlpha
   *          The target alpha value
   * @param smooth
   *          Enable or disable animation
   */
  public void fadeTo(float newAlpha, boolean smooth) {
    if (smooth) {
      // The animation starts from the current alpha value.
      fadeAnimation = new DimAnimation(this, alpha, newAlpha);
      dimView.startAnimation(fadeAnimation);
    } else {
      setAlphaInternal(newAlpha);
    }
  }

  /**
   * Attaches the target view to the overlay. That is, creates a gap in
   * the Overlay at the target's position
   * @param targetView The view that should be attached
   * @param scale Not used
   */
  public void attachTarget(View targetView, float scale) {
    this.targetView = targetView;
    // The new rects are empty, so onDraw works out the gap once on the next draw and keeps it
    // until attachTarget is called again. Layout changes after that first draw do not move the
    // gap.
    topRect = new RectF();
    leftRect = new RectF();
    rightRect = new RectF();
    bottomRect = new RectF();
    invalidate();
  }

  /**
   * Dims everything outside the inset bounds of the attached target view.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // Nothing is dimmed until a target has been attached.
    if (topRect == null || leftRect == null || rightRect == null || bottomRect == null)
      return;
    if (topRect.isEmpty() && leftRect.isEmpty() && rightRect.isEmpty() && bottomRect.isEmpty()) {
      int width = canvas.getWidth(), height = canvas.getHeight();
      // getLeft and getTop are relative to the target's parent, so the overlay must share that
      // coordinate space. For example, a 300x150 target at (100, 200) leaves the gap from 111 to
      // 389 across and from 210 to 340 down.
      int left = targetView.getLeft() + horizontalInset;
      int top = targetView.getTop() + verticalInset;
      int right = left + targetView.getWidth() - horizontalInset * 2;
      int bottom = top + targetView.getHeight() - verticalInset * 2;
      topRect.set(0, 0, width, top);
      leftRect.set(0, top, left, bottom);
      rightRect.set(right, top, width, bottom);
      bottomRect.set(0, bottom, width, height);
    }
    // Together the four rects cover the whole canvas except the gap.
    canvas.drawRect(topRect, dimPaint);
    canvas.drawRect(leftRect, dimPaint);
    canvas.drawRect(rightRect, dimPaint);
    canvas.drawRect(bottomRect, dimPaint);
  }

  /**
   * Sets the current alpha value of the View. No animation
   *
   * @param alpha
   *          The new alpha value
   */
  public void setAlphaValue(float alpha) {
    fadeTo(alpha, false);
  }
}
