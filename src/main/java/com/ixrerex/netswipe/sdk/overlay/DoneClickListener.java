/*
 * Click handler for the error panel's done button: each click sends a local broadcast with a fixed
 * action string through LocalBroadcastHelper, using the context given at construction.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class DoneClickListener implements View.OnClickListener {
    final ErrorView owner;
    final Context context;

    DoneClickListener(ErrorView errorView, Context context) {
        this.owner = errorView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE"));
    }
}
