package com.ixrerex.netswipe.sdk.overlay;

import android.view.KeyEvent;
import android.view.View;

/**
 * If a backspace is pressed and the year entry is currently empty, the month entry should be
 * focused.
 */
class BackspaceKeyListener implements View.OnKeyListener {
    final DateEntryLayout owner;

    BackspaceKeyListener(DateEntryLayout dateEntryView) {
        this.owner = dateEntryView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of a delete acts, so one press moves focus once.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (owner.yearField.getText().length() == 0) {
                owner.monthField.requestFocus();
            }
        }
        // False leaves the delete to the field's own handling.
        return false;
    }

}
