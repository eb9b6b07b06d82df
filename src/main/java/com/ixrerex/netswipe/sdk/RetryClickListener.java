/*
 * Retries scanning on click: it broadcasts a retry-count increase and then, after sending it,
 * restarts the scan activity.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class RetryClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    RetryClickListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onClick(View view) {
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"));
        activity.restartActivity();
    }
}
