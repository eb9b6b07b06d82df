/*
 * Re-enables the view that opened the consent page once that page's dialog closes.
 * KlarnaConsentSpan makes the view unclickable before it shows the dialog.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;
import android.view.View;

final class ConsentDismissListener
implements DialogInterface.OnDismissListener {
    final KlarnaConsentSpan span;
    final View view;

    ConsentDismissListener(KlarnaConsentSpan klarnaConsentSpan, View view) {
        this.span = klarnaConsentSpan;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.view.setClickable(true);
    }
}
