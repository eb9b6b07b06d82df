/*
 * A span marking one just-typed character that MaskedText leaves visible. It posts itself on the
 * creating thread's looper and removes itself from the text after 1.5 seconds. Being an
 * UpdateLayout span, adding or removing it makes the text lay out again.
 */
package com.ixrerex.netswipe.sdk.device;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.UpdateLayout;

class MaskRevealHandler extends Handler implements UpdateLayout, Runnable {
	private Spannable text;
	MaskingTransformation masker;

	public MaskRevealHandler(Spannable text, MaskingTransformation masker) {
		this.text = text;
		this.masker = masker;

		postAtTime(this, SystemClock.uptimeMillis() + 1500);
	}

	@Override
	public void run() {
		text.removeSpan(this);
	}
}
