package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.ui.ThankYouDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Pay with a new credit card and finish the checkout. */
@RunWith(RobolectricTestRunner.class)
public class PayWithNewCardTest extends CheckoutDriver {

	@Test
	public void invalidCardsStayOnTheFormWithTheirError() {
		start();
		click(screen(), "Credit card");
		String[][] cases = { { "4111 1111 1111 1112", "12/40", "123", "The card number is not valid" },
				{ "41111111111114", "12/40", "123", "The card number is not valid" },
				{ "378282246310005", "12/40", "1234", "This card type is not accepted" },
				{ "4111111111111111", "", "123", "Please enter the expiry date" },
				{ "4111111111111111", "01/20", "123", "The expiry date is not valid" },
				{ "5555555555554444", "13/40", "123", "The expiry date is not valid" },
				{ "5555555555554444", "12/40", "1234", "The CVV of this card has a wrong length." } };
		for (String[] c : cases) {
			enterCard(c[0], c[1], c[2], "Ann Smith");
			assertTrue(c[0] + " " + c[1], latestDialogShows(c[3]));
			assertTrue(screen() instanceof CardEntryView);
			ShadowDialog.getLatestDialog().dismiss();
		}
		enterCard("4111111111111111", "12/40", "123", " ");
		assertTrue(latestDialogShows("Please enter the card holder name"));

		ShadowDialog.getLatestDialog().dismiss();
		((ViewGroup) find(screen(), "CVV").getParent()).getChildAt(1).performClick(); // the help icon
		assertTrue(latestDialogShows("What is CVV?"));
		assertEquals("[initialize]", gateway.received.toString());
	}

	@Test
	public void declinedPaymentIsShownAndAnotherPaymentMethodOffered() throws Exception {
		CheckoutActivity activity = start();
		payWithNewCard("4111111111111111");

		assertTrue(latestDialogShows("Payment declined"));
		assertTrue(latestDialogShows("Use a different payment method?"));
		assertEquals("[initialize, addUserAndPaymentOptionAndPay]", gateway.received.toString());
		JSONObject card = gateway.devices.values().iterator().next().fundSources.get(0);
		assertEquals("1111 VISA 04-40", card.getString("lastFourDigits") + " " + card.getString("subtype") + " "
				+ new SimpleDateFormat("MM-yy").format(new Date(card.getLong("validDate"))));

		click(ShadowDialog.getLatestDialog(), "Yes");
		assertTrue(find(screen(), "Select payment type") != null);
		screen().onBackPressed();
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(300, result.getIntExtra(EXTRA + "ZOOZ_RESPONSE_ERROR_CODE", 0));
		assertEquals("Payment declined", result.getStringExtra(EXTRA + "ZOOZ_RESPONSE_ERROR_MESSAGE"));
	}

	@Test
	public void approvedPaymentShowsThankYouAndReturnsTheResult() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start();
		payWithNewCard("4111111111111111");

		assertTrue(screen() instanceof ThankYouDialog);
		assertTrue(find(screen(), "Your payment was completed.") != null);
		click(screen(), "Finish");

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		JSONObject payment = gateway.devices.values().iterator().next().transactions.values().iterator().next();
		assertEquals(payment.getString("paymentToken"), result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
		assertEquals(payment.getString("paymentId"), result.getStringExtra(EXTRA + "ZOOZ_TRANSACTION_DISPLAY_ID"));
		assertEquals("Succeed", result.getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals("VISA", result.getStringExtra(EXTRA + "ZOOZ_FUND_SOURCE_TYPE"));
		assertEquals("1111", result.getStringExtra(EXTRA + "ZOOZ_LAST_FOUR_DIGITS"));
	}

	@Test
	public void callbackHostGetsTheResultBroadcastAndFinishesTheCheckout() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start(checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_CALLBACK_ACTION", "com.host.PAID")
				.putExtra(EXTRA + "ZOOZ_IS_FINISH_CALLBACK", true));
		payWithNewCard("4111111111111111");

		Intent paid = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.host.PAID".equals(i.getAction())).findFirst().get();
		assertEquals("1111", paid.getStringExtra(EXTRA + "ZOOZ_LAST_FOUR_DIGITS"));
		assertTrue(!(screen() instanceof ThankYouDialog) && !activity.isFinishing());
		activity.sendBroadcast(new Intent("FINISH_ZOOZ"));
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(gateway.received.contains("secured:rememberMe"));
	}

	@Test
	public void secondPaymentFromTheSameDeviceUsesTheSecuredCommand() throws Exception {
		gateway.approvePayments();
		start();
		payWithNewCard("4111111111111111");
		ViewGroup rememberMe = (ViewGroup) find(screen(), "Remember my payment details").getParent();
		for (int i = 0; i < rememberMe.getChildCount(); i++) {
			if (rememberMe.getChildAt(i) instanceof CheckBox) {
				rememberMe.getChildAt(i).performClick(); // untick
			}
		}
		click(screen(), "Finish");
		start();
		payWithNewCard("5555555555554444");

		assertEquals("[initialize, addUserAndPaymentOptionAndPay, secured:rememberMe, secured:init, secured:addPaymentOptionAndPay]",
				gateway.received.toString());
		List<JSONObject> cards = gateway.devices.values().iterator().next().fundSources;
		assertEquals(1, cards.size());
		assertEquals("4444 MasterCard", cards.get(0).getString("lastFourDigits") + " " + cards.get(0).getString("subtype"));
	}

	@Test
	public void backOnTheFirstScreenCancels() {
		CheckoutActivity activity = start();
		screen().onBackPressed();
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
