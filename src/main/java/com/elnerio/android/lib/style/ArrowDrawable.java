/*
 * Arrow graphic for option rows that swaps bitmaps with the view's state: one bitmap while pressed
 * and one while enabled. The constructor flag chooses between two resource pairs, and
 * ArrowRowAdapter passes true for right-to-left layouts.
 */
package com.elnerio.android.lib.style;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * Simple drawable to handle arrow in menu - 
 * both enabled and pressed and also respecting direction.
 * 
 */
public final class ArrowDrawable extends StateListDrawable {

	public ArrowDrawable(boolean rightDirection){
		
		BitmapDrawable pressed = null;
		BitmapDrawable enabled = null;
		
		if(rightDirection){
			pressed = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_arrow_hover_right));
			enabled = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_arrow_right));
		}
		else{
			pressed = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_arrow_hover));
			enabled = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_arrow));
		}
		
		// StateListDrawable uses the first entry whose states all match, so pressed must come
		// before enabled; otherwise an enabled view being pressed would keep the normal bitmap.
		addState(new int[] {android.R.attr.state_pressed}, pressed);
		addState(new int[] {android.R.attr.state_enabled}, enabled);
	}
}
