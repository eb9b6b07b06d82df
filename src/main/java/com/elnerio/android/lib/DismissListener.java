/*
 * Ends the checkout in the navigator and then closes the activity whenever the watched dialog is
 * dismissed.
 */
package com.elnerio.android.lib;

import android.content.DialogInterface;

import com.elnerio.android.lib.util.CheckoutNavigator;

final class DismissListener implements DialogInterface.OnDismissListener {
    final CheckoutActivity activity;

    DismissListener(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        CheckoutNavigator.getInstance().finishCheckout();
        this.activity.finish();
    }
}
