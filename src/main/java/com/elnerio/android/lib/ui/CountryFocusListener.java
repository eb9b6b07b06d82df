package com.elnerio.android.lib.ui;

import android.view.View;

/**
 * Passes focus from the locked country field to the form's next button whenever that field gains
 * focus; losing focus does nothing.
 */
final class CountryFocusListener implements View.OnFocusChangeListener {
    final BankAccountFormPage page;

    CountryFocusListener(BankAccountFormPage page) {
        this.page = page;
    }

    @Override public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            page.nextButton.requestFocus();
        }
    }
}
