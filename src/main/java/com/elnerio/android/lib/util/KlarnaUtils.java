/*
 * Helpers around the current CheckoutSession for the Klarna payment option. They pick a language
 * code from the billing country, load the Klarna logo and invoice badge from the Klarna CDN into
 * ImageViews, and check that the session invoice has items. Each method reads the session
 * singleton, so the session must already hold user details or payment options before those calls.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.ZooZInvoice;

public final class KlarnaUtils {
	
	public static String getLanguageCode() {
		String countryCode = (String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("billing.country.code");
		String country = (String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("billing.country");
		
		// Either the country name or the two-letter code may be present. The early return covers
		// the case where both are empty.
		if (StringUtils.isEmpty(country) && StringUtils.isEmpty(countryCode) ) {
			return "EN"; // Default first english
		}
			
		// Each branch matches the English country name or the code, ignoring case, and returns a
		// language code. That code differs from the country code for Denmark (DA), Norway (NB) and
		// Sweden (SV), while Austria yields AT.
		if ("Austria".equalsIgnoreCase(country) || "AT".equalsIgnoreCase(countryCode)) {
			return "AT";
		} else if ("Denmark".equalsIgnoreCase(country) || "DK".equalsIgnoreCase(countryCode)) {
			return "DA";
		} else if ("Germany".equalsIgnoreCase(country) || "DE".equalsIgnoreCase(countryCode)) {
			return "DE";
		} else if ("Finland".equalsIgnoreCase(country) || "FI".equalsIgnoreCase(countryCode)) {
			return "FI";
		} else if ("Norway".equalsIgnoreCase(country) || "NO".equalsIgnoreCase(countryCode)) {
			return "NB";
		} else if ("Netherlands".equalsIgnoreCase(country) || "NL".equalsIgnoreCase(countryCode)) {
			return "NL";
		} else if ("Sweden".equalsIgnoreCase(country) || "SE".equalsIgnoreCase(countryCode)) {
			return "SV";
		}

		return "EN"; // Default to English
	}

	public static void showKlarnaLogo(Context ctx, final ImageView image) {
		String locale = CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry();
		String lang = CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry();
		String eid = CheckoutSession.getInstance().getPaymentOptions().getKlarnaEid();
		// The drawable passed to ImageLoadTask is the fallback image. The URL puts the Klarna
		// country in both the path and the file-name prefix and adds the eid as a query parameter.
		ImageLoadTask imageTask = new ImageLoadTask(ctx, image, R.drawable.zooz_klarna_logo);
		imageTask.execute("https://cdn.klarna.com/public/images/" + locale + "/logos/v1/basic/" + lang + "_basic_logo_std_blue-black.png?width=60&eid=" + eid); 
	}
	
	public static void showKlarnaInvoiceBadge(Context ctx, final ImageView image) {
		String locale = CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry();
		String lang = CheckoutSession.getInstance().getPaymentOptions().getKlarnaCountry();
		String eid = CheckoutSession.getInstance().getPaymentOptions().getKlarnaEid();
		// Same URL scheme as the logo, but with the invoice badge path, width 197 and the invoice
		// fallback drawable.
		ImageLoadTask imageTask = new ImageLoadTask(ctx, image, R.drawable.zooz_klarna_invoice);
		imageTask.execute("https://cdn.klarna.com/public/images/" + locale + "/badges/v1/invoice/" + lang + "_invoice_badge_banner_blue.png?width=197&eid=" + eid); 
	}
	
	public static void requireInvoiceItems(String methodName) throws Exception {
		ZooZInvoice invoice = CheckoutSession.getInstance().getInvoice();
		final String errorMsg = methodName + " requires an invoice with at least one item.";
		// A null invoice, a null items string or an empty items string all fail. For methodName
		// "pay" the message reads "pay requires an invoice with at least one item."
		if (invoice == null || invoice.getInvoiceItemsString() == null || "".equals(invoice.getInvoiceItemsString())) {
			throw new Exception(errorMsg);
		}
	}
	
}
