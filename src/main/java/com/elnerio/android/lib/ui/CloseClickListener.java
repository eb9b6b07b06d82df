package com.elnerio.android.lib.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final WebPageDialog dialog;

    CloseClickListener(WebPageDialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
