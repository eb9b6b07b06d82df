package com.ixrerex.netswipe.sdk.overlay;

import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {
    final PieProgressAnimator owner;

    FadeOutEndListener(PieProgressAnimator pieProgressAnimator) {
        this.owner = pieProgressAnimator;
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
        if (owner.repeatCount < PieProgressAnimator.maxRepeats) {
            owner.pieView.startAnimation(this.owner.fadeIn);
        }
    }
}
