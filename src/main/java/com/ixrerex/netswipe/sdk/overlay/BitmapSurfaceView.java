package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceView;

/**
 * A SurfaceView that displays a static Bitmap image on its canvas.
 *
 */
public class BitmapSurfaceView extends SurfaceView {
    Matrix matrix;
    Bitmap image;

    public BitmapSurfaceView(Context context) {
        super(context);
    }

    /**
     * Sets the displayed bitmap to null.
     */
    public void clearImage() {
        image = null;
        matrix = null;
        // Redraws so onDraw falls back to the default surface drawing once the image is gone.
        invalidate();
    }

    /**
     * Sets the displayed image and corresponding offset Matrix.
     */
    public void setImage(Bitmap bitmap, Matrix matrix) {
        image = bitmap;
        this.matrix = matrix;
        // A new image shows on the next draw pass after invalidate.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            // The matrix places the bitmap on the canvas; a null paint draws it unmodified.
            canvas.drawBitmap(image, matrix, null);
        }
        else {
            super.onDraw(canvas);
        }
    }

}
