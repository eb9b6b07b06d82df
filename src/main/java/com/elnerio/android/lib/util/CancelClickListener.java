/*
 * No-button handler for the payment-error dialog: closes the shared static dialog without setting
 * a dismiss listener, so nothing navigates.
 */
package com.elnerio.android.lib.util;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final FundSourceDialog outer;
    CancelClickListener(FundSourceDialog fundsourcedialog) {
        super();
        outer = fundsourcedialog;
    }

    @Override
    public final void onClick(View view) {
        FundSourceDialog.dialog.dismiss();
    }
}
