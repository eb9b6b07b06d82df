/*
 * Sends the selected fund source to the server in authorize mode, off the UI thread, on behalf of
 * a PaymentSummaryView. The task reads fundSource and currencyCode from that view and picks a
 * request by the fund source's type. It hands the returned PaymentSource to the checkout session
 * and then asks the view to open the next screen. The view's pay button is disabled while the task
 * runs and enabled again on either outcome.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.request.AddPaymentOptionRequest;
import com.elnerio.android.lib.request.AddUserAndPaymentOptionRequest;
import com.elnerio.android.lib.request.ApprovePayPalRequest;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ZooZException;

final class AuthorizeTask extends ProgressTask {

	/**
	 * Package-visible view whose fields this task reads and whose pay button it toggles.
	 */
	final PaymentSummaryView owner;

	/**
	 * Only whether this is empty matters: it picks which request adds the payment option, and the
	 * key itself is passed to neither request.
	 */
	private String symmetricKey;

	protected AuthorizeTask(PaymentSummaryView d, Context context,
			String symmetricKey) {
		super(context, ResourceUtils.getString(R.string.connecting));
		owner = d;
		this.symmetricKey = symmetricKey;
	}

	@Override
	protected final Object runInBackground(Object[] params) throws ZooZException {
		PaymentSource result = null;
		if ((owner.fundSource instanceof CreditCardPaymentMethod)
				|| (owner.fundSource instanceof BankAccountFundSource)) {
			// With no stored key, the request that creates a user together with the payment option
			// is used; otherwise the option is added on its own.
			if (StringUtils.isEmpty(symmetricKey)) {
				result = new AddUserAndPaymentOptionRequest(
						owner.getContext(),
						owner.fundSource,
						owner.currencyCode)
						.executeAddPaymentOption();
			} else {
				result = new AddPaymentOptionRequest(owner.getContext(),
						owner.fundSource, owner.currencyCode)
						.executeAddPaymentOption();
			}
		} else if (owner.fundSource instanceof PayPalPaymentMethod) {
			result = new ApprovePayPalRequest(owner.getContext(),
					owner.fundSource.getFundSourceId()).executeApprovePayPal();
		} else {
			// Fund sources of any other type end the task with a ZooZException that names the
			// source.
			throw new ZooZException("Can't use fund source "
					+ owner.fundSource.getName() + " in IS_AUTHORIZE mode.");
		}
		return result;
	}

	@Override
	protected final void onError() {
		String errorMsg = taskError.getMessage();
		// String.valueOf turns a null message into the text "null", because Log rejects a null
		// message.
		Log.d(PaymentSummaryView.TAG, String.valueOf(errorMsg));
		owner.payButton.setEnabled(true);
		CheckoutNavigator.getInstance().showError(errorMsg);
	}

	@Override
	protected final void onResult(Object result) {
		PaymentSource source = (PaymentSource) result;
		owner.payButton.setEnabled(true);
		CheckoutSession.getInstance().finishWithResult(source);
		owner.openNextScreen();
	}

	@Override
	protected final void onPreExecute() {
		// The button is disabled before the progress display starts, so a second tap cannot start
		// another authorization while this one runs.
		owner.payButton.setEnabled(false);
		super.onPreExecute();
	}
}
