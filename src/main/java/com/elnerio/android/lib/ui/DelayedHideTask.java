/*
 * Shows a feedback panel for 2 seconds while pattern input is locked. onPreExecute shows the
 * panel, disables input, sets IS_SERVER_CALL and pins the orientation. doInBackground only sleeps.
 * onPostExecute clears the flag, frees the orientation and, for the incorrect panel only, hides it
 * and restores input.
 */
package com.elnerio.android.lib.ui;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.CheckoutNavigator;

/**
 * Shows a panel, waits 2 seconds and hides it again if it is the incorrect-pattern panel.
 */
final class DelayedHideTask extends AsyncTask {
	LinearLayout view;
	final PatternPaymentView owner;
	
	
	public DelayedHideTask(PatternPaymentView v, LinearLayout l) {
		owner = v;
		view = l;
	}
	
	/**
	 * Sleeps 2000 ms off the UI thread; an interrupt ends the wait early and is otherwise ignored.
	 */
	private static Void pause() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {				
		return pause();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		CheckoutSession.getInstance().putValue("IS_SERVER_CALL", false);
		if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			CheckoutNavigator.getInstance().getCheckoutActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Other panels, such as blockedLayout from PatternVerifyTask, stay visible with input
		// still disabled.
		if (view.equals(owner.incorrectLayout)) {
			owner.patternView.enableInput();
			view.setVisibility(View.INVISIBLE);
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onPreExecute() {
		view.setVisibility(View.VISIBLE);
		owner.patternView.disableInput();
		PatternPaymentView.inputDisabled = true;
		
		// Mark that a server-side call is running.
		CheckoutSession.getInstance().putValue("IS_SERVER_CALL", true);
		// Pins to the orientation the session flags describe: IS_PORTRAIT first, then
		// IS_REVERSE_LANDSCAPE, else plain landscape.
		if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			if (CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")) {
				CheckoutNavigator.getInstance().getCheckoutActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (CheckoutSession.getInstance().getBoolean("IS_REVERSE_LANDSCAPE")) {
					CheckoutNavigator.getInstance().getCheckoutActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					CheckoutNavigator.getInstance().getCheckoutActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
	}
}
