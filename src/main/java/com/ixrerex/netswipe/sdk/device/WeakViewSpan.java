/*
 * A span that holds a view weakly. As a NoCopySpan it is not carried over when the text is copied.
 */
package com.ixrerex.netswipe.sdk.device;

import android.text.NoCopySpan;
import android.view.View;

import java.lang.ref.WeakReference;

class WeakViewSpan extends WeakReference implements NoCopySpan {
  
	public WeakViewSpan(View v) {
        super(v);
    }
}
