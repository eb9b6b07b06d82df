package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.ui.AccountDialog;
import com.elnerio.android.lib.ui.DwollaCheckoutPage;
import com.elnerio.android.lib.ui.PhoneEmailForm;
import com.elnerio.android.lib.ui.SelectPaymentTypeDialog;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.elnerio.android.lib.ui.UserInfoDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Dwolla and Qiwi e-wallets, from the payment-type list to the status of the payment. */
@RunWith(RobolectricTestRunner.class)
public class EWalletPaymentTest extends CheckoutDriver {

	@Before
	public void acceptFundTypes() {
		gateway.acceptedFundTypes = "VISA,Dwolla,Qiwi";
	}

	/** The checkout with an invoice of one item, which Dwolla requires. */
	private static CheckoutActivity startWithInvoice() {
		ZooZInvoice invoice = new ZooZInvoice();
		invoice.addItem("100 minutes", 10.0, 1, "min-100", "VoIP credit");
		return start(checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_INVOICE", invoice));
	}

	private static void type(String hint, String text) {
		((TextView) find(screen(), hint)).setText(text);
	}

	private static void fillDwollaForm() {
		type("First name", "Ann");
		type("Last name", "Smith");
		type("State", "Iowa");
		type("City", "Des Moines");
		type("ZIP code", "50309");
		type("E-mail", "ann@example.com");
		click(screen(), "Next");
	}

	private static void fillQiwiForm(String phone, String email) {
		type("Mobile phone number", phone);
		type("E-mail", email);
		click(screen(), "Next");
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void dwollaPaymentApprovedOnDwollasPageEndsPaid() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = startWithInvoice();
		click(screen(), "Dwolla");
		assertTrue(screen() instanceof UserInfoDialog);
		fillDwollaForm();
		assertTrue(find(screen(), "Dwolla") != null);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof DwollaCheckoutPage);
		WebView page = webView(screen().getWindow().getDecorView());
		String checkoutId = ((DwollaCheckoutPage) screen()).getRequest().getCheckoutId();
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/" + checkoutId));
		// Dwolla sends the user back to the return address
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay//pay.example/dwolla?checkoutId=" + checkoutId));
		ShadowLooper.idleMainLooper();

		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("[initialize, addEWalletAndOpenPayment, secured:getPaymentStatusForEWallet]", gateway.received.toString());
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Succeed", result.getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals("Dwolla", result.getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
		JSONObject payment = gateway.devices.values().iterator().next().transactions.values().iterator().next();
		assertEquals(payment.getString("paymentToken"), result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
	}

	@Test
	public void dwollaPaymentNotPaidGoesBackToTheListAndOpensAgainSecured() {
		startWithInvoice();
		click(screen(), "Dwolla");
		fillDwollaForm();
		click(screen(), "Pay now");
		click(screen(), "Close");

		assertTrue(screen() instanceof SelectPaymentTypeDialog);
		click(screen(), "Dwolla");
		assertEquals("Ann", ((TextView) find(screen(), "First name")).getText().toString());
		click(screen(), "Next");
		click(screen(), "Pay now");
		screen().onBackPressed();
		ShadowLooper.idleMainLooper();

		assertTrue(screen() instanceof SelectPaymentTypeDialog);
		assertEquals("[initialize, addEWalletAndOpenPayment, secured:getPaymentStatusForEWallet, "
				+ "secured:addEWalletAndOpenPayment, secured:getPaymentStatusForEWallet]", gateway.received.toString());
	}

	@Test
	public void qiwiPaymentShowsTheWalletPageAndEndsPaid() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start();
		click(screen(), "Qiwi Wallet");
		assertTrue(screen() instanceof PhoneEmailForm);
		fillQiwiForm("9031234567", "ann@example.com");
		assertTrue(find(screen(), "9031234567") != null);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof AccountDialog);
		String walletPage = shadowOf(webView(screen().getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(walletPage, walletPage.startsWith("https://wallet.qiwi.example/order/"));
		click(screen(), "Close");

		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("[initialize, addEWalletAndOpenPayment, secured:getPaymentStatusForEWallet]", gateway.received.toString());
		click(screen(), "Finish");
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Succeed", result.getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals("Qiwi", result.getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
		JSONObject payment = gateway.devices.values().iterator().next().transactions.values().iterator().next();
		assertEquals(payment.getString("paymentToken"), result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
	}

	@Test
	public void qiwiFormShowsTheCallersPhoneAndEmailRatherThanTheDevicesOwn() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("device@gmail.com", "com.google"));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("5550100");
		start(checkoutIntent("app-key-1").putExtra(EXTRA + "EMAIL_ADDRESS_ATTRIBUTE", "ann@example.com")
				.putExtra(EXTRA + "PHONE_NUMBER_ATTRIBUTE", "9031234567"));
		click(screen(), "Qiwi Wallet");

		assertEquals("ann@example.com", ((TextView) find(screen(), "E-mail")).getText().toString());
		assertEquals("9031234567", ((TextView) find(screen(), "Mobile phone number")).getText().toString());
	}

	@Test
	public void walletFormsRefuseWhatTheyCannotPayWith() {
		start();
		click(screen(), "Dwolla");
		assertTrue(latestDialogShows("Dwolla requires an invoice with at least one item."));
		assertTrue(screen() instanceof SelectPaymentTypeDialog);
		ShadowDialog.getLatestDialog().dismiss();

		click(screen(), "Qiwi Wallet");
		fillQiwiForm("12345", "ann@example.com");
		assertTrue(latestDialogShows("Please enter a valid phone number"));
		ShadowDialog.getLatestDialog().dismiss();
		fillQiwiForm("9031234567", "ann@example");
		assertTrue(latestDialogShows("Please enter a valid e-mail address"));
		assertTrue(screen() instanceof PhoneEmailForm);
		assertEquals("[initialize]", gateway.received.toString());
	}
}
