/*
 * Custom view that draws one line of text turned by 0, 90, 180 or 270 degrees. onMeasure first
 * takes the text's bounds from the paint. measureWidth and measureHeight then swap the text's
 * width and height for the quarter turns and add padding; measureHeight also caches the ascent.
 * onDraw translates the canvas to an anchor chosen per angle, rotates it and draws the text
 * centred there. setText, setTextSize and setAngle request a new layout; colour and typeface
 * changes only redraw.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

/**
 * Provides a rotatable text view.
 */
public class RotatedTextView extends View {
  private TextPaint textPaint;
  private Rect textBounds = new Rect();
  private int textAscent;

  private String text;
  private int angle = 0;

  public RotatedTextView(Context context) {
    super(context);
    initPaint();
  }

  private final void initPaint() {
    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(15);
    textPaint.setColor(Color.BLACK);
    // Centre alignment makes drawText's x the middle of the text, which onDraw relies on when it
    // shifts by half the text width. The size of 15 is raw pixels until setTextSize converts
    // units.
    textPaint.setTextAlign(Paint.Align.CENTER);
    // Set padding
    this.setPadding(3, 3, 3, 3);
  }

  private int measureWidth(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    // An exact spec is honoured only when the text is upright or upside down; at 90 or 270 degrees
    // the width comes from the text's height plus padding, because the text runs vertically.
    // AT_MOST caps the result; UNSPECIFIED keeps it.
    if (specMode == MeasureSpec.EXACTLY && (angle == 0 || angle == 180)) {
      result = specSize;
    } else {
      if (angle == 90 || angle == 270) {
        result = textBounds.height() + getPaddingLeft() + getPaddingRight();
      } else {
        result = textBounds.width() + getPaddingLeft() + getPaddingRight();
      }
      if (specMode == MeasureSpec.AT_MOST)
        result = Math.min(result, specSize);
    }
    return result;
  }

  @SuppressWarnings("SuspiciousNameCombination")
  private int measureHeight(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    // Cached for onDraw; the ascent is negative because it is measured upward from the baseline.
    textAscent = (int) textPaint.ascent();
    if (specMode == MeasureSpec.EXACTLY && (angle == 0 || angle == 180))
      result = specSize;
    else {
      if (angle == 90 || angle == 270)
        result = textBounds.width() + getPaddingTop() + getPaddingBottom();
      else
        result = textBounds.height() + getPaddingTop() + getPaddingBottom();

      if (specMode == MeasureSpec.AT_MOST) {
        if (angle == 90 || angle == 270)
          result = Math.min(result, specSize);
        else
          result = Math.min(result, specSize);
      }
    }
    return result;
  }

  /**
   * @param unit
   *          The desired dimension unit.
   * @param size
   *          The desired size in the given units.
   * @see android.util.TypedValue
   */
  public void setTextSize(int unit, float size) {
    Context c = getContext();
    Resources r;

    // Without a context the system resources still provide display metrics, so a size such as 20
    // sp converts at system density.
    if (c == null)
      r = Resources.getSystem();
    else
      r = c.getResources();
    textPaint.setTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    requestLayout();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float translateX, translateY, textX;
    switch (angle) {
      case 0:
        // Subtracting the negative ascent moves the origin down to the baseline: with padding 3
        // and ascent -15, y is 18.
        translateY = getPaddingLeft() - textAscent;
        translateX = getPaddingTop() + textBounds.width() / 2.0f;
        textX = 0.0f;
        break;
      case 90:
        translateY = getPaddingLeft() + textBounds.width() / 2.0f;
        translateX = getPaddingTop();
        textX = 0.0f;
        break;
      case 180:
        translateY = getPaddingLeft();
        // For example, with padding 3, text width 40 and an exact measured width of 100, textX is
        // -54. After the half turn, the text centre lands at 77, which is 100 minus 3 minus 20, so
        // the text sits flush with the right padding.
        textX = getPaddingLeft() + getPaddingRight() + textBounds.width() - getMeasuredWidth();
        translateX = getPaddingTop() + textBounds.width() / 2.0f;
        break;
      case 270:
        translateY = getPaddingLeft() + textBounds.width() / 2.0f;
        textX = getPaddingLeft() + getPaddingRight() + textBounds.width() - getMeasuredHeight();
        translateX = getPaddingTop() - textAscent;
        break;
      default:
        textX = 0.0f;
        translateX = 0.0f;
        translateY = 0.0f;
        break;
    }
    canvas.translate(translateX, translateY);

    // Rotation happens after the translate, so the text pivots about the chosen anchor rather than
    // about the view's corner.
    canvas.rotate(angle);
    canvas.drawText(text, textX, 0.0f, textPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // setText must be called before the first measure and draw, because text.length() and drawText
    // both read the string.
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }

  /**
   * @param angle
   *          in integer angle degrees [0/90/180/270]
   */
  public void setAngle(int angle) {
    this.angle = angle;
    // A quarter turn swaps the measured width and height, so a new layout pass is needed, not just
    // a redraw.
    requestLayout();
    invalidate();
  }

  public void setText(String text) {
    this.text = text;
    requestLayout();
    invalidate();
  }

  public void setTextColor(int color) {
    textPaint.setColor(color);
    invalidate();
  }

  public void setTypeface(Typeface typeface) {
    textPaint.setTypeface(typeface);
    invalidate();
  }
}
