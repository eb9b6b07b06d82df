/*
 * Info button graphic as a state-list drawable: the pressed bitmap shows while touched, and the
 * normal bitmap shows while enabled.
 */
package com.elnerio.android.lib.style;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * The information button display and pressed graphic as a drawable.
 * 
 */
public final class InfoButtonDrawable extends StateListDrawable {

	public InfoButtonDrawable(){
		
		BitmapDrawable pressed = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_info_pressed));
		BitmapDrawable enabled = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_info));
		
		// Pressed is listed first because the first matching entry wins.
		addState(new int[] {android.R.attr.state_pressed}, pressed);
		addState(new int[] {android.R.attr.state_enabled}, enabled);
	}
}
