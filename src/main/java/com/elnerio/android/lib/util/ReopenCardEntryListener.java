package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.ui.CardEntryView;

final class ReopenCardEntryListener implements DialogInterface.OnDismissListener {
    final CheckoutNavigator owner;

    ReopenCardEntryListener(CheckoutNavigator navigator) {
        owner = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        owner.cardEntryView = new CardEntryView(false);
        owner.cardEntryView.prepareForm();
        owner.currentDialog = owner.cardEntryView;
        owner.cardEntryView.show();

        if (owner.restoreBottom)
            owner.cardEntryView.showCvvHelp();
        else if (owner.restoreTop)
            owner.cardEntryView.showError();
        else if (owner.popupDismissed)
            owner.showPopup(null);
    }
}
