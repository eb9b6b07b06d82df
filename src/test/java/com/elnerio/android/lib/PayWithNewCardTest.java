package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.jalverex.stubs.PaymentGatewayStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs C2 and C11: pay with a new credit card and finish the checkout. */
@RunWith(RobolectricTestRunner.class)
public class PayWithNewCardTest {

	private static final String EXTRA = "com.elnerio.android.lib.";

	private PaymentGatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = new PaymentGatewayStandIn("app-key-1");
		System.setProperty("checkout.url", gateway.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		CheckoutNavigator.getInstance().finishCheckout();
		gateway.stop();
	}

	private static CheckoutActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
				.putExtra(EXTRA + "ZOOZ_APP_KEY", "app-key-1").putExtra(EXTRA + "ZOOZ_AMOUNT", 10.0)
				.putExtra(EXTRA + "ZOOZ_CURRENCY_CODE", "TRY");
		CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The first view whose text or hint is the given text. */
	private static View find(View v, String text) {
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
				|| text.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		if (v instanceof ListView) {
			return row((ListView) v, text) >= 0 ? v : null;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private static View find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	/** Clicks the button or list row with this text on the given dialog. */
	private static void click(Dialog dialog, String text) {
		View view = find(dialog, text);
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			list.performItemClick(null, row(list, text), list.getAdapter().getItemId(row(list, text)));
		} else {
			view.performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	private static Dialog screen() {
		return CheckoutNavigator.getInstance().getCurrentDialog();
	}

	private static void enterCard(String number, String expiry, String cvv, String holder) {
		((TextView) find(screen(), "Card number")).setText(number);
		((TextView) find(screen(), "Expiry (MM/YY)")).setText(expiry);
		((TextView) find(screen(), "CVV")).setText(cvv);
		((TextView) find(screen(), "Card holder name")).setText(holder);
		click(screen(), "Next");
	}

	private static void payWithNewCard(String number) {
		click(screen(), "Credit card");
		enterCard(number, "04/40", "123", "Ann Smith");
		click(screen(), "Pay now");
	}

	private static boolean latestDialogShows(String text) {
		return find(ShadowDialog.getLatestDialog(), text) != null;
	}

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
