/*
 * Drives a pulsing glow around an icon. The constructor shows a copy of the source in the target
 * view and links two 350 ms alpha animations through their end listeners, which alternate using
 * the shared repeatCount; setColor renders a blurred silhouette of the source into glowView, after
 * which start runs the chain and stop ends it early.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class GlowAnimator {
    /**
     * Shared by all animators; start resets the count and each fade end adds one, so 10 gives five
     * fade-ins and five fade-outs.
     */
    static int maxRepeats = 10;
    private ImageView target;
    RotatableImageView glowView;
    private Bitmap source;
    private int padding = 0;
    /**
     * Initializers run in order, so offset is half of padding: 0 while padding is 0.
     */
    private int offset = padding / 2;
    private int blurRadius = 24;
    private Paint paint;
    AlphaAnimation fadeIn, fadeOut;
    int repeatCount = 0;

    public GlowAnimator(Bitmap source, ImageView target, RotatableImageView glowView,
            float density) {
        this.source = source;
        this.target = target;
        this.glowView = glowView;
        // The paint carries a SOLID blur, sharp inside and fuzzy outside, with radius 24 scaled by
        // density; density 2 gives 48.5 px.
        this.paint = new Paint();

        // Add a blur filter
        paint.setMaskFilter(new BlurMaskFilter(blurRadius * density + 0.5f, BlurMaskFilter.Blur.SOLID));

        // Add a border to the background image
        Bitmap paddedImage = Bitmap.createBitmap(this.source.getWidth() + padding,
                this.source.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(paddedImage);
        c.drawBitmap(this.source, offset, offset, null);
        this.target.setImageBitmap(paddedImage);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);

        fadeIn.setDuration(350);
        fadeOut.setDuration(350);

        fadeIn.setAnimationListener(new FadeInEndListener(this));
        fadeOut.setAnimationListener(new FadeOutEndListener(this));
    }

    public void stop() {
        // The count is raised to the limit first because cancel can fire the end listeners, which
        // then find no repeats left.
        repeatCount = maxRepeats;
        fadeIn.cancel();
        fadeOut.cancel();
        glowView.clearAnimation();
        glowView.setImageBitmap(null);
    }

    public void setColor(int color) {
        paint.setColor(color);
        Bitmap glow = Bitmap.createBitmap(source.getWidth() + padding,
                source.getHeight() + padding, Bitmap.Config.ARGB_8888);
        glow.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(glow);
        // extractAlpha yields the source's shape as a mask, painted in the set color with the blur
        // halo.
        c.drawBitmap(source.extractAlpha(), offset, offset, paint);
        glowView.setImageBitmap(glow);
        glowView.setVisibility(View.INVISIBLE);
    }

    public void start() {
        repeatCount = 0;
        glowView.startAnimation(fadeIn);
    }
}
