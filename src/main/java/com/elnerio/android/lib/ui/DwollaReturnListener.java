/*
 * Runs the same GeneralTask as the page's back press when the close button is tapped, using the
 * page's context and transaction guid.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.util.GeneralTask;

final class DwollaReturnListener implements View.OnClickListener {
    final DwollaCheckoutPage page;

    DwollaReturnListener(DwollaCheckoutPage page) {
        this.page = page;
    }

    @Override public final void onClick(View v) {
        GeneralTask async = new GeneralTask(page.getContext(), page.getTrxGuid(), page);
        async.execute();
    }
}
