package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;

/**
 * Provides a layout whose background is a layered card frame: the frame
 * corners, four frame branches and a success line, each of which can be
 * shown or hidden.
 *
 */
public class ScanFrameLayout extends RelativeLayout {
  private LayerDrawable layers = null;

  public ScanFrameLayout(Context context) {
    super(context);
    layers = FrameDrawableFactory.createFrameDrawable(context);
    setBackgroundDrawable(layers);
  }

  /**
   * <p>
   * Toggles the visibility of the four branches of the card frame.
   * </p>
   *
   * @param topLeft
   *          specifies whether the upper left branch of the card frame is
   *          visible.
   * @param topRight
   *          specifies whether the upper right branch of the card frame is
   *          visible.
   * @param bottomRight
   *          specifies whether the lower right branch of the card frame is
   *          visible.
   * @param bottomLeft
   *          specifies whether the lower left branch of the card frame is
   *          visible.
   *
   */
  public void setLayerVisibility(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
    // Layers are read in their stored order (1 top right, 2 bottom right, 3 bottom left, 4 top
    // left), which differs from the parameter order.
    final Drawable topRightDrawable = layers.getDrawable(1);
    if (topRight) {
      topRightDrawable.setAlpha(255);
    } else {
      topRightDrawable.setAlpha(0);
    }
    // Invalidating the layer asks its host view to redraw.
    topRightDrawable.invalidateSelf();
    final Drawable bottomRightDrawable = layers.getDrawable(2);
    if (bottomRight) {
      bottomRightDrawable.setAlpha(255);
    } else {
      bottomRightDrawable.setAlpha(0);
    }
    bottomRightDrawable.invalidateSelf();
    final Drawable bottomLeftDrawable = layers.getDrawable(3);
    if (bottomLeft) {
      bottomLeftDrawable.setAlpha(255);
    } else {
      bottomLeftDrawable.setAlpha(0);
    }
    bottomLeftDrawable.invalidateSelf();
    final Drawable topLeftDrawable = layers.getDrawable(4);
    if (topLeft) {
      topLeftDrawable.setAlpha(255);
    } else {
      topLeftDrawable.setAlpha(0);
    }
    topLeftDrawable.invalidateSelf();
  }

  /**
   * <p>
   * Toggles the visibility of the frame corners.
   * </p>
   *
   * @param pVisible
   *          specifies whether the corners are visible.
   */
  public void setCornerVisibility(boolean pVisible) {
    // Layer 0 holds the frame corners.
    final Drawable checkmarkView = layers.getDrawable(0);
    checkmarkView.setAlpha(pVisible ? 255 : 0);
    checkmarkView.invalidateSelf();
  }

  /**
   * <p>
   * Hides the frame branches and toggles the visibility of the success line.
   * </p>
   *
   * @param pVisible
   *          specifies whether the success line is visible.
   */
  public void setSuccessLineVisibility(boolean pVisible) {
    // All four branches are hidden, even when the line is being hidden. The corners are left as
    // they are.
    setLayerVisibility(false, false, false, false);
    final Drawable checkmarkView = layers.getDrawable(5);
    if (pVisible) {
      checkmarkView.setAlpha(255);
    } else {
      checkmarkView.setAlpha(0);
    }
    checkmarkView.invalidateSelf();
  }
}
