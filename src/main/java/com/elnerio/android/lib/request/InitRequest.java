/*
 * Sends the encrypted init call, keyed by the symmetric key that InitializeRequest stores, and
 * loads the reply into the CheckoutSession singleton. The constructor adds operator and currency
 * fields. sendInit reads the stored key, encrypts the app key with it, posts a secure request and
 * unwraps the response. Each optional section of the reply updates the matching session value only
 * when it is present and not null: the PIN flag, point-of-sale options, account, user details,
 * system variables and fund sources. The Boolean result is true only when a fundSources array came
 * back.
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
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequest extends ApiRequest {

	public InitRequest(Context context) {
		
		super(context);
		
		// These pairs are added directly instead of through addParam, so they are sent even when
		// the session value is null or empty.
		params.add(new BasicNameValuePair("operatorCountry", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
		params.add(new BasicNameValuePair("operatorName", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
		params.add(new BasicNameValuePair("operatorPriceLevel", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
		params.add(new BasicNameValuePair("currencyCode", CheckoutSession.getInstance().getString("CURRENCY_CODE")));
		
	}

	private Boolean sendInit() throws ZooZException {
	
		// The app key is sent encrypted with the key that InitializeRequest wrote to this file and
		// property.
		String aesKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");

		String appKey = CheckoutSession.getInstance().getString("APP_KEY");

		String encryptedKey = Crypto.encrypt(appKey, aesKey);
		
		// The flag is cleared before the request is sent, so it stays false even if the post or
		// the parsing fails.
		CheckoutSession.getInstance().putValue("IS_FIRST_TIME", false);

		JSONObject data = ApiClient.getInstance().postSecureRequest(params, encryptedKey, this.udid);

		try {
			
			JSONObject root = ResponseUnwrapper.unwrap(data);

			// isNull is true both for a missing key and for a JSON null, which makes each section
			// below optional.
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

			if (!root.isNull("userDetails")) {
				
				JSONObject userDetailsJson = root.getJSONObject("userDetails");
				
				// If the session already holds user details, that object is updated in place. A
				// new one is created only when none exists.
				UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
				
				if (userDetails == null)
					userDetails = new UserDetails(context);
				
				userDetails.loadFromJson(userDetailsJson);

				CheckoutSession.getInstance().setUserDetails(userDetails);
				
			}

			if (!root.isNull("systemVariables")) {
				
				JSONObject sysVariables = root.getJSONObject("systemVariables");
				
				ParamMap options = new ParamMap();

				options.loadFromJson(sysVariables);

				CheckoutSession.getInstance().setSystemVariables(options);
				
			}

			if (!root.isNull("fundSources")) {
				
				CheckoutSession.getInstance().putValue("IS_FIRST_TIME", false);
				
				JSONArray fundSources = (JSONArray) root.get("fundSources");

				// The list starts with the reply's size as its capacity. Entries of unknown type,
				// or entries unsupported for a subscription, are left out, so the final list can
				// be shorter.
				List fSources = new ArrayList(fundSources.length());

				// When the session holds a subscription, only entries flagged
				// isSubscriptionSupported are kept.
				ZooZSubscription s = CheckoutSession.getInstance().getSubscription();
				
				for (int i = 0; i < fundSources.length(); i++) {
					
					FundSource fSource = null;

					JSONObject json = fundSources.getJSONObject(i);
					
					try  {
						
						// valueOf throws IllegalArgumentException when fundSourceType is not a
						// PaymentMethod constant name, and that case moves to the subtype check
						// below. Known constants missing from the switch are skipped by continue.
						// A missing fundSourceType throws JSONException, which fails the whole
						// call.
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
					catch (IllegalArgumentException ex) {

						// An entry of unknown type is kept only if its subtype equals ELV, and it
						// then becomes a bank account source. A missing subtype throws
						// JSONException, which fails the whole call.
						String subType = json.getString("subtype");
						
						if (PaymentMethod.ELV.name().equals(subType)) {
							
							fSource =  new BankAccountFundSource();

						} else {
							
							continue;
							
						}
						
					}
					
					// fSource cannot be null here, because every path that leaves it null has
					// already continued.
					fSource.setStatus(ApprovalStatus.APPROVED);
					
					fSource.loadFromJson(fundSources.getJSONObject(i));
					
					// A missing or null isSubscriptionSupported counts as false. For example, an
					// entry without the flag is dropped when a subscription is set and kept when
					// none is set.
					boolean support = (!json.isNull("isSubscriptionSupported")) ? json.getBoolean("isSubscriptionSupported") : false;
										
					if ((s == null) || (support)) fSources.add(fSource);
					
				}

				// In kiosk mode the parsed list is discarded and the session's fund sources stay
				// as they were, yet the method still returns true.
				if (!CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
					
					CheckoutSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);

					CheckoutSession.getInstance().setFundSources(fSources);
					
				}
				
				return true;
				
			}

		} catch (JSONException e) {
			
			// JSON errors are rethrown as ZooZException with the same message, the checked type
			// that send declares.
			throw new ZooZException(e.getMessage());
			
		}

		// This is reached when the reply has no fundSources, even if other sections were stored.
		return false;
		
	}

	@Override
	protected final String getCommand() {
		
		return "init";
		
	}

	@Override
	public final Object send() throws ZooZException {
		
		return sendInit();
		
	}

}
