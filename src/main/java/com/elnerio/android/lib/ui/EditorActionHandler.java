/*
 * Lets the keyboard action on the phone-and-email form's email field submit the form, by calling
 * the same click listener as its next button.
 */
package com.elnerio.android.lib.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
	
	final PhoneEmailForm owner;
	
	EditorActionHandler(PhoneEmailForm d) {
		owner = d;
	}

	// "Done" or Enter triggers the form's next button.
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			owner.nextClickListener.onClick(owner.nextButton);
			// Returning true consumes the action; any other action or key returns false and keeps
			// its default handling.
			return true;
		}
		return false;
	}
}
