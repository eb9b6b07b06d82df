/*
 * Sends the pin-code check for the payment view's drawn pattern in the background and applies the
 * outcome to that view's widgets. A failure marks the pattern wrong, schedules its clearing and
 * shows either the incorrect panel or, after repeated failures, the blocked panel. Success locks
 * the grid, enables the pay button and hides help.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.view.View;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.widget.pattern.PatternEvent;

/**
 * Checks the drawn pattern and updates the payment view with the outcome.
 */
final class PatternVerifyTask extends ProgressTask<CheckPinCodeRequest, Object[], Object> {
	final PatternPaymentView owner;
	
	PatternVerifyTask(PatternPaymentView v, Context c) {
		super(c);
		owner = v;
	}

	@Override
	protected final Object runInBackground(CheckPinCodeRequest... params) throws ZooZException {
		return params[0].verifyPinCode();
	}
	
	@Override
	protected final void onError() {
		owner.patternView.setDisplayMode(PatternEvent.Wrong);
			
		// Clear the wrong pattern after a delay.
		PatternPaymentView.scheduleHide(owner, owner.patternView);
		
		
		// attempts is read before the increment at the end, so a failure while it is below 4 shows
		// the retry message and any later failure shows the blocked state.
		if (owner.attempts < 4) {
			owner.incorrectText.setText(ResourceUtils.getString(R.string.incorrect_pattern_text));
			
			// Hide the message after 2 seconds.
			new DelayedHideTask(owner, owner.incorrectLayout).execute();
		} else {
			owner.payNowButton.setText(ResourceUtils.getString(R.string.pattern_blocked_text));
			owner.payNowButton.setId(72);
			owner.payNowButton.setEnabled(true);
			
			// Show the blocked message.
			new DelayedHideTask(owner, owner.blockedLayout).execute();
		}
		++owner.attempts;
	}
	
	
	@Override
	protected final void onResult(Object result) {
		owner.patternView.setDisplayMode(PatternEvent.Correct);
		owner.patternView.disableInput();
		
		PatternPaymentView.inputDisabled = true;
		
		owner.payNowButton.setEnabled(true);
		owner.instructionView.setText(ResourceUtils.getString(R.string.pattern_check_confirm_text));
		owner.helpButton.setVisibility(View.INVISIBLE);
	}
}
