/*
 * One-pixel-high, full-width view filled with a fixed colour, used as a horizontal divider line,
 * with optional 10dp side margins.
 */
package com.elnerio.android.lib.style;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnerio.android.lib.util.DensityUtils;

/**
 * Simple - divider line with optional margins.
 * 
 */
public final class DividerView extends LinearLayout {

	public DividerView(Context context, boolean withMargin){

		super(context);
		setBackgroundColor(-10132123);
		// The height 1 is in raw pixels, not dp, so the line is one pixel thick on every screen
		// density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		if(withMargin)  params.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), 0);
		setLayoutParams(params);
	}
}
