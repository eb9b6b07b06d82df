package com.ixrerex.netswipe.sdk.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * This class implements a special kind of drawable: a shape filled with a
 * fixed radial gradient and outlined with a stroke of the given color and width.
 */
public class GradientStrokeDrawable extends ShapeDrawable {

  /**
   * Fill and stroke use their own paints. The paint that ShapeDrawable passes into onDraw is not
   * used, so colours set on getPaint() have no effect.
   */
  private final Paint fillPaint;
  private final Paint strokePaint;
  private int strokeWidth;

  /**
   * Creates a new GradientStrokeDrawable
   *
   * @param shape
   *          Shape of the drawable
   * @param innerColor
   *          Not used; the gradient colors are fixed
   * @param strokeColor
   *          Color of the stroke drawn around the gradient
   * @param strokeWidth
   *          Width of the stroke
   */
  public GradientStrokeDrawable(Shape shape, int innerColor, int strokeColor, int strokeWidth) {
    super(shape);
    this.fillPaint = new Paint();
    // The stroke paint is copied before the gradient shader is set on the fill, so it draws in the
    // plain stroke colour.
    this.strokePaint = new Paint(fillPaint);

    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setColor(strokeColor);
    this.strokeWidth = strokeWidth;
  }

  @Override
  protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    // resize the shape to the clip bounds
    shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);


    // The gradient is centred, with a radius of half the height. Beyond that radius, CLAMP keeps
    // the outer colour. It is rebuilt on every draw.
    RadialGradient gradient = new RadialGradient(canvas.getClipBounds().right / 2f,
            canvas.getClipBounds().bottom / 2f, canvas.getClipBounds().bottom / 2f, 0xFFF5F2F2, 0xFFD1CFCF,
            Shader.TileMode.CLAMP);

    fillPaint.setDither(true);
    fillPaint.setShader(gradient);

    shape.draw(canvas, fillPaint); // fill shape

    // scale shape
    RectF src = new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom);
    // The outline is shrunk by half the stroke width so the whole stroke stays inside the bounds.
    // For example, a 4 px stroke on 100x50 draws the outline from (2, 2) to (98, 48).
    RectF dst = new RectF(this.strokeWidth / 2f, this.strokeWidth / 2f,
            canvas.getClipBounds().right - this.strokeWidth / 2f, canvas.getClipBounds().bottom - this.strokeWidth / 2f);
    Matrix transform = new Matrix();
    transform.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
    // The transform is applied after the fill, so it affects only the stroke.
    canvas.concat(transform);

    shape.draw(canvas, strokePaint); // stroke shape
  }

}
