/*
 * Clears the drawn pattern from the payment view's pattern view whenever it runs.
 */
package com.elnerio.android.lib.ui;

/**
 * Clear the failure visual feedback.
 */
final class ResetFeedbackRunnable implements Runnable {
	final PatternPaymentView owner;		
	
	ResetFeedbackRunnable(PatternPaymentView v) {
		owner = v;
	}

	@Override
	public final void run() {
		owner.patternView.clearPattern();
	}
}
