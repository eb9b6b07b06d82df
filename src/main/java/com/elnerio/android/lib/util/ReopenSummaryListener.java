package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PaymentSummaryView;

final class ReopenSummaryListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenSummaryListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.summaryView = new PaymentSummaryView();
        owner.summaryView.refresh();
        owner.currentDialog = owner.summaryView;
        owner.summaryView.show();

        if (owner.restoreTop) {
            owner.paymentErrorDialog.show();
        } else if (owner.showErrorAfter) {
            owner.showError(owner.errorMessage);
        } else if (owner.popupDismissed) {
            owner.showPopup(null);
        }
    }
}
