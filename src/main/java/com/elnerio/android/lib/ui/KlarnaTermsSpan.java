/*
 * Clickable text span that opens the terms page for the session's country and merchant id in a
 * WebPageDialog. It blocks further taps until TermsDismissListener re-enables the view.
 */
package com.elnerio.android.lib.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.KlarnaFundSource;

import java.util.Locale;

final class KlarnaTermsSpan
extends ClickableSpan {
    final KlarnaFormPage page;

    KlarnaTermsSpan(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onClick(View v) {
        v.setClickable(false);
        KlarnaFundSource billingInfo = this.page.billingInfo;
        // Country SV gets no suffix; any other is appended lowercased after an underscore, e.g. DE
        // gives villkor_de.yaws?eid=<eid>&charge=0. Locale.US keeps the lowercasing independent of
        // the device locale.
        String string = "https://online.klarna.com/villkor" + (!"SV".equals(CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry()) ? "_" + CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry().toLowerCase(Locale.US) : "") + ".yaws?eid=" + CheckoutSession.getInstance().getPaymentOptions().getKlarnaEid() + "&charge=0";
        WebPageDialog webPageDialog = new WebPageDialog(string);
        webPageDialog.setOnDismissListener(new TermsDismissListener(this, v));
        webPageDialog.show();
    }
}
