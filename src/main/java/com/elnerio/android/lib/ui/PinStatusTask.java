package com.elnerio.android.lib.ui;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * Sends the remember-me request; on success clears IS_PIN_REQUIRED and IS_PIN_SET
 * in the session unless cancelled.
 */
final class PinStatusTask extends ProgressTask<Void, Void, Object> {
	final PatternPaymentView owner;
	boolean cancelled;
	Context requestContext;

	/**
	 * @param invokingContext - The context to run in.
	 */
	protected PinStatusTask(PatternPaymentView v, Context invokingContext) {
		super(invokingContext, ResourceUtils.getString(R.string.connecting));
		owner = v;
		requestContext = invokingContext;
		cancelled = false;
	}
	
	/**
	 * Send the request.
	 */
	@Override
	protected final Object runInBackground(Void... params) throws ZooZException {
		// When cancelled is already set, no request is sent and onResult still runs with null.
		return cancelled ? null : new RememberMeRequest(requestContext, cancelled).sendRememberMe();
	}
	
	@Override
	protected final void onError() {
		// Errors and results both continue to screen 2; only the session flags differ.
		owner.showNextScreen(2);
	}
	
	/**
	 * Clears the PIN flags unless cancelled, then continues the flow.
	 */
	@Override
	protected final void onResult(Object result) {
		// The flags are left unchanged when cancelled, but the flow still moves on.
		if (!cancelled) {			
			CheckoutSession.getInstance().putValue("IS_PIN_REQUIRED", false);
			CheckoutSession.getInstance().putValue("IS_PIN_SET", false);
		}
		
		owner.showNextScreen(2);
	}
}
