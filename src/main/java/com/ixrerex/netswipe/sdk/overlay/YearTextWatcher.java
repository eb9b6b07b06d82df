package com.ixrerex.netswipe.sdk.overlay;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Year field of a {@link DateEntryLayout}: writes the date back to the layout's text field.
 */
class YearTextWatcher implements TextWatcher {
    final DateEntryLayout owner;

    YearTextWatcher(DateEntryLayout owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable year) {
        owner.updateText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
