package com.elnerio.android.lib.util;

import android.content.DialogInterface;

final class TaskDismissListener implements DialogInterface.OnDismissListener {
    final DismissOnCompleteTask owner;

    TaskDismissListener(DismissOnCompleteTask dismissOnCompleteTask) {
        this.owner = dismissOnCompleteTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        CheckoutNavigator.getInstance().finishCheckout();
    }
}
