/*
 * Saves the confirmed pattern for PatternDialog. The grid is marked correct and locked before the
 * request runs, and the request is sent in the background. Success sets IS_PIN_SET and shows the
 * saved panel while a delayed clear of the grid is scheduled. Failure shows the default error
 * through CheckoutNavigator.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.widget.pattern.PatternEvent;

/**
 * Handles intermediate state for the saving process.
 */
final class PinSaveTask extends ProgressTask<ApiRequest, Void, Void> {
	final PatternDialog owner;
	
	/**
	 * @param invokingContext - The context to run in.
	 */
	protected PinSaveTask(PatternDialog v, Context invokingContext) {
		super(invokingContext);
		owner = v;
	}
	
	/**
	 * Sends the request that saves the pattern.
	 */
	@Override
	protected final Void runInBackground(ApiRequest... params) throws ZooZException {
		// Only params[0] is sent; PatternDialog passes a PinCodeRequest built from the first
		// drawing.
		return (Void) params[0].send();
	}
	
	@Override
	protected final void onError() {
		// Show the default error message.
		CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.error_default_message));
	}
	
	
	@Override
	protected final void onResult(Void result) {
		// Mark success.
		CheckoutSession.getInstance().putValue("IS_PIN_SET", true);
		
		owner.scheduleHide(owner.patternView);
		new LoadingTask(owner, owner.savedPanel).execute();
	}
	
	@Override
	protected final void onPreExecute() {
		owner.patternView.setDisplayMode(PatternEvent.Correct);
		owner.patternView.disableInput();
		PatternDialog.inputDisabled = true;
		super.onPreExecute();
	}
}
