/*
 * Rounded-corner gradient background with the same three-state structure as
 * GradientButtonDrawable, but different pressed and enabled colours. Its fallback colours are
 * identical. StyledButton uses it as its background.
 */
package com.elnerio.android.lib.style;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.util.DensityUtils;

/**
 * Rounded gradient drawable for buttons in pressed, enabled and disabled states.
 * 
 */
public final class GreyGradientDrawable extends StateListDrawable {

	/**
	 * Created in the field initializer; the constructor then gives it its shape and 5dp corner
	 * radius.
	 */
	protected GradientDrawable pressedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {-4266748, -7493372});
	protected GradientDrawable enabledGradient = null;
	protected GradientDrawable defaultGradient = null;
	
	public GreyGradientDrawable(){

		pressedGradient.setShape(GradientDrawable.RECTANGLE);
        pressedGradient.setCornerRadius(DensityUtils.dpToPx(5));
        enabledGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {-7682047, -11768575});
        enabledGradient.setShape(GradientDrawable.RECTANGLE);
        enabledGradient.setCornerRadius(DensityUtils.dpToPx(5));
        defaultGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {1619707905, 1615621377});
        defaultGradient.setShape(GradientDrawable.RECTANGLE);
        defaultGradient.setCornerRadius(DensityUtils.dpToPx(5));

		addState(new int[]{android.R.attr.state_pressed}, pressedGradient);
		addState(new int[]{android.R.attr.state_enabled}, enabledGradient);
		// The empty state set is a catch-all, so it must be registered after the pressed and
		// enabled entries.
		addState(new int[] {}, defaultGradient);

	}
}
