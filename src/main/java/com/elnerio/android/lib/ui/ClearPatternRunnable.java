/*
 * Clears the drawn pattern from the dialog's pattern view whenever it runs.
 */
package com.elnerio.android.lib.ui;

/**
 * Clear the failure visual feedback.
 */
final class ClearPatternRunnable implements Runnable {
	final PatternDialog owner;		
	
	ClearPatternRunnable(PatternDialog v) {
		owner = v;
	}

	@Override
	public final void run() {
		owner.patternView.clearPattern();
	}
}
