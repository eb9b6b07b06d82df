/*
 * Re-enables the view that opened the terms page when the terms dialog closes. KlarnaTermsSpan
 * makes the view unclickable before showing it.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;
import android.view.View;

final class TermsDismissListener
implements DialogInterface.OnDismissListener {
    final KlarnaTermsSpan span;
    final View view;

    TermsDismissListener(KlarnaTermsSpan klarnaTermsSpan, View view) {
        this.span = klarnaTermsSpan;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.view.setClickable(true);
    }
}
