package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.PatternPaymentView;

final class ReopenPatternPaymentListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenPatternPaymentListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.patternPaymentView = new PatternPaymentView();
        owner.patternPaymentView.restoreState();
        owner.currentDialog = owner.patternPaymentView;
        owner.patternPaymentView.show();

        if (owner.restoreTop)
            owner.paymentErrorDialog.show();
        else if (owner.restoreBottom)
            owner.patternPaymentView.showHelp();
        else if (owner.showErrorAfter)
            owner.showError(owner.errorMessage);
    }
}
