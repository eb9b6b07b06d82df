/*
 * Click listener that dismisses the MessageDialog it was built with, on any click.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    final MessageDialog dialog;

    DismissListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
