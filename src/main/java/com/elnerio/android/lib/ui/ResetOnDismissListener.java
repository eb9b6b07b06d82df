/*
 * Dismiss listener that ends the whole checkout through the shared CheckoutNavigator each time its
 * dialog closes.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;

import com.elnerio.android.lib.util.CheckoutNavigator;

final class ResetOnDismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog owner;

    ResetOnDismissListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        CheckoutNavigator.getInstance().finishCheckout();
    }
}
