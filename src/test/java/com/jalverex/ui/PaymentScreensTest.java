package com.jalverex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalverex.R;
import com.jalverex.stubs.VoipProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs A2 (buy a new account) and A3 (top up an account), from SipHome. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

	private VoipProviderStandIn provider;

	@Before
	public void setUp() throws Exception {
		provider = new VoipProviderStandIn(transaction -> null);
		System.setProperty("jalverex.create.url", provider.url());
		System.setProperty("jalverex.topup.url", provider.url());
	}

	@After
	public void tearDown() {
		provider.stop();
	}

	/** The screen SipHome opens with that button. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		SipHome home = Robolectric.setupActivity(SipHome.class);
		home.findViewById(button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Lets the screen's request threads and their handlers run until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void nameWithDigitsIsRefusedBeforeAnyRequest() {
		MrcCreateNew screen = open(R.id.btn_create, MrcCreateNew.class);
		type(screen, R.id.et_name, "Al1ce");
		type(screen, R.id.et_surname, "Smith");
		type(screen, R.id.et_mail, "alice@example.com");
		type(screen, R.id.et_phone, "5551234");

		screen.onCheckoutClick(null);

		assertEquals(screen.getString(R.string.alpha_check), ShadowToast.getTextOfLatestToast());
		assertTrue(provider.requests.isEmpty());
	}

	@Test
	public void unknownUserIsNotToppedUp() throws Exception {
		zooz screen = open(R.id.btn_top_up, zooz.class);
		type(screen, R.id.account_username, "nobody");
		type(screen, R.id.et_mail, "nobody@example.com");

		screen.onCheckoutClick(null);
		waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));

		assertEquals(screen.getString(R.string.user_check), dialogMessage());
		assertEquals("/suc.php", provider.requests.get(0).get("path"));
		assertEquals("nobody", provider.requests.get(0).get("uid"));
	}
}
