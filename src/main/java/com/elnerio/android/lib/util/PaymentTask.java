/*
 * Performs one payment for the chosen fund source in the background, then routes the checkout
 * flow. For the wallet-label type, a non-empty label is returned at once. A saved fund source (id
 * above zero) pays directly with the PIN, amount and currency. Any other payment sends an e-wallet
 * request whose kind depends on whether a symmetric key is stored. onResult sets the screen
 * orientation from session flags and shows screen 13 or 14.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.request.CheckoutPayment;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.EWalletOpenPaymentRequest;
import com.elnerio.android.lib.request.EWalletPaymentRequest;
import com.elnerio.android.lib.request.PaymentInfo;
import com.elnerio.android.lib.ui.BaseDialog;

public final class PaymentTask extends ProgressTask
{	
	private FundSource payment;
	private String trxGuid;
	private String currency;
	private double amount;
	private String pinCode;
	private BaseDialog callback;
	
	public PaymentTask (Context context, 
			FundSource payment, String trxGuid, double amount, String currency, 
			String pinCode, BaseDialog dialog)
	{
		super(context);
		this.payment = payment;
		this.trxGuid = trxGuid;
		this.amount = amount;
		this.currency = currency;
		this.pinCode = pinCode;
		this.callback = dialog;
	}
	
	@Override
    protected final Object runInBackground(Object[] params) throws ZooZException
	{
		PaymentSource paymentSource = new PaymentSource();
		if (payment.getType().equals(PaymentMethod.Qiwi))
		{
			// A non-empty wallet label skips every network call; an empty one falls through to the
			// requests below.
			PaymentInfo correctPaymentInfo = new PaymentInfo();
			correctPaymentInfo.setMessage(((QiwiPaymentMethod)payment).getWalletLabel());
			if (!StringUtils.isEmpty(correctPaymentInfo.getMessage()))
			{
				return correctPaymentInfo;
			}
		}
		if (payment.getFundSourceId() > 0)
		{
			DoPayRequest doPay =new DoPayRequest(context, pinCode, 
					amount, currency, payment.getFundSourceId(), trxGuid, payment.getType());
			paymentSource = doPay.executeDoPay();
		}
		else
		{
			// Reads from whichever file useSandboxKeys selected. No stored key leads to the
			// open-payment request, and a stored key to the regular one.
			String key = DeviceSignature.readProperty(context,
					DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");
			if (StringUtils.isEmpty(key))
			{
				EWalletOpenPaymentRequest openPay = new EWalletOpenPaymentRequest(context, payment.getType());
				paymentSource = openPay.executeEWalletOpenPayment();
			}
			else
			{
				EWalletPaymentRequest payRequest = new EWalletPaymentRequest(context, payment.getType());
				paymentSource = payRequest.executeEWalletPayment();
			}
		}
		
		return paymentSource;
	}
	
	@Override
    protected final void onError()
	{
		String errorMessage = taskError.getMessage();
		Log.d("EWalletASyncTask", String.valueOf(errorMessage));
		String message = CheckoutSession.getInstance().
				getString("ERROR_MESSAGE_SUFFIX");
		if (!StringUtils.isEmpty(message))
		{
			errorMessage += " ";
			errorMessage += message;
		}
		CheckoutNavigator.getInstance().showPaymentError(errorMessage, payment, context);
	}
	
	@Override
    protected final void onResult(Object res)
	{
		PaymentSource result = (PaymentSource) res;
		// The server-call flag is set before any orientation or screen change.
		CheckoutSession.getInstance().
			putValue("IS_SERVER_CALL", true);
		// Orientation is left as is when IS_FORCE_PORTRAIT is set. Otherwise IS_PORTRAIT wins over
		// IS_REVERSE_LANDSCAPE, and with neither flag set plain landscape is requested.
		if (!CheckoutSession.getInstance().
				getBoolean("IS_FORCE_PORTRAIT"))
		{
			if (CheckoutSession.getInstance().
					getBoolean("IS_PORTRAIT"))
			{
				CheckoutNavigator.getInstance().getCheckoutActivity().
					setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (CheckoutSession.getInstance().
					getBoolean("IS_REVERSE_LANDSCAPE"))
			{
				CheckoutNavigator.getInstance().getCheckoutActivity().
					setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else
			{
				CheckoutNavigator.getInstance().getCheckoutActivity().
					setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		// The cast must match what runInBackground returned: a PaymentInfo for the wallet-label
		// type, a CheckoutPayment otherwise. The object must also pass the PaymentSource cast
		// above, or a ClassCastException is thrown.
		if (payment.getType().equals(PaymentMethod.Qiwi))
		{
			CheckoutNavigator.getInstance().prepareAccount((PaymentInfo)result);
			callback.showNextScreen(13);
		}
		else
		{
			CheckoutNavigator.getInstance().prepareVerify((CheckoutPayment)result, trxGuid);
			callback.showNextScreen(14);
		}
	}

}
