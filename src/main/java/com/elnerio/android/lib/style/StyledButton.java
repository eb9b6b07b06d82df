package com.elnerio.android.lib.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * Convenience subclass for a styled button with gradient background,
 * white bold centered text.
 * 
 */
public final class StyledButton extends Button {

	public StyledButton(Context context){

		super(context);
		setTextColor(Color.WHITE);
		// Each button gets its own drawable instance, so one button's pressed state never shows on
		// another.
		setBackgroundDrawable(new GreyGradientDrawable());
		// The size is in sp, so the text follows the user's font scale setting.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
	}
}
