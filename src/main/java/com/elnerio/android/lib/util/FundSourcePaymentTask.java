/*
 * Carries out one payment for a chosen fund source on top of ProgressTask. runInBackground calls
 * doPayment, which picks a request class from the fund source's type, the reuse flag and, for some
 * types, whether the saved id is 0, and returns that request's PaymentSource. onResult hands the
 * result to CheckoutSession and then moves the callback dialog to a next screen unless a finishing
 * callback is configured; onError cleans up the error text and shows it through CheckoutNavigator.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CarrierBillingFundSource;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.request.AddPaymentOptionAndPayRequest;
import com.elnerio.android.lib.request.AddUserAndPaymentOptionAndPayRequest;
import com.elnerio.android.lib.request.CarrierBillingStatusRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.KlarnaPayRequest;
import com.elnerio.android.lib.request.KlarnaPaymentRequest;
import com.elnerio.android.lib.request.PaymentStatusRequest;
import com.elnerio.android.lib.ui.BaseDialog;

/**
 * General AsyncTask class that will process payment with all fund sources.
 */
public final class FundSourcePaymentTask extends ProgressTask {

	private FundSource fundSource;
	/**
	 * Passed only to DoPayRequest; the other request classes do not receive it.
	 */
	private String token;
	private BaseDialog callback;
	
	private String clientRef, currency;
	/**
	 * Amount for user to pay.
	 */
	private double amount;
	private boolean reuse;

	public FundSourcePaymentTask(Context context, FundSource fundSource, String clientRef, 
		double amount, String currency,  boolean reuse, BaseDialog callback, String pinToken) {

		super(context);

		this.fundSource = fundSource;
		this.clientRef = clientRef;
		this.amount = amount;
		this.currency = currency;
		this.reuse = reuse;
		this.callback = callback;
		this.token = pinToken;
	}

	/**
	 * Every branch either returns a request's response or throws; a type not listed reaches the
	 * default and throws.
	 */
	private PaymentSource doPayment() throws ZooZException {
		PaymentSource resp = null;
		switch (fundSource.getType()) {
		case Klarna:
			if (reuse) {
				// With reuse set, id 0 sends a request carrying the language code; any other id
				// pays against that saved id.
				if (fundSource.getFundSourceId() == 0) {
					String lang = KlarnaUtils.getLanguageCode();
					KlarnaPaymentRequest request = new KlarnaPaymentRequest(context, lang, amount, currency, clientRef); 
					resp = request.executeKlarnaPayment();
				} else {
					DoPayRequest request = new DoPayRequest(context, token, amount, currency, 
							fundSource.getFundSourceId(), clientRef, PaymentMethod.Klarna);				
					resp = request.executeDoPay();
				}
			} else {
				String lang = KlarnaUtils.getLanguageCode();
				KlarnaPayRequest request = new KlarnaPayRequest(context, lang, amount, currency, clientRef);
				resp = request.executeKlarnaPay();
			}
			break;
		
		case CarrierBilling:
			String smsNumber = ((CarrierBillingFundSource) fundSource).getSmsNumber();
			String keyword = ((CarrierBillingFundSource) fundSource).getKeyword();
			String deviceId = CheckoutSession.getInstance().getUdid(context);
		
			// The SMS is skipped in sandbox mode, but the status request below is sent either way.
			if (!CheckoutSession.getInstance().getBoolean("IS_SANDBOX")) {
				try {
					SmsManager smsManager = SmsManager.getDefault();
					// Text layout: keyword, space, device id, then POS id and client reference
					// joined by "||"; e.g. keyword PAY, device d1, POS 7, reference r1 gives "PAY
					// d1||7||r1".
					String messageSentIndication = keyword + " " + deviceId + "||" + CheckoutSession.getInstance().getPaymentOptions().getPosId() + "||"  + clientRef;
					smsManager.sendTextMessage(smsNumber, null, messageSentIndication, null, null);
				} catch (SecurityException e) {
					// A SecurityException is reported as a lacking SEND_SMS permission; any other
					// failure keeps its own message after a localized prefix.
					throw new ZooZException(ResourceUtils.getString(R.string.missing_permission) + "SEND_SMS" + ResourceUtils.getString(R.string.missing_premission_instructions));
				} catch (Exception e) {
					throw new ZooZException(ResourceUtils.getString(R.string.error_sms) + e.getMessage());
				}
			}
		
			if (reuse) {
				PaymentStatusRequest statusRequest = new PaymentStatusRequest(context, clientRef);			
				resp = statusRequest.sendPaymentStatus();
			} else {
				CarrierBillingStatusRequest carrierBillingRequest = new CarrierBillingStatusRequest(context, clientRef);
				resp = carrierBillingRequest.executeCarrierBillingStatus();
			}
			break;
		
		case PayPal:
			// This type always pays by saved id and token, whatever the reuse flag.
			DoPayRequest paypalRequest = new DoPayRequest(context, token, amount, currency, 
					fundSource.getFundSourceId(), clientRef, PaymentMethod.PayPal);
					
			resp = paypalRequest.executeDoPay(); 
			break;
		
		case CreditCard:
			// A CreditCardPaymentMethod is passed whole to an add-option request chosen by reuse;
			// any other card source pays by saved id.
			if (fundSource instanceof CreditCardPaymentMethod) {
				if (reuse) {
					AddPaymentOptionAndPayRequest paymentOpt = new AddPaymentOptionAndPayRequest(context, fundSource,
							amount, currency, clientRef);
					resp = paymentOpt.executeAddPaymentOptionAndPay();
				} else {
					AddUserAndPaymentOptionAndPayRequest addPayOptAndPay = new AddUserAndPaymentOptionAndPayRequest(context,
							fundSource, amount, currency, clientRef);
					resp = addPayOptAndPay.executeAddPaymentOptionAndPay();
				}
			} else {
				DoPayRequest doPayRequest = new DoPayRequest(context, token, amount, currency, fundSource.getFundSourceId(),
						clientRef, PaymentMethod.CreditCard);
				resp = doPayRequest.executeDoPay();
			}
			
			break;
		
			case ELV:
				if (reuse) {
					// Same shape as the first case: reuse with id 0 adds the option and pays,
					// reuse with a saved id pays by id, and no reuse uses the add-user request.
					if (fundSource.getFundSourceId() == 0) {
						AddPaymentOptionAndPayRequest payRequest = new AddPaymentOptionAndPayRequest(context, fundSource, amount, 
								currency, clientRef);
						resp = payRequest.executeAddPaymentOptionAndPay();
					} else {
						DoPayRequest payRequest = new DoPayRequest(
								context, token, amount, currency, fundSource.getFundSourceId(), clientRef, PaymentMethod.ELV);
						resp = payRequest.executeDoPay();
					}
				} else {
					AddUserAndPaymentOptionAndPayRequest payRequest = new AddUserAndPaymentOptionAndPayRequest(context, fundSource,
							amount, currency, clientRef);
					resp = payRequest.executeAddPaymentOptionAndPay();
				}
				break;
			default:
				Log.e("GeneralAsyncTask", "Fund Source not supported.");
				throw new ZooZException(ResourceUtils.getString(R.string.fs_not_supported_error));
		}
		return resp;
	}

	@Override
	protected Object runInBackground(Object[] values) throws ZooZException {
		return doPayment();
	}

	@Override
	protected void onError() {
		String message = taskError.getMessage();
		String kapiException = "com.klarna.api.KlarnaException";
		
		// Strip the fixed-length exception prefix from the message.
		if (message != null && message.startsWith(kapiException) && message.length() > 51) {
			message = message.substring(51);
		}
		Log.d("GeneralAsyncTask", String.valueOf(message));
		
		String msgSuffix = CheckoutSession.getInstance().getString("ERROR_MESSAGE_SUFFIX");
		
		// A non-empty session suffix is appended after a space.
		if (!StringUtils.isEmpty(msgSuffix)) {
			message += " " + msgSuffix;  
		} 
		
		CheckoutNavigator.getInstance().showPaymentError(message, fundSource, context);	
	}

	@Override
	protected void onResult(Object response) {
		PaymentSource paySoure = (PaymentSource) response;
		// The result is stored before any navigation, so it is recorded even when the early return
		// below skips the screens.
		CheckoutSession.getInstance().finishWithResult(paySoure);

		// Both a callback action and the finish-callback flag must be set to stop here; either
		// alone still advances.
		if (CheckoutSession.getInstance().getString("CALLBACK_ACTION") != null &&
			CheckoutSession.getInstance().getBoolean("IS_FINISH_CALLBACK")) {
			return;
		}

		// Screen 4 when no PIN is required, 5 when one is.
		if (!CheckoutSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
			callback.showNextScreen(4);
		} else {
			callback.showNextScreen(5);
		}
	}
}
