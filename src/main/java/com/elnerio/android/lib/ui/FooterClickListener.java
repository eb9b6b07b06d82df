/*
 * Opens the footer popup when the logo is tapped, disabling the logo first so repeated taps do not
 * open more popups; FooterDismissListener turns it back on when the popup closes.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.util.CheckoutNavigator;

final class FooterClickListener implements View.OnClickListener {
    final CheckoutFooter footer;

    FooterClickListener(CheckoutFooter footer) {
        this.footer = footer;
    }

    @Override public final void onClick(View v) {
        footer.footerImage.setClickable(false);
        footer.footerImage.setEnabled(false);
        CheckoutNavigator.getInstance().showPopup(new FooterDismissListener(this));
    }
}
