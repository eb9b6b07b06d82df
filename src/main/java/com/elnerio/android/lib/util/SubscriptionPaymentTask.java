package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.request.CreditCardSubscriptionRequest;
import com.elnerio.android.lib.request.OpenSubscriptionRequest;
import com.elnerio.android.lib.request.UserCreditCardSubscriptionRequest;
import com.elnerio.android.lib.ui.BaseDialog;

/**
 * Opens the session's subscription with a saved fund source or a new card.
 */
public final class SubscriptionPaymentTask extends ProgressTask {

	private FundSource fundSource;
	private BaseDialog callback;
	private String trxGuid, currency;
	private double amount;
	private boolean reuse;

	public SubscriptionPaymentTask(Context context, FundSource fundSource, String trxGuid,
			double amount, String currency, boolean reuse, BaseDialog callback) {
		super(context);
		this.fundSource = fundSource;
		this.trxGuid = trxGuid;
		this.amount = amount;
		this.currency = currency;
		this.reuse = reuse;
		this.callback = callback;
	}

	@Override
	protected Object runInBackground(Object[] values) throws ZooZException {
		if (fundSource.getFundSourceId() > 0) {
			return new OpenSubscriptionRequest(context, null, amount, currency, fundSource.getFundSourceId(), trxGuid)
					.sendOpenSubscription();
		}
		CreditCardPaymentMethod card = (CreditCardPaymentMethod) fundSource;
		if (reuse) {
			return new CreditCardSubscriptionRequest(context, amount, currency, trxGuid, card).executeAddCreditCardAndSubscription();
		}
		return new UserCreditCardSubscriptionRequest(context, card, amount, currency, trxGuid).executeAddUserAndCreditCardAndSubscription();
	}

	@Override
	protected void onError() {
		String message = taskError.getMessage();
		String msgSuffix = CheckoutSession.getInstance().getString("ERROR_MESSAGE_SUFFIX");
		if (!StringUtils.isEmpty(msgSuffix)) {
			message += " " + msgSuffix;
		}
		CheckoutNavigator.getInstance().showPaymentError(message, fundSource, context);
	}

	@Override
	protected void onResult(Object response) {
		CheckoutSession.getInstance().finishWithResult((PaymentSource) response);
		callback.showNextScreen(CheckoutSession.getInstance().getBoolean("IS_PIN_REQUIRED") ? 5 : 4);
	}
}
