package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PaymentSummaryView;

final class ReopenSelectionListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenSelectionListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.selectFundSourceDialog = new PaymentSummaryView();
        owner.selectFundSourceDialog.refresh();
        owner.currentDialog = owner.selectFundSourceDialog;
        owner.selectFundSourceDialog.show();

        if (owner.restoreTop) {
            owner.processingSession.show();
        } else if (owner.showErrorAfter) {
            owner.showError(owner.errorMessage);
        } else if (owner.popupDismissed) {
            owner.showPopup(null);
        }
    }
}
