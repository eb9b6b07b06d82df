/*
 * Linear layout that follows a quarter-turn rotation by rearranging itself, not by rotating its
 * canvas. setAngle swaps its width, height and orientation when the angle changes by 90 or 270
 * degrees, and reverses the child order on some transitions. The stored angle is used only by
 * setAngle.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Provides a rotatable linear layout.
 *
 */
public class RotatableLinearLayout extends LinearLayout {
  private int angle = 0;

  public RotatableLinearLayout(Context context) {
    super(context);
  }

  private boolean isValidDimension(int dimen) {

    return (dimen != ViewGroup.LayoutParams.WRAP_CONTENT && dimen != ViewGroup.LayoutParams.FILL_PARENT);
  }

  /**
   * @param angle
   *          in integer angle degrees [0/90/180/270]
   */
  public void setAngle(int angle) {
    // A difference of 90 or 270 means the long axis changes, as in 0 to 90 or 270 to 0; a change
    // from 0 to 180 swaps nothing.
    if (Math.abs(angle - this.angle) == 90 || Math.abs(angle - this.angle) == 270) {
      ViewGroup.LayoutParams params = getLayoutParams();
      int width = params.width;
      int height = params.height;
      // exchange width/height
      height = isValidDimension(height) ? height : getHeight();
      width = isValidDimension(width) ? width : getWidth();
      params.width = height;
      params.height = width;

      // Before any layout pass both laid-out sizes are 0; when returning to 0 degrees, wrapping
      // content avoids a zero-sized layout.
      if (params.width == 0 && params.height == 0 && angle == 0) {
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
      }

      setLayoutParams(params);

      setGravity((getOrientation() == LinearLayout.VERTICAL ? Gravity.CENTER_VERTICAL
              : Gravity.CENTER_HORIZONTAL));
      setOrientation(getOrientation() == LinearLayout.VERTICAL ? HORIZONTAL : VERTICAL);
    }
    if ((angle == 90 && (this.angle == 0 || this.angle == 270)) || (this.angle == 90 && (angle == 0 || angle == 270))
            || (angle == 180 && (this.angle == 0 || this.angle == 270)) || (this.angle == 180 && (angle == 0 || angle == 270))) {
      // need to fix order of elements
      for (int i = getChildCount() - 1; i > 0; --i) {
        // Moving the first child to position i, for i from the last index down to 1, reverses the
        // children: A B C becomes B C A, then C B A.
        View child = getChildAt(0);
        removeViewAt(0);
        addView(child, i);
      }
    }

    this.angle = angle;
    invalidate();
  }
}
