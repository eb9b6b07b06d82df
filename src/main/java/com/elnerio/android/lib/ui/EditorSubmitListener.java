/*
 * Lets the keyboard's Done action or an Enter key submit the user info form by calling the same
 * listener as its next button.
 */
package com.elnerio.android.lib.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorSubmitListener implements TextView.OnEditorActionListener {
    final UserInfoDialog form;

    EditorSubmitListener(UserInfoDialog form) {
        this.form = form;
    }

    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for plain IME actions, so it is checked before its key code is read;
        // returning true consumes the action.
        if(actionId==EditorInfo.IME_ACTION_DONE||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
            form.nextClickListener.onClick(form.nextButton);
            return true;
        }
        return false;
    }
}
