package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnerio.android.lib.ui.PaymentSummaryView;
import com.elnerio.android.lib.ui.SelectPaymentTypeDialog;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.jalverex.stubs.PaymentGatewayStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** PayPal and authorize-only mode. */
@RunWith(RobolectricTestRunner.class)
public class PayPalAndAuthorizeOnlyTest extends CheckoutDriver {

	private static CheckoutActivity startAuthorizeOnly() {
		return start(checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_IS_AUTHORIZE", true));
	}

	@Test
	public void payPalFromTheListToAPaidResult() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start();
		click(screen(), "PayPal");

		assertTrue(screen() instanceof PaymentSummaryView);
		assertTrue(find(screen(), "PayPal") != null);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("[initialize, addUserAndPayPal, secured:doPay]", gateway.received.toString());
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		JSONObject payment = gateway.devices.values().iterator().next().transactions.values().iterator().next();
		assertEquals(payment.getString("paymentToken"), result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
		assertEquals("Succeed", result.getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals("PayPal", result.getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
	}

	@Test
	public void payPalInitErrorShowsItAndReenablesTheList() {
		start();
		SelectPaymentTypeDialog list = (SelectPaymentTypeDialog) screen();
		gateway.stop();
		click(list, "PayPal");

		assertTrue(latestDialogShows("PayPal could not be started. Please try again."));
		assertTrue(screen() == list && list.isShowing());
		assertTrue(list.getListView().isEnabled());
	}

	@Test
	public void declinedPayPalOffersTheListAgainAndTheKnownDeviceAddsPayPalSecured() {
		start();
		click(screen(), "PayPal");
		click(screen(), "Pay now");
		assertTrue(latestDialogShows("Payment declined"));
		click(ShadowDialog.getLatestDialog(), "Yes");
		click(screen(), "PayPal");

		assertTrue(screen() instanceof PaymentSummaryView);
		assertEquals("[initialize, addUserAndPayPal, secured:doPay, secured:addPayPal]", gateway.received.toString());
	}

	@Test
	public void authorizeOnlyAddsACardWithoutPaying() throws Exception {
		gateway.acceptedFundTypes = "VISA,PayPal,ELV,Qiwi";
		CheckoutActivity activity = startAuthorizeOnly();
		List<String> offered = texts(screen().getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(offered.toString(), offered.contains("Credit card") && offered.contains("PayPal") && offered.contains("ELV"));
		assertFalse(offered.toString(), offered.contains("Qiwi Wallet") || offered.contains("10.00 TL"));

		click(screen(), "Credit card");
		enterCard("4111111111111111", "04/40", "123", "Ann Smith");
		assertTrue(find(screen(), "Payment method added") != null);
		click(screen(), "Authorize");

		assertTrue(find(screen(), "Your payment method was added.") != null);
		click(screen(), "Finish");
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1111", result.getStringExtra(EXTRA + "ZOOZ_LAST_FOUR_DIGITS"));
		assertEquals("VISA", result.getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
		assertNull(result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
		PaymentGatewayStandIn.Device device = gateway.devices.values().iterator().next();
		assertTrue(device.transactions.isEmpty());
		assertEquals("1111", device.fundSources.get(0).getString("lastFourDigits"));
		assertTrue(gateway.received.toString(), gateway.received.contains("addUserAndPaymentOption"));

		activity = startAuthorizeOnly(); // a bank account, from the known device
		click(screen(), "Other payment methods");
		click(screen(), "ELV");
		((TextView) find(screen(), "Account holder")).setText("Ann Schmidt");
		((TextView) find(screen(), "Account number")).setText("0123456789");
		((TextView) find(screen(), "Bank code")).setText("37040044");
		click(screen(), "Next");
		click(screen(), "Authorize");

		assertTrue(find(screen(), "Your payment method was added.") != null);
		assertEquals("secured:addPaymentOption", gateway.received.get(gateway.received.size() - 1));
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ELV", shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
		assertEquals("6789", device.fundSources.get(1).getString("bankAccountNumber"));
	}

	@Test
	public void authorizeOnlyApprovesPayPal() {
		CheckoutActivity activity = startAuthorizeOnly();
		click(screen(), "PayPal");
		click(screen(), "Authorize");

		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("[initialize, addUserAndPayPal, secured:approvePayPal]", gateway.received.toString());
		assertEquals("PayPal", shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
	}
}
