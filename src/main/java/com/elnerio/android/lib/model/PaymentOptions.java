package com.elnerio.android.lib.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ImageCache;
import com.elnerio.android.lib.util.ResponseUnwrapper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the payment options of a specific POS.
 *
 */
public final class PaymentOptions {
	/**
	 * The POS id
	 */
	private int posId;
	/**
	 * The POS name
	 */
	private String appName;
	/**
	 * The program id
	 */
	private int programId;
	/**
	 * The POS fund target
	 */
	private String posFundTarget;
	/**
	 * The POS's logo
	 */
	private Bitmap posLogo;
	/**
	 * The POS's logo time stamp.
	 */
	private long logoTimestamp;

	/**
	 * Kept for ImageCache.loadImage at the end of parseOptions.
	 */
	private Context context;
	/**
	 * List holding the card types available for this POS.
	 */
	private List cardTypes;
	/**
	 * The list of all supported payment method by this merchant
	 */
	private List paymentMethods;
	/**
	 * The list of payment options that this POS accepts.
	 */
	private ArrayList options;

	/**
	 * The Klarna eid.
	 */
	private String klarnaEid;

	/**
	 * The Klarna country.
	 */
	private String klarnaCountry;


	public PaymentOptions(final Context ctx) {
		context = ctx;
		options = new ArrayList();
		cardTypes = new ArrayList();
		paymentMethods = new ArrayList();
	}

	public int getPosId() {
		return posId;
	}

	/**
	 * Returns null when the name matches no CardType constant, so cardTypes can hold null entries.
	 */
	private static CardType parseCardType(final String type) {
		CardType cardType = null;
		try {
			cardType = CardType.valueOf(type);
		}
		catch (Exception e) {
			//no such constant, no cards of this type are supported
		}

		return cardType;
	}

	/**
	 * This method fills this object from a JSON object returned from the server.
	 * @param jsonObject The JSON object returned from the server.
	 * @throws ZooZException
	 */
	public void parseOptions(final JSONObject jsonObject) throws ZooZException {
		PaymentMethod paymentType;
		PaymentOption option = null;
		JSONObject data;
		// Read up front; the SMS option is added only when this name is non-empty.
		String mobileOperatorName = CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME");
		try {
			data = ResponseUnwrapper.unwrap(jsonObject);
			if (!data.isNull("programId")) {
				programId = data.getInt("programId");
			}
			if (!data.isNull("posId")) {
				posId = data.getInt("posId");
			}
			if (!data.isNull("appName")) {
				appName = data.getString("appName");
			}
			// Klarna fields are read from the outer jsonObject, not from the unwrapped data.
			if (!jsonObject.isNull("klarnaEid")) {
				klarnaEid = jsonObject.getString("klarnaEid");
			}
			if(!jsonObject.isNull("klarnaCountry")){
				klarnaCountry = jsonObject.getString("klarnaCountry");
			}

			if (!data.isNull("posFundTarget")) {
				posFundTarget = data.getString("posFundTarget");
			}

			// Nothing is cleared first: calling parseOptions twice appends duplicate entries to
			// options, paymentMethods and cardTypes.
			if (!data.isNull("acceptablePOSFundTypes")) {
				String acceptablePaymentTypes = data.getString("acceptablePOSFundTypes");
				StringTokenizer tok;
				String nextElement;

				// Added before the token loop, so it precedes every option except Klarna. For
				// "PayPal,Klarna" without a subscription the order is Klarna, credit card, PayPal.
				if (posFundTarget != null) {
					paymentMethods.add(PaymentMethod.CreditCard);
					options.add(new PaymentOption(R.drawable.zooz_creditcard_logo, ResourceUtils.getString(R.string.add_credit_card), 2));
				}

				// Tokens are compared case-sensitively and not trimmed, so " PayPal" falls through
				// to the card branch.
				tok = new StringTokenizer(acceptablePaymentTypes, ",");
				// get subscription state flag. if its subscription, not all payment types added
				ZooZSubscription subToken =  CheckoutSession.getInstance().getSubscription();
				while (tok.hasMoreTokens()) {
					nextElement = tok.nextToken();
					// Reset for each token so card tokens and a skipped Klarna add nothing to
					// options.
					option = null;
					if (nextElement.equals("PayPal")) {
						paymentType = PaymentMethod.PayPal;
						paymentMethods.add(PaymentMethod.PayPal);
						option = new PaymentOption(R.drawable.zooz_paypal, nextElement, 0);
						//the POS accepts paypal
						CheckoutSession.getInstance().putValue("IS_PAYPAL_ACCEPTED", Boolean.TRUE);
					} else if (nextElement.equals("Qiwi")) {
						paymentType = PaymentMethod.Qiwi;
						if (Locale.getDefault().getLanguage().equals("ru")) {
							option = new PaymentOption(R.drawable.zooz_qiwi_logo_ru,
									ResourceUtils.getString(R.string.qiwi_wallet), 17);
						} else {
							option = new PaymentOption(R.drawable.zooz_qiwi_logo_en,
									ResourceUtils.getString(R.string.qiwi_wallet), 17);
						}
						paymentMethods.add(PaymentMethod.Qiwi);
					} else if (nextElement.equals("Klarna")) {
						paymentType = PaymentMethod.Klarna;
						paymentMethods.add(PaymentMethod.Klarna);
						// With a subscription Klarna stays in paymentMethods but gets no option.
						if (subToken == null) {
							option = new PaymentOption(R.drawable.zooz_klarna_logo, ResourceUtils.getString(R.string.klarna_product_name),
									10);
							// priority
							options.add(0, option);
							// Cleared so the generic add below does not add Klarna a second time.
							option = null;
						}
					} else if (nextElement.equals("Dwolla")) {
						paymentType = PaymentMethod.Dwolla;
						paymentMethods.add(PaymentMethod.Dwolla);
						option = new PaymentOption(R.drawable.zooz_dwolla_logo, "Dwolla", 12);
					} else if (nextElement.equals("ELV")) {
						paymentType = PaymentMethod.ELV;
						paymentMethods.add(PaymentMethod.ELV);
						option = new PaymentOption(R.drawable.zooz_logo_elv, "ELV", 16);
					} else { // credit card types!
						// paymentType is set here, but option stays null, so card types only reach
						// cardTypes.
						paymentType = PaymentMethod.CreditCard;
						CardType next = parseCardType(nextElement);
						cardTypes.add(next);
					}
					// With a subscription only card-based methods get an option; paymentMethods
					// still records every method.
					if (option != null) {
						if (subToken != null) {
							if (paymentType.getCardBased()) {
								options.add(option);
							}
						} else {
							options.add(option);
						}
					}
				}

			}
			// SMS operator is added as a payment option only if a mobile operator is known
			if (!data.isNull("carrierBilling") && !StringUtils.isEmpty(mobileOperatorName)) {
				CarrierBillingFundSource smsFundSource = new CarrierBillingFundSource();
				smsFundSource.loadFromJson((JSONObject) data.get("carrierBilling"));
				smsFundSource.setStatus(ApprovalStatus.APPROVED);
				CheckoutSession.getInstance().setCarrierBilling(smsFundSource);

				// The amount is parsed with the default locale: "1,50" gives 1.5 under a German
				// locale but 150 under a US one. A parse failure stores 0.
				if (CheckoutSession.getInstance().getBoolean("SET_PRICE_BY_CARRIER_BILLING")) {
					String amount = StringUtils.asString(smsFundSource.getAmount());
					double dAmount = 0;
					try {
						dAmount = NumberFormat.getInstance(Locale.getDefault()).parse(amount).doubleValue();
					} catch (ParseException e) {
					}
					CheckoutSession.getInstance().putValue("PAY_AMOUNT", Double.valueOf(dAmount));
					CheckoutSession.getInstance().putValue("CURRENCY_CODE", smsFundSource.getCurrency());
				}

				option = new PaymentOption(R.drawable.zooz_sms, mobileOperatorName, CheckoutSession.getInstance().getBoolean("IS_PIN_REQUIRED")
						? 7 : 1);
				options.add(option);
			}
			if (!data.isNull("logoTimestamp")) {
				logoTimestamp = data.getLong("logoTimestamp");
			}
			// Uses posId, so posId must be parsed first. When logoTimestamp is absent, the earlier
			// value (0 on first parse) is passed.
			posLogo = ImageCache.loadImage(context, "posSmallLogo", logoTimestamp, "?cmd=getPosSmallLogo&context=POS&" + "posId=" + posId);
		} catch (JSONException e) {
			// Lists may already be partly filled when this is thrown.
			throw new ZooZException(e.getMessage());
		}
	}

	public String getAppName() {
		return appName;
	}

	public List getCardTypes() {
		return cardTypes;
	}

	public String getPosFundTarget() {
		return posFundTarget;
	}

	public Bitmap getPosLogo() {
		return posLogo;
	}

	/**
	 * This method returns the list of payment options.
	 * @return
	 */
	public ArrayList getOptions() {
		// Returns the live list; caller changes alter this object's state.
		return options;
	}

	public String getKlarnaEid() {
		return klarnaEid;
	}

	public String getKlarnaCountry() {
		return klarnaCountry;
	}

	public List getPaymentMethods() {
		return paymentMethods;
	}
}
