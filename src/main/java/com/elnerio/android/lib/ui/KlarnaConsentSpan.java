/*
 * Clickable text span that opens the consent page in a WebPageDialog.
 */
package com.elnerio.android.lib.ui;

import android.text.style.ClickableSpan;
import android.view.View;

final class KlarnaConsentSpan
extends ClickableSpan {
    final KlarnaFormPage page;

    KlarnaConsentSpan(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onClick(View v) {
        // The tapped view stays unclickable while the dialog is up, so repeated taps cannot open a
        // second one; ConsentDismissListener turns it back on.
        v.setClickable(false);
        WebPageDialog webPageDialog = new WebPageDialog("https://online.klarna.com/consent_de.yaws");
        webPageDialog.setOnDismissListener(new ConsentDismissListener(this, v));
        webPageDialog.show();
    }
}
