package com.ixrerex.netswipe.sdk.overlay;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Month field of a {@link DateEntryLayout}: a third digit goes on into the year field, and so does the focus
 * once the month is complete.
 */
class MonthTextWatcher implements TextWatcher {
    final DateEntryLayout owner;

    MonthTextWatcher(DateEntryLayout owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable month) {
        if (month.length() > 2) {
            CharSequence spill = month.subSequence(2, month.length());
            month.delete(2, month.length());
            owner.yearField.getText().insert(0, spill);
        }
        if (month.length() == 2) {
            owner.yearField.requestFocus();
            owner.yearField.setSelection(owner.yearField.length());
        }
        owner.updateText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
