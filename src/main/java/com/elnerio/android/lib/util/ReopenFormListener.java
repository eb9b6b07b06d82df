package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PatternDialog;

final class ReopenFormListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenFormListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.fundSourceDialog = new PatternDialog();
        owner.fundSourceDialog.restoreState();
        owner.currentDialog = owner.fundSourceDialog;
        owner.fundSourceDialog.show();

        if (owner.restoreBottom)
            owner.fundSourceDialog.showHelp();
        else if (owner.showErrorAfter)
            owner.showError(owner.errorMessage);
    }
}
