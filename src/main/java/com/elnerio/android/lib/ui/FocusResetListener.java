/*
 * Opens the form page's date picker each time the watched view gains focus; losing focus does
 * nothing.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class FocusResetListener
implements View.OnFocusChangeListener {
    final KlarnaFormPage page;

    FocusResetListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.page.showDatePicker();
        }
    }
}
