/*
 * Builds a per-frame view transform that turns the view from edge-on to face-on about a vertical
 * line through a given pivot, while pulling it toward the viewer. Android calls initialize before
 * the frames, and initialize creates the Camera that applyTransformation uses on every frame. The
 * Camera is saved and restored around each use, so rotation and translation from one frame don't
 * build up into the next.
 */
package com.elnerio.android.lib.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around the Y axis from 90 to 0 degrees while moving it along the Z axis.
 */
public final class Rotate3dAnimation extends Animation {
    private final boolean reverse;
    private Camera camera;

  
	private final float pivotX;
    private final float pivotY;
    
    
   
    private final float fromDegrees = 90;
    private final float toDegrees = 0;
    private final float depth = 310;
    
    public Rotate3dAnimation(final float centerX, final float centerY) {
        this.pivotX = centerX;
        this.pivotY = centerY;
        this.reverse = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation: at interpolatedTime 0.5 this gives 90 + (0 - 90) * 0.5 = 45
        // degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        camera.save();
    	if (reverse) {
    		camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            // The Z offset shrinks from 310 at the start to 0 at the end (155 at time 0.5), so the
            // view comes closer as it turns.
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // These move the pivot to the origin before the camera transform and back afterwards, so
        // the turn happens around (pivotX, pivotY) rather than the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);     
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
