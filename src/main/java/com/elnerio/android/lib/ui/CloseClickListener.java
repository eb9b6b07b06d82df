/*
 * Click handler that dismisses the WebPageDialog it was built with; WebPageDialog uses it for its
 * close button.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final WebPageDialog dialog;

    CloseClickListener(WebPageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
