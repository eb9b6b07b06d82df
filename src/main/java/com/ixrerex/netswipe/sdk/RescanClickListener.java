/*
 * Asks for a new scan from the card details screen. It broadcasts a retry-count increase and then
 * the rescan action, and finishes the activity as an intended stop; unlike the finish listeners it
 * leaves cleanImages untouched.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class RescanClickListener implements View.OnClickListener {

    final EnterCardDetailsActivity activity;

    RescanClickListener(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"));
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN"));
        activity.activityStopIntended = true;
        activity.finish();
    }
}
