package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PatternPaymentView;

final class ReopenFundSourceListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenFundSourceListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.createAccountDialog = new PatternPaymentView();
        owner.createAccountDialog.restoreState();
        owner.currentDialog = owner.createAccountDialog;
        owner.createAccountDialog.show();

        if (owner.restoreTop)
            owner.processingSession.show();
        else if (owner.restoreBottom)
            owner.createAccountDialog.showHelp();
        else if (owner.showErrorAfter)
            owner.showError(owner.errorMessage);
    }
}
