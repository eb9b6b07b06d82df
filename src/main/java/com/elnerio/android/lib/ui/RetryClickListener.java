/*
 * Click listener that opens the form page's country picker, whichever view was clicked.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class RetryClickListener
implements View.OnClickListener {
    final KlarnaFormPage page;

    RetryClickListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onClick(View v) {
        this.page.showCountryPicker();
    }
}
