/*
 * Completes card entry on click without further checks. It broadcasts the finished action with the
 * activity's card information and scan reference attached, then finishes the activity.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class FinishCardDetailsClickListener implements View.OnClickListener {

    final EnterCardDetailsActivity activity;

    FinishCardDetailsClickListener(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
        i.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", activity.cardInformation);
        i.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", activity.scanReference);
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(i);
        // Both flags are set before finish() is called, so they are already in place when the
        // activity tears down.
        activity.cleanImages = true;
        activity.activityStopIntended = true;
        activity.finish();
    }
}
