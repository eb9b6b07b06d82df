/*
 * Lets the keyboard's done action or an enter key press submit the card form by running the same
 * onClick path as tapping the next button.
 */
package com.elnerio.android.lib.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener
implements TextView.OnEditorActionListener {
    final CardEntryView cardEntryView;

    EditorActionListener(CardEntryView cardEntryView) {
        this.cardEntryView = cardEntryView;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The key event is null for plain IME actions, so it is only checked when present;
        // returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            this.cardEntryView.onClick(this.cardEntryView.nextButton);
            return true;
        }
        return false;
    }
}
