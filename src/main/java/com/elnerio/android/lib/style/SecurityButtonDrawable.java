/*
 * Security button graphic as a state-list drawable that switches between a pressed bitmap and an
 * up bitmap.
 */
package com.elnerio.android.lib.style;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * Security button graphic in normal and pressed states. 
 * 
 */
public final class SecurityButtonDrawable  extends StateListDrawable {

	public SecurityButtonDrawable(){
		
		BitmapDrawable pressedGraphic = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_security_button_press));
		BitmapDrawable enabledGraphic = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_security_button_up));
		
		// The order matters: with enabled first, an enabled button would match it and never show
		// the pressed bitmap.
		addState(new int[] {android.R.attr.state_pressed}, pressedGraphic);
		addState(new int[] {android.R.attr.state_enabled}, enabledGraphic);
	}
}
