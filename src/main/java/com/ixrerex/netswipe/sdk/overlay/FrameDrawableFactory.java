/*
 * Builds the six-layer scan frame background. Layer 0 holds the frame corners, layers 1 to 4 hold
 * the top-right, bottom-right, bottom-left and top-left branches, and layer 5 holds the success
 * line. Every layer except the corners starts fully transparent.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class FrameDrawableFactory {
  public static LayerDrawable createFrameDrawable(final Context pContext) {
    Drawable[] layers = new Drawable[6];
    final Resources res = pContext.getResources();

    layers[0] = CardLogoResources.loadDrawable(res, CardLogoResources.frameCorners);
    layers[1] = CardLogoResources.loadDrawable(res, CardLogoResources.frameTopRight);
    // Alpha 0 hides a layer but keeps its index, so callers can reveal it later by index with
    // setAlpha(255).
    layers[1].setAlpha(0);
    layers[2] = CardLogoResources.loadDrawable(res, CardLogoResources.frameBottomRight);
    layers[2].setAlpha(0);
    layers[3] = CardLogoResources.loadDrawable(res, CardLogoResources.frameBottomLeft);
    layers[3].setAlpha(0);
    layers[4] = CardLogoResources.loadDrawable(res, CardLogoResources.frameTopLeft);
    layers[4].setAlpha(0);
    layers[5] = CardLogoResources.loadDrawable(res, CardLogoResources.successLine);
    layers[5].setAlpha(0);

    return new LayerDrawable(layers);
  }
}
