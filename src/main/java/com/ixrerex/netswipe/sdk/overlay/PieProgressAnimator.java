package com.ixrerex.netswipe.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class PieProgressAnimator {
    static int maxRepeats = 10;
    private ImageView target;
    RotatableImageView pieView;
    private Bitmap source;
    private int padding = 0;
    private int offset = padding / 2;
    private int blurRadius = 24;
    private Paint paint;
    AlphaAnimation fadeIn, fadeOut;
    int repeatCount = 0;

    public PieProgressAnimator(Bitmap source, ImageView target, RotatableImageView pieView,
            float density) {
        this.source = source;
        this.target = target;
        this.pieView = pieView;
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
        repeatCount = maxRepeats;
        fadeIn.cancel();
        fadeOut.cancel();
        pieView.clearAnimation();
        pieView.setImageBitmap(null);
    }

    public void setColor(int color) {
        paint.setColor(color);
        Bitmap pie = Bitmap.createBitmap(source.getWidth() + padding,
                source.getHeight() + padding, Bitmap.Config.ARGB_8888);
        pie.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(pie);
        c.drawBitmap(source.extractAlpha(), offset, offset, paint);
        pieView.setImageBitmap(pie);
        pieView.setVisibility(View.INVISIBLE);
    }

    public void start() {
        repeatCount = 0;
        pieView.startAnimation(fadeIn);
    }
}
