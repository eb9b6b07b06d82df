/*
 * Shows a loading spinner on one panel of a PatternDialog and pauses briefly off the UI thread.
 * While it runs, the session is marked as being in a server call. Unless portrait is forced, the
 * screen is locked to its current orientation. When the pause ends, the flag is cleared, rotation
 * is handed back to the user, and the dialog's controls are reset according to which panel the
 * spinner belongs to.
 */
package com.elnerio.android.lib.ui;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ResourceUtils;

final class LoadingTask extends AsyncTask {

	final PatternDialog owner;

	/**
	 * Compared by equals against the dialog's confirmPanel and savedPanel to choose the
	 * post-execute behaviour.
	 */
	LinearLayout spinnerLayout;

	public LoadingTask(PatternDialog d, LinearLayout l) {
		owner = d;
		spinnerLayout = l;
	}

	// Keeps the spinner visible for two seconds unless it belongs to the saved panel.
	private Void sleepIfInactive() {
		if (!spinnerLayout.equals(owner.savedPanel)) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The result is always null, so onPostExecute receives null.
		return this.sleepIfInactive();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Clears the flag that onPreExecute set; unless portrait is forced,
		// SCREEN_ORIENTATION_USER releases the lock taken there.
		CheckoutSession.getInstance().putValue("IS_SERVER_CALL", false);
		if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			CheckoutNavigator
					.getInstance()
					.getCheckoutActivity()
					.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		// On the confirm panel the instruction text asks for the pattern to be drawn again.
		if (spinnerLayout.equals(owner.confirmPanel)) {
			owner.instructionText.setText(ResourceUtils
					.getString(R.string.redraw_pattern_text));
			owner.patternView.clearPattern();
		}
		// The saved panel keeps its spinner visible and enables the finish button; every other
		// panel hides its spinner and clears the drawn pattern.
		if (spinnerLayout.equals(owner.savedPanel)) {
			owner.instructionText.setVisibility(View.INVISIBLE);
			owner.helpButton.setVisibility(View.INVISIBLE);
			owner.finishButton.setEnabled(true);
		} else {
			spinnerLayout.setVisibility(View.INVISIBLE);
			owner.patternView.clearPattern();
		}
		super.onPostExecute((Void) result);
	}

	@Override
	protected final void onPreExecute() {
		spinnerLayout.setVisibility(View.VISIBLE);
		CheckoutSession.getInstance().putValue("IS_SERVER_CALL", true);
		// Locks the orientation while the server call runs.
		if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			// Portrait is checked first, then reverse landscape, and plain landscape is the
			// fallback.
			if (CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")) {
				CheckoutNavigator
						.getInstance()
						.getCheckoutActivity()
						.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (CheckoutSession.getInstance().getBoolean(
					"IS_REVERSE_LANDSCAPE")) {
				CheckoutNavigator
						.getInstance()
						.getCheckoutActivity()
						.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				CheckoutNavigator
						.getInstance()
						.getCheckoutActivity()
						.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
}
