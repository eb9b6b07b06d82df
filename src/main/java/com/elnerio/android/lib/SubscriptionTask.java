/*
 * Runs one ApiRequest off the UI thread behind a progress dialog, then either returns the
 * session's subscription to the calling CheckoutActivity or shows an error. The request is passed
 * as the first execute parameter. runInBackground only sends it; its return value is never read,
 * because the subscription is taken from CheckoutSession instead. The operation code chooses the
 * wording of the error message: 0 for a check and 1 for a cancel.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.ZooZException;

final class SubscriptionTask extends ProgressTask {

	/**
	 * This activity receives the result intent, the optional broadcast and any error display.
	 */
	final CheckoutActivity activity;
	/**
	 * Chooses the error text in showError: 0 adds "check" and 1 adds "cancel". Any other value
	 * leaves the message null.
	 */
	private int operation;

	protected Context context;

	protected SubscriptionTask(CheckoutActivity activity, Context context, int operation) {
	
		super(context);
		this.activity = activity;
		this.operation = operation;
		this.context = context;
		
	}

	@Override
	protected final Object runInBackground(Object...params) throws ZooZException {
		
		// The params must be an ApiRequest array. Only the first element is sent, and a
		// ZooZException it throws leaves runInBackground.
		ApiRequest[] requests = (ApiRequest[]) params;

		return requests[0].send();
		
	}

	private void finishWithSubscription() {
		
		ZooZSubscription s = CheckoutSession.getInstance().getSubscription();
		Intent intent = new Intent();
		intent.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", s);
		
		// The broadcast goes out only when the session holds a callback action. The same intent is
		// still set as the activity result in both cases.
		if (CheckoutSession.getInstance().getString("CALLBACK_ACTION") != null)	{

			intent.setAction(CheckoutSession.getInstance().getString("CALLBACK_ACTION"));
			activity.sendBroadcast(intent);
			
		}
		
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		
	}

	private void showError() {

		String msg = null;

		switch (operation) {
		case 0:
			msg = ResourceUtils.getString(R.string.fail_subscription_operation) + " check " + taskError.getMessage();
			break;
		case 1:
			msg = ResourceUtils.getString(R.string.fail_subscription_operation) + " cancel " + taskError.getMessage();
			break;
		}

			// This is set for every operation value and before the activity shows the message.
			CheckoutSession.getInstance().putValue("FORCE_EXIT", true);
			activity.showError(msg);

	}
	
	@Override
	protected final void onError() {
		
		showError();
		
	}
	
	@Override
	protected final void onResult(Object obj) {

		finishWithSubscription();
		
	}

	@Override
	protected final void onPostExecute(Object obj) {
	
		// Any exception from dismiss is swallowed, so it cannot stop the result handling below.
		if (progressDialog.isShowing()) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}					
			
		// Only taskError decides the outcome here; the result object passed in is not inspected.
		if (taskError == null)	{
	
			finishWithSubscription();

		}
		else {						

			showError();
			
		}
		
	}

	@Override
	protected final void onPreExecute() {
		
		progressDialog.show();
		
	}

}
