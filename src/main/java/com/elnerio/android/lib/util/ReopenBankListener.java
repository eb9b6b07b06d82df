package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.BankDialog;

final class ReopenBankListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenBankListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.bankDialog = new BankDialog();
        owner.currentDialog = owner.bankDialog;
        owner.bankDialog.show();

        if (owner.restoreTop)
            owner.bankDialog.showHelp();
        else if (owner.showErrorAfter)
            owner.showError(owner.errorMessage);
        else if (owner.popupDismissed)
            owner.showPopup(null);
    }
}
