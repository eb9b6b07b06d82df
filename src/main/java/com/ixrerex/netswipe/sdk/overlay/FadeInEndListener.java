package com.ixrerex.netswipe.sdk.overlay;

import android.view.animation.Animation;

class FadeInEndListener implements Animation.AnimationListener {
    final PieProgressAnimator owner;

    FadeInEndListener(PieProgressAnimator pieProgressAnimator) {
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
            owner.pieView.startAnimation(this.owner.fadeOut);
        }
    }

}
