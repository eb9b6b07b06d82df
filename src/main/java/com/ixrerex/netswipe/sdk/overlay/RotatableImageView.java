/*
 * Image view that draws its image rotated about its own centre by a whole-degree angle; setAngle
 * stores the angle and invalidates the view, so the next draw applies it.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Provides a rotatable image view.
 *
 */
public class RotatableImageView extends ImageView {
  private int angle = 0;

  public RotatableImageView(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.rotate(angle, this.getWidth() / 2f, this.getHeight() / 2f);
    super.onDraw(canvas);
  }

  /**
   * @param angle
   *          in integer angle degrees
   */
  public void setAngle(int angle) {
    this.angle = angle;
    invalidate();
  }
}
