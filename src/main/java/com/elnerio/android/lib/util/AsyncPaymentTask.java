package com.elnerio.android.lib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.request.AddUserAndPayPalRequest;
import com.elnerio.android.lib.request.PayPalPaymentRequest;

/**
 * Starts a PayPal payment in the background: selects a PayPal fund source and
 * asks the server for its preapproval key.
 */
public abstract class AsyncPaymentTask extends AsyncTask<Void, Void, String> {

	protected Context context;

	/**
	 * The error that occurred, or null if none.
	 */
	protected ZooZException exception;

	protected AsyncPaymentTask(Context context) {
		this.context = context;
	}

	protected abstract void onSuccess();

	protected abstract void onFailure();

	@Override
	protected void onPreExecute() {
		if (!(CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE") instanceof PayPalPaymentMethod)) {
			PayPalPaymentMethod payPal = new PayPalPaymentMethod();
			payPal.resetType();
			CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", payPal);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			if (DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY") == null) {
				return new AddUserAndPayPalRequest(context).executePayPalPreapproval();
			}
			return new PayPalPaymentRequest(context).executeAddPayPal();
		} catch (ZooZException e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String preapprovalKey) {
		if (exception == null) {
			onSuccess();
		} else {
			onFailure();
		}
	}
}
