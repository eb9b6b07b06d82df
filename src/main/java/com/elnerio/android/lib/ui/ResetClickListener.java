/*
 * Click listener that opens the form page's date picker, whichever view was clicked.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class ResetClickListener
implements View.OnClickListener {
    final KlarnaFormPage page;

    ResetClickListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onClick(View v) {
        this.page.showDatePicker();
    }
}
