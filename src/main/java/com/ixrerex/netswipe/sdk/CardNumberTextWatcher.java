/*
 * Reformats the card number field into grouped form after every edit, caps its length based on the
 * number entered, and moves focus on once the number is complete. beforeTextChanged resets the
 * cursor state. onTextChanged records where the cursor should land and whether the edit was a
 * deletion. afterTextChanged rewrites the text and restores that cursor, and while typing it steps
 * over inserted spaces.
 */
package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;

import com.ixrerex.netswipe.sdk.device.CardNumberFormatter;

class CardNumberTextWatcher implements TextWatcher {
    final EnterCardDetailsActivity activity;
    /**
     * -1 means there is no cursor position to restore after the rewrite.
     */
    private int cursorPosition;
    private boolean deletionInProgress;

    CardNumberTextWatcher(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
        cursorPosition = -1;
        deletionInProgress = false;
    }

    @Override
    public void afterTextChanged(Editable cardNumber) {

        StringBuilder stripped = new StringBuilder(cardNumber);
        // This maximum length serves both as the field's length filter and as the completeness
        // test further down.
        int length = CardNumberFormatter.getMaxLength(stripped, true);

        activity.cardNumberField.getTextField().setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        // The watcher is detached while the text is replaced; otherwise clear and append would
        // call afterTextChanged again from inside itself.
        activity.cardNumberField.getTextField().removeTextChangedListener(this);
        StringBuilder grouped = CardNumberFormatter.format(stripped);
        cardNumber.clear();
        cardNumber.append(grouped);
        activity.cardNumberField.getTextField().addTextChangedListener(this);
        activity.validateInput();
        // Focus moves on only when the formatted number fills the maximum length, and the expiry
        // field takes priority over the CVC field.
        if (cardNumber.length() == length) {
            if (activity.expiryInputEnabled) {
                activity.expiryDateField.requestTextFocus();
            } else {
                if (activity.cvcInputEnabled) {
                    activity.cvcField.requestTextFocus();
                }
            }
        }
        // While typing, if the rewritten text has a space at the saved position, or just before it
        // from position 2 on, the cursor moves one further. For example, a saved position of 4
        // with a space at index 4 becomes 5, after the separator.
        if (cursorPosition != -1 && cursorPosition < grouped.length()) {
            if (((cardNumber.charAt(cursorPosition) == ' ') && !deletionInProgress) || (((cursorPosition - 1) > 0) && (cardNumber.charAt(cursorPosition - 1) == ' ') && !deletionInProgress)) {
                cursorPosition++;
            }
            Selection.setSelection(cardNumber, cursorPosition);
            activity.validateInput();
        }
        grouped.delete(0, grouped.length());
    }

    @Override
    public void beforeTextChanged(
            CharSequence s,
            int start,
            int count,
            int after
    ) {
        cursorPosition = -1;
        deletionInProgress = false;
    }

    @Override
    public void onTextChanged(
            CharSequence chars,
            int beginCursor,
            int charsRemoved,
            int charsAdded
    ) {
        // A deletion keeps the cursor at the start of the change and turns off the space skip. An
        // insertion before the end stores the position just after the new characters. An insertion
        // at the end leaves -1, so the cursor stays where the rewrite puts it.
        if (charsRemoved > charsAdded) {
            cursorPosition = beginCursor;
            deletionInProgress = true;
        } else if ((beginCursor + charsAdded) < chars.length()) {
            cursorPosition = beginCursor + charsAdded;
        }
    }
}
