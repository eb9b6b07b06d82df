/*
 * Sends the unencrypted initialize call. Its reply may carry the symmetric key that later secure
 * requests read back. Besides the operator and currency fields, the request carries the device
 * signature. The reply updates CheckoutSession in the same way as InitRequest, except that user
 * details are not read, and any returned symmetricKey is saved through
 * DeviceSignature.writeProperty. IS_FIRST_TIME is rewritten several times during parsing, and the
 * last write that applies wins. The result is true only when fundSources was present.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.model.ApprovalStatus;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.ParamMap;
import com.elnerio.android.lib.model.PaymentOptions;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitializeRequest extends ApiRequest {

	public InitializeRequest(Context context) {
		
		super(context);
		// These pairs are added directly instead of through addParam, so they are sent even when
		// the session value is null or empty.
		params.add(new BasicNameValuePair("operatorCountry", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
		params.add(new BasicNameValuePair("operatorName", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
		params.add(new BasicNameValuePair("operatorPriceLevel", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
		params.add(new BasicNameValuePair("currencyCode", CheckoutSession.getInstance().getString("CURRENCY_CODE")));

		// Unlike InitRequest, this request carries the device signature entries.
		addDeviceSignature();
		
	}

	private Boolean sendInitialize() throws ZooZException {

		// The flag is set to true first, so it stays true if the post or unwrapping throws before
		// any later write.
		CheckoutSession.getInstance().putValue("IS_FIRST_TIME", true);
		
		// This uses plain postRequest, without the encrypted app key and udid that the secure
		// calls pass.
		JSONObject data = ApiClient.getInstance().postRequest(params);
		
		boolean hasFundSources = false;
		
		try {
			
			JSONObject root = ResponseUnwrapper.unwrap(data);

			if (!root.isNull("isPinCodeRequired")) {
				boolean isPin = root.getBoolean("isPinCodeRequired");
				CheckoutSession.getInstance().putValue("IS_PIN_REQUIRED", isPin);
			}
			
			if (!root.isNull("pointOfSales")) {
				PaymentOptions paymentOptions = new PaymentOptions(context);
				paymentOptions.parseOptions((JSONObject) root.get("pointOfSales"));
				CheckoutSession.getInstance().setPaymentOptions(paymentOptions);
			}
			
			if (!root.isNull("account")) {
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.loadFromJson((JSONObject) root.get("account"));
				CheckoutSession.getInstance().setAccountInfo(accountInfo);
			}

			if (!root.isNull("systemVariables")) {
				JSONObject sysVariables = root.getJSONObject("systemVariables");
				ParamMap options = new ParamMap();
				options.loadFromJson(sysVariables);
				CheckoutSession.getInstance().setSystemVariables(options);
			}

			// A missing or null isExistingDevice counts as false, which makes IS_FIRST_TIME true
			// on the next line.
			boolean isExistingDevice = (!root.isNull("isExistingDevice")) ? root.getBoolean("isExistingDevice") : false;

			// first run unless the server already knows this device
			
			CheckoutSession.getInstance().putValue("IS_FIRST_TIME", !isExistingDevice);

			// Fund sources are filtered in the same way as in InitRequest.
			if (!root.isNull("fundSources")) {
				JSONArray fundSources = (JSONArray) root.get("fundSources");
				List fSources = new ArrayList(fundSources.length());
				ZooZSubscription s = CheckoutSession.getInstance().getSubscription();
				
				for (int i = 0; i < fundSources.length(); i++) {
					
					FundSource fSource = null;

					JSONObject json = fundSources.getJSONObject(i);
					
					try  {
						// An unknown fundSourceType throws IllegalArgumentException and moves to
						// the ELV subtype check. Known constants missing from the switch are
						// skipped.
						PaymentMethod source = PaymentMethod.valueOf(json.getString("fundSourceType"));
						
						switch (source) {
						
						case CreditCard:
							fSource = new CreditCardFundSource();
							break;
							
						case PayPal:
							fSource = new PayPalPaymentMethod();
							break;
						case Klarna:
							fSource = new KlarnaFundSource();
							break;
						case Qiwi:
							fSource = new QiwiPaymentMethod();
							break;
						case Dwolla:
							fSource = new DwollaFundSource();
							break;
							default:
							continue;
							
						}
						
					}
					catch (IllegalArgumentException ex)
					{
						// A missing subtype throws JSONException, which becomes a ZooZException
						// for the whole call.
						String subType = json.getString("subtype");
						
						if (PaymentMethod.ELV.name().equals(subType)) {
							fSource =  new BankAccountFundSource();
						} else {
							continue;
						}
						
					}
					
					fSource.setStatus(ApprovalStatus.APPROVED);
					
					fSource.loadFromJson(fundSources.getJSONObject(i));
					
					// With a subscription in the session, an entry without this flag is dropped.
					boolean support = (!json.isNull("isSubscriptionSupported")) ? json.getBoolean("isSubscriptionSupported") : false;
										
					if ((s == null) || (support))
						fSources.add(fSource);
					
				}

				// Kiosk mode leaves the session's fund sources unchanged, but the return value is
				// still true.
				if (!CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
					
					CheckoutSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);
					CheckoutSession.getInstance().setFundSources(fSources);
					
				}

				// Any returned fund source list forces the flag to false, overriding the
				// isExistingDevice value, and this happens even in kiosk mode.
				CheckoutSession.getInstance().putValue("IS_FIRST_TIME", false);
				
				hasFundSources = true;
				
			}

			// The key is saved under the same file and property name that the secure requests
			// read, and receiving it also clears IS_FIRST_TIME. Trace: with isExistingDevice
			// false, no fundSources and a symmetricKey present, the flag goes true, then true,
			// then false.
			if (!root.isNull("symmetricKey")) {
			
				String aesKey = root.getString("symmetricKey");
				
				DeviceSignature.writeProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY", aesKey);
			
				CheckoutSession.getInstance().putValue("IS_FIRST_TIME", false);
			
			}
			
		} catch (JSONException e) {
			
			throw new ZooZException(e.getMessage());
		
		}

		// The result depends only on whether fundSources was present, not on kiosk mode or on
		// whether a key arrived.
		return hasFundSources;
		
	}

	@Override
	protected final String getCommand() {
		
		return "initialize";
		
	}

	@Override
	public final Object send() throws ZooZException {
		
		return sendInitialize();
	
	}

}
