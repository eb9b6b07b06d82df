/*
 * Focus listener shared by the month and year fields: gaining focus lights the background once and
 * sets focused; losing focus clears the flag and posts a deferred reset, so hopping between the
 * two fields keeps the highlight.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.View;

class FieldFocusChangeListener implements View.OnFocusChangeListener {
    final DateEntryLayout owner;

    FieldFocusChangeListener(DateEntryLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (!owner.focused) {
                owner.background.setState(DateEntryLayout.ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
                owner.focused = true;
            }
        }
        else {
            owner.focused = false;
            owner.textField.post(new ResetFocusStateRunnable(this));
        }
    }
}
