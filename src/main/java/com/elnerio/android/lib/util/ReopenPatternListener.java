package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PatternDialog;

final class ReopenPatternListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenPatternListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.patternDialog = new PatternDialog();
        owner.patternDialog.restoreState();
        owner.currentDialog = owner.patternDialog;
        owner.patternDialog.show();

        if (owner.restoreBottom)
            owner.patternDialog.showHelp();
        else if (owner.showErrorAfter)
            owner.showError(owner.errorMessage);
    }
}
