/*
 * Switches the card details screen into manual entry on click: it sets the manual step, clears the
 * expiry-provided flag, shows the manual fields and then revalidates the input.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

import com.ixrerex.netswipe.sdk.enums.ScanState;

class EnterManualClickListener implements View.OnClickListener {

    final EnterCardDetailsActivity activity;

    EnterManualClickListener(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        // go into manual mode
        activity.scanStep = ScanState.ENTER_CARD_DETAILS_MANUALLY;
        activity.expiryDateProvided = false;
        activity.showManualEntry();
        activity.validateInput();
    }
}
