/*
 * Holds the settings of one overlay button: id, icon, click listener, visible and highlighted
 * flags, and an optional GlowAnimator. After construction only visibility and the animator can
 * change, and canStart is true once the button is visible and has an animator.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.graphics.Bitmap;
import android.view.View;

public class OverlayButtonConfig {

    private Bitmap icon;
    private boolean visible;
    private boolean highlighted;
    private View.OnClickListener listener;
    private GlowAnimator animator;
    private int id;

    {
        visible = true;
        highlighted = false;
        animator = null;
        id = 0;
    }

    public OverlayButtonConfig(int id, Bitmap icon, View.OnClickListener listener, boolean visible,
            boolean highlighted) {
        this.id = id;
        this.icon = icon;
        this.listener = listener;
        this.visible = visible;
        this.highlighted = highlighted;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setAnimator(GlowAnimator animator) {
        this.animator = animator;
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * @return whether the button is shown and has a highlight animation to start
     */
    public boolean canStart() {
        return visible && animator != null;
    }

    public GlowAnimator getAnimator() {
        return animator;
    }

    public int getId() {
        return id;
    }

}
