/*
 * Broadcasts through the local broadcast helper that the error view was dismissed; the activity is
 * not finished here, so whatever receives this action decides what follows.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class ErrorViewDoneClickListener implements View.OnClickListener {
    final EnterCardDetailsActivity activity;

    ErrorViewDoneClickListener(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE"));
    }
}
