package com.ixrerex.netswipe.sdk;

import android.view.View;

class ShowBarsClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    ShowBarsClickListener(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onClick(View view) {
        activity.updateFlash(true);
    }
}
