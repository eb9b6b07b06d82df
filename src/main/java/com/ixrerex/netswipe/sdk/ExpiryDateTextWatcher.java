package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Validates the expiry date ("MM / YY") while it is typed and moves on to the CVC when it is complete.
 */
class ExpiryDateTextWatcher implements TextWatcher {
    final EnterCardDetailsActivity activity;

    ExpiryDateTextWatcher(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable expiryDate) {
        activity.validateInput();
        // complete as "MM / YY"
        if (expiryDate.length() == 7 && activity.cvcInputEnabled) {
            activity.cvcField.requestTextFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
