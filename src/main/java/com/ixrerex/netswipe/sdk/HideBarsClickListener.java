package com.ixrerex.netswipe.sdk;

import android.view.View;

class HideBarsClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    HideBarsClickListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onClick(View view) {
        activity.updateFlash(false);
    }
}
