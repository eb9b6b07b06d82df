/*
 * End listener of the glow fade-out: each end adds one to the shared repeatCount and, while it
 * stays below maxRepeats, starts the fade-in again, closing the loop with the fade-in listener.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {
    final GlowAnimator owner;

    FadeOutEndListener(GlowAnimator glowAnimator) {
        this.owner = glowAnimator;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.repeatCount++;
        if (owner.repeatCount < GlowAnimator.maxRepeats) {
            owner.glowView.startAnimation(this.owner.fadeIn);
        }
    }
}
