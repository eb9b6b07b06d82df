package com.elnerio.android.lib.widget.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws the security pattern by joining
 * dots with one stroke. Each dot is a button in its indicator ring: green once
 * joined, red while the pattern is shown as wrong.
 */
public class PatternLockView extends View {

	private final List<Integer> pattern = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;
	private PatternEvent displayMode = PatternEvent.Correct;
	private boolean inputEnabled = true;
	private final Bitmap buttonDefault = ResourceUtils.getBitmap(R.drawable.zooz_btn_code_lock_default);
	private final Bitmap buttonTouched = ResourceUtils.getBitmap(R.drawable.zooz_btn_code_lock_touched);
	private final Bitmap ringDefault = ResourceUtils.getBitmap(R.drawable.zooz_indicator_code_lock_point_area_default);
	private final Bitmap ringGreen = ResourceUtils.getBitmap(R.drawable.zooz_indicator_code_lock_point_area_green);
	private final Bitmap ringRed = ResourceUtils.getBitmap(R.drawable.zooz_indicator_code_lock_point_area_red);

	public PatternLockView(Context context) {
		super(context);
		paint.setStrokeWidth(6);
	}

	/** The fewest dots a pattern must join. */
	public static int getMinimumLength() {
		return 4;
	}

	/** Milliseconds a drawn pattern stays shown before it is cleared. */
	public static int getClearDelay() {
		return 2000;
	}

	/** The pattern as the string that is sent as the PIN, e.g. "0125". */
	public static String patternToString(List pattern) {
		StringBuilder sb = new StringBuilder();
		for (Object cell : pattern) {
			sb.append(cell);
		}
		return sb.toString();
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(PatternEvent mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = PatternEvent.Correct;
		invalidate();
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void enableInput() {
		inputEnabled = true;
	}

	private float center(int index, int size) {
		return size * (2 * index + 1) / 6f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) listener.onPatternStart();
			// falls through: the first dot may be under the finger
		case MotionEvent.ACTION_MOVE:
			int col = (int) (event.getX() * 3 / getWidth());
			int row = (int) (event.getY() * 3 / getHeight());
			if (col >= 0 && col < 3 && row >= 0 && row < 3 && !pattern.contains(row * 3 + col)) {
				pattern.add(row * 3 + col);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onPatternEnd();
				if (!pattern.isEmpty()) listener.onPatternComplete(new ArrayList<Integer>(pattern));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(displayMode == PatternEvent.Wrong ? Color.RED : 0xFF29A8DC);
		for (int i = 1; i < pattern.size(); i++) {
			int a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(center(a % 3, getWidth()), center(a / 3, getHeight()),
					center(b % 3, getWidth()), center(b / 3, getHeight()), paint);
		}
		float half = Math.min(getWidth(), getHeight()) / 6f;
		for (int i = 0; i < 9; i++) {
			float x = center(i % 3, getWidth()), y = center(i / 3, getHeight());
			RectF cell = new RectF(x - half, y - half, x + half, y + half);
			boolean joined = pattern.contains(i);
			canvas.drawBitmap(!joined ? ringDefault : displayMode == PatternEvent.Wrong ? ringRed : ringGreen, null, cell, null);
			canvas.drawBitmap(joined ? buttonTouched : buttonDefault, null, cell, null);
		}
	}
}
