package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Validates the input while the CVC (or a custom field) is typed.
 */
class CvcTextWatcher implements TextWatcher {
    final EnterCardDetailsActivity activity;

    CvcTextWatcher(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable text) {
        activity.validateInput();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
