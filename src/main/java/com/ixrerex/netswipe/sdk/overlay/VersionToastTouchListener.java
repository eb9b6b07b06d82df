/*
 * Touch listener that times a press from ACTION_DOWN to ACTION_UP with the system clock and shows
 * a long toast with version text when the press lasted over five seconds.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

class VersionToastTouchListener implements View.OnTouchListener {
    final CardInfoPanel owner;
    final RelativeLayout layout;
    private long startTime;

    VersionToastTouchListener(CardInfoPanel owner, RelativeLayout layout) {
        this.owner = owner;
        startTime = 0;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN returns false here, so the matching UP reaches this listener only if the view
        // itself consumes the DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            long endTime = System.currentTimeMillis();
            // Show the versions after a long press of more than five seconds
            if (endTime - startTime > 5000) {
                Toast.makeText(layout.getContext(),
                        "SDK: 1.7.0, OCR: 1.11.0", Toast.LENGTH_LONG).show();
                // Only the long-press UP is consumed; all other events pass on to the view.
                return true;
            }
        }
        return false;
    }
}
