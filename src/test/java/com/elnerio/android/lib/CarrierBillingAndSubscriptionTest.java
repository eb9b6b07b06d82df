package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.ui.ThankYouDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** Carrier billing by SMS, and subscriptions: pay, check, cancel. */
@RunWith(RobolectricTestRunner.class)
public class CarrierBillingAndSubscriptionTest extends CheckoutDriver {

	/** The phone's network operator, as the checkout reads it. */
	private static void operator(String name) {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setNetworkOperatorName(name);
		shadowOf(phone).setNetworkCountryIso("tr");
	}

	private static void payByPhoneBill() {
		click(screen(), "Turkcell");
		click(screen(), "Pay now");
	}

	// carrier billing

	@Test
	public void phoneBillPaymentSendsTheSmsThenAsksItsStatus() throws Exception {
		operator("Turkcell");
		gateway.approvePayments();
		CheckoutActivity activity = start(checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_AMOUNT", 25.0));
		assertTrue(find(screen(), "25.00 TL") != null);
		click(screen(), "Turkcell");
		assertTrue(find(screen(), "Pay with your Turkcell phone bill") != null);
		assertTrue(find(screen(), "10.00 TL") != null); // the carrier's amount
		click(screen(), "Pay now");

		String udid = gateway.devices.keySet().iterator().next();
		String trxGuid = gateway.devices.get(udid).transactions.keySet().iterator().next();
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("7788", sms.getDestinationAddress());
		assertEquals("PAY " + udid + "||1||" + trxGuid, sms.getText());
		assertEquals("[initialize, getPaymentStatusForCarrierBilling]", gateway.received.toString());
		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("Succeed", shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals(gateway.devices.get(udid).transactions.get(trxGuid).getString("paymentToken"),
				shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_TRANSACTION_ID"));
	}

	@Test
	public void knownDeviceAsksTheStatusOnTheSecuredServlet() {
		operator("Turkcell");
		gateway.approvePayments();
		start();
		payByPhoneBill();
		click(screen(), "Finish");
		start();
		payByPhoneBill();

		assertEquals("secured:getPaymentStatusForCarrierBilling", gateway.received.get(gateway.received.size() - 1));
		assertTrue(screen() instanceof ThankYouDialog);
	}

	@Test
	public void sandboxSendsNoSmsAndADeclinedPaymentIsShown() {
		operator("Turkcell");
		System.setProperty("checkout.sandbox.url", gateway.url());
		start(checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_IS_SANDBOX", true));
		payByPhoneBill();

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("[initialize, getPaymentStatusForCarrierBilling]", gateway.received.toString());
		assertTrue(latestDialogShows("Payment declined"));
	}

	@Test
	public void phoneWithoutOperatorIsNotOfferedItsBill() {
		operator("");
		start();

		assertEquals(2, ((ListView) find(screen(), "Credit card")).getAdapter().getCount());
	}

	// subscriptions

	private static android.content.Intent subscriptionIntent(ZooZSubscription subscription) {
		return checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_SUBSCRIPTION", subscription);
	}

	/** A new subscription (every 2 weeks, 3 times) paid with a new card; its result. */
	private static ZooZSubscription subscribeWithNewCard() {
		CheckoutActivity activity = start(subscriptionIntent(new ZooZSubscription("week", 2, 3, true)));
		enterCard("4111111111111111", "04/40", "123", "Ann Smith");
		click(screen(), "Pay now");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (ZooZSubscription) shadowOf(activity).getResultIntent().getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION");
	}

	@Test
	public void subscriptionPaidByANewCardIsReturnedToTheCaller() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start(subscriptionIntent(new ZooZSubscription("week", 2, 3, true)));
		assertTrue(screen() instanceof CardEntryView); // PayPal is not card based: the card is the only option left
		Calendar end = Calendar.getInstance();
		end.add(Calendar.WEEK_OF_YEAR, 6);
		assertTrue(find(screen(), "10.00 TL every 2 weeks, ends " + new SimpleDateFormat("MMM d, yyyy").format(end.getTime())) != null);
		enterCard("4111111111111111", "04/40", "123", "Ann Smith");
		click(screen(), "Pay now");

		assertEquals("[initialize, addUserAndCreditCardAndSubscription]", gateway.received.toString());
		assertTrue(find(screen(), "Your subscription is active.") != null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ZooZSubscription subscription = (ZooZSubscription) shadowOf(activity).getResultIntent()
				.getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION");
		assertEquals(SubscriptionStatus.Valid, subscription.getSubscriptionStatus());
		assertEquals(gateway.devices.values().iterator().next().subscriptions.get(subscription.getSubscriptionId())
				.getInt("subscriptionDisplayID"), subscription.getSubscriptionDisplayId());
	}

	@Test
	public void knownDeviceSubscribesWithItsSavedCardOrANewCardOnTheSecuredServlet() {
		gateway.approvePayments();
		String first = subscribeWithNewCard().getSubscriptionId();
		click(screen(), "Finish");
		CheckoutActivity activity = start(subscriptionIntent(new ZooZSubscription("month", 1, 12, false)));
		assertTrue(find(screen(), "10.00 TL every month") != null);
		ListView saved = (ListView) find(screen(), "**** 1111 ");
		((View) find(saved.getAdapter().getView(0, null, saved), "**** 1111 ").getParent()).performClick();
		ShadowLooper.idleMainLooper();
		click(screen(), "Pay now");

		assertEquals("secured:openSubscription", gateway.received.get(gateway.received.size() - 1));
		ZooZSubscription second = (ZooZSubscription) shadowOf(activity).getResultIntent()
				.getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION");
		assertNotEquals(first, second.getSubscriptionId());
		assertEquals(SubscriptionStatus.Valid, second.getSubscriptionStatus());

		click(screen(), "Finish");
		start(subscriptionIntent(new ZooZSubscription("month", 1, 12, false)));
		click(screen(), "Other payment methods");
		click(screen(), "Credit card");
		enterCard("5555555555554444", "04/40", "123", "Ann Smith");
		click(screen(), "Pay now");

		assertEquals("secured:addCreditCardAndSubscription", gateway.received.get(gateway.received.size() - 1));
		assertTrue(find(screen(), "Your subscription is active.") != null);
	}

	@Test
	public void unpaidSubscriptionIsPendingAndIsCheckedAndCancelledWithItsOwnStatus() throws Exception {
		ZooZSubscription subscription = subscribeWithNewCard();
		assertTrue(find(screen(), "Your subscription is being processed.") != null);
		assertEquals(SubscriptionStatus.Pending, subscription.getSubscriptionStatus());
		click(screen(), "Finish");

		CheckoutActivity check = start(subscriptionIntent(subscription));
		assertTrue(check.isFinishing());
		assertEquals(SubscriptionStatus.Pending, ((ZooZSubscription) shadowOf(check).getResultIntent()
				.getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION")).getSubscriptionStatus());

		subscription.setSubscriptionStatus(SubscriptionStatus.CanceledByUser); // the user asks to cancel it
		CheckoutActivity cancel = start(subscriptionIntent(subscription));
		assertTrue(cancel.isFinishing());
		ZooZSubscription cancelled = (ZooZSubscription) shadowOf(cancel).getResultIntent()
				.getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION");
		assertEquals(SubscriptionStatus.CanceledByUser, cancelled.getSubscriptionStatus());
		assertEquals("CanceledByUser", gateway.devices.values().iterator().next().subscriptions
				.get(subscription.getSubscriptionId()).getString("subscriptionStatus"));
		assertEquals("[initialize, addUserAndCreditCardAndSubscription, secured:checkSubscription, secured:cancelSubscription]",
				gateway.received.toString());
	}

	@Test
	public void subscriptionTheServerDoesNotKnowShowsTheErrorAndEnds() {
		subscribeWithNewCard();
		click(screen(), "Finish");
		ZooZSubscription unknown = new ZooZSubscription("week", 2, 3, true);
		unknown.setSubscriptionId("no-such-id");
		CheckoutActivity activity = start(subscriptionIntent(unknown));

		assertTrue(latestDialogShows("The subscription operation failed: check Unknown subscription no-such-id"));
		click(ShadowDialog.getLatestDialog(), "Close");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(301, shadowOf(activity).getResultIntent().getIntExtra(EXTRA + "ZOOZ_RESPONSE_ERROR_CODE", 0));
	}
}
