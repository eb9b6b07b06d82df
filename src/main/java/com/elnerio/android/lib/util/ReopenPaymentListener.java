package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.CardEntryView;

final class ReopenPaymentListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenPaymentListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.paymentMethodDialog = new CardEntryView(false);
        owner.paymentMethodDialog.prepareForm();
        owner.currentDialog = owner.paymentMethodDialog;
        owner.paymentMethodDialog.show();

        if (owner.restoreBottom)
            owner.paymentMethodDialog.showCvvHelp();
        else if (owner.restoreTop)
            owner.paymentMethodDialog.showError();
        else if (owner.popupDismissed)
            owner.showPopup(null);
    }
}
