/*
 * Focus listener tied to a form page whose callback ignores every focus change, gained or lost.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

final class FocusNoOpListener
implements View.OnFocusChangeListener {
    final KlarnaFormPage page;

    FocusNoOpListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }
}
