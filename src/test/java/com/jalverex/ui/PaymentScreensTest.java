package com.jalverex.ui;

import static com.elnerio.android.lib.CheckoutDriver.click;
import static com.elnerio.android.lib.CheckoutDriver.latestDialogShows;
import static com.elnerio.android.lib.CheckoutDriver.payWithNewCard;
import static com.elnerio.android.lib.CheckoutDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.csipsimple.api.SipProfile;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutDriver;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.jalverex.R;
import com.jalverex.stubs.PaymentGatewayStandIn;
import com.jalverex.stubs.VoipProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Buying a new account and topping up an account, from SipHome through the checkout. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

	private PaymentGatewayStandIn gateway;
	private VoipProviderStandIn provider;

	@Before
	public void setUp() throws Exception {
		gateway = new PaymentGatewayStandIn("YOUR_ZOOZ_APP_KEY");
		provider = new VoipProviderStandIn(gateway::paidAmount);
		System.setProperty("checkout.url", gateway.url());
		System.setProperty("jalverex.create.url", provider.url());
		System.setProperty("jalverex.topup.url", provider.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		SipHome.zoozAvaible = "YES";
		CheckoutNavigator.getInstance().finishCheckout();
		gateway.stop();
		provider.stop();
	}

	/** The screen SipHome opens with that button. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		SipHome home = Robolectric.setupActivity(SipHome.class);
		home.findViewById(button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the screen's Pay button, the last view of its layout. */
	private static void tapPay(Activity activity) {
		ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	/** Lets the screen's request threads and their handlers run until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String dialogAfterRequest() throws InterruptedException {
		waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Runs the checkout the screen started, paying with a new card, and hands its result back. */
	private static void checkout(Activity screen) throws InterruptedException {
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
		CheckoutActivity checkout = CheckoutDriver.start(started.intent);
		payWithNewCard("4111111111111111");
		if (latestDialogShows("Payment declined")) {
			click(ShadowDialog.getLatestDialog(), "Yes"); // another payment method: the list, then Back
			screen().onBackPressed();
			ShadowLooper.idleMainLooper();
		} else {
			click(screen(), "Finish");
		}
		assertTrue(checkout.isFinishing());
		shadowOf(screen).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
	}

	private void fillNewAccount(MrcCreateNew screen, String name) {
		type(screen, R.id.et_name, name);
		type(screen, R.id.et_surname, "Smith");
		type(screen, R.id.et_mail, "alice@example.com");
		type(screen, R.id.et_phone, "5551234");
	}

	@Test
	public void newAccountIsBoughtThroughTheCheckout() throws Exception {
		gateway.approvePayments();
		MrcCreateNew screen = open(R.id.btn_create, MrcCreateNew.class);
		fillNewAccount(screen, "Alice");
		tapPay(screen);
		checkout(screen);

		String answer = dialogAfterRequest();
		VoipProviderStandIn.Account account = provider.accounts.get(0);
		assertEquals("User name: " + account.username + ", password: " + account.password + ", credit: 10.0", answer);
		assertEquals("/srgc.php", provider.requests.get(0).get("path"));
		assertEquals("/srg.php", provider.requests.get(1).get("path"));
		assertEquals("TR", provider.requests.get(1).get("uln"));
	}

	@Test
	public void declinedPaymentCreatesNoAccount() throws Exception {
		MrcCreateNew screen = open(R.id.btn_create, MrcCreateNew.class);
		fillNewAccount(screen, "Alice");
		tapPay(screen);
		checkout(screen);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();

		assertEquals(1, provider.requests.size());
		assertTrue(provider.accounts.isEmpty());
	}

	@Test
	public void withoutPaymentsTheScreenSaysSoAndCloses() {
		SipHome.zoozAvaible = "NO";
		MrcCreateNew screen = open(R.id.btn_create, MrcCreateNew.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

		assertEquals(screen.getString(R.string.payment_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void nameWithDigitsIsRefusedBeforeAnyRequest() {
		MrcCreateNew screen = open(R.id.btn_create, MrcCreateNew.class);
		fillNewAccount(screen, "Al1ce");
		tapPay(screen);

		assertEquals(screen.getString(R.string.alpha_check), ShadowToast.getTextOfLatestToast());
		assertTrue(provider.requests.isEmpty());
	}

	@Test
	public void savedAccountIsToppedUpThroughTheCheckout() throws Exception {
		VoipProviderStandIn.Account account = new VoipProviderStandIn.Account();
		account.username = "alice1000";
		account.mail = "alice@example.com";
		account.credit = 5;
		provider.accounts.add(account);
		ContentValues values = new ContentValues();
		values.put(SipProfile.FIELD_USERNAME, "alice1000");
		RuntimeEnvironment.getApplication().getContentResolver().insert(SipProfile.ACCOUNT_URI, values);
		gateway.approvePayments();
		zooz screen = open(R.id.btn_top_up, zooz.class);

		screen.findViewById(R.id.rb_select).performClick();
		screen.findViewById(R.id.accountChooserButton).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		type(screen, R.id.et_mail, "alice@example.com");
		tapPay(screen);
		checkout(screen);

		assertEquals("Credit of alice1000: 15.0", dialogAfterRequest());
		assertEquals("alice1000", provider.requests.get(1).get("uid"));
		assertEquals("/spg.php", provider.requests.get(1).get("path"));
	}

	@Test
	public void unknownUserIsNotToppedUp() throws Exception {
		zooz screen = open(R.id.btn_top_up, zooz.class);
		type(screen, R.id.account_username, "nobody");
		type(screen, R.id.et_mail, "nobody@example.com");
		tapPay(screen);

		assertEquals(screen.getString(R.string.user_check), dialogAfterRequest());
		assertEquals("nobody", provider.requests.get(0).get("uid"));
	}
}
