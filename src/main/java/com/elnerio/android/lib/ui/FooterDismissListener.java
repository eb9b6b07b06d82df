/*
 * Re-enables the footer logo when its popup is dismissed, but only if no BaseDialog is still
 * showing, so the logo stays off while another dialog is up.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;

final class FooterDismissListener implements DialogInterface.OnDismissListener {
    final FooterClickListener footerClick;

    FooterDismissListener(FooterClickListener footerClick) {
        this.footerClick = footerClick;
    }

    @Override public final void onDismiss(DialogInterface dialog) {
        if(!BaseDialog.isAnyShowing()) {
            footerClick.footer.footerImage.setClickable(true);
            footerClick.footer.footerImage.setEnabled(true);
        }
    }
}
