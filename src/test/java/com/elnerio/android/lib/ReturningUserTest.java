package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnerio.android.lib.ui.BankDialog;
import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.widget.pattern.PatternLockView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The returning user pays with or deletes a saved card; the security pattern. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends CheckoutDriver {

	/** The row of the saved-sources list that shows this text, as the list draws it. */
	private static ViewGroup savedRow(String text) {
		ListView list = (ListView) find(screen(), text);
		return (ViewGroup) list.getAdapter().getView(row(list, text), null, list);
	}

	/** Taps the saved source's row, or its delete icon. */
	private static void tap(String text, boolean delete) {
		ViewGroup row = savedRow(text);
		for (int i = 0; i < row.getChildCount(); i++) {
			if ((row.getChildAt(i) instanceof ImageView) == delete) {
				row.getChildAt(i).performClick();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static PatternLockView patternView(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PatternLockView found = patternView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return v instanceof PatternLockView ? (PatternLockView) v : null;
	}

	/** Draws the pattern with one finger over the cells (0..8, row by row) of the screen's pattern view. */
	private static void draw(int... cells) {
		PatternLockView view = patternView(screen().getWindow().getDecorView());
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() * (2 * (cell % 3) + 1) / 6f,
					view.getHeight() * (2 * (cell / 3) + 1) / 6f, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean shows(String text) {
		View view = find(screen(), text);
		return view != null && view.isShown();
	}

	/** A paid checkout with "remember me" that saves the card 4111 1111 1111 1111. */
	private void payAndRememberTheCard() {
		gateway.approvePayments();
		start();
		payWithNewCard("4111111111111111");
	}

	/** Pays, then creates the pattern 0-1-2-5 on the thank-you screen and finishes. */
	private void payAndCreateThePattern() {
		payAndRememberTheCard();
		click(screen(), "Enhance security");
		draw(0, 1, 2, 5);
		assertTrue(shows("Draw the pattern again to confirm."));
		draw(0, 1, 2, 5);
		assertTrue(shows("Pattern saved"));
		click(screen(), "Finish");
	}

	/** The next checkout: the saved card, then Next to the pattern screen. */
	private void openThePatternCheck() {
		start();
		tap("**** 1111 ", false);
		click(screen(), "Next");
	}

	@Test
	public void returningUserPaysWithTheSavedCard() {
		payAndRememberTheCard();
		click(screen(), "Finish");
		CheckoutActivity activity = start();
		assertTrue(screen() instanceof BankDialog);
		tap("**** 1111 ", false);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("[initialize, addUserAndPaymentOptionAndPay, secured:init, secured:doPay]", gateway.received.toString());
		assertEquals(2, gateway.devices.values().iterator().next().transactions.size());
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Succeed", shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
	}

	@Test
	public void savedCardsAreDeletedAndWithNoneLeftThePaymentTypesShow() {
		start();
		payWithNewCard("4111111111111111"); // declined, the card is kept
		click(ShadowDialog.getLatestDialog(), "Yes");
		payWithNewCard("5555555555554444");
		CheckoutNavigator.getInstance().finishCheckout();
		start();
		click(screen(), "Other payment methods");
		assertTrue(find(screen(), "Credit card") != null);
		screen().onBackPressed();
		ShadowLooper.idleMainLooper();

		tap("**** 1111 ", true);
		assertTrue(latestDialogShows("Delete this payment method?"));
		click(ShadowDialog.getLatestDialog(), "Yes");
		assertTrue(screen() instanceof BankDialog);
		assertEquals(-1, row((ListView) find(screen(), "**** 4444 "), "**** 1111 "));
		tap("**** 4444 ", true);
		click(ShadowDialog.getLatestDialog(), "Yes");

		assertTrue(find(screen(), "Credit card") != null);
		assertTrue(gateway.devices.values().iterator().next().fundSources.isEmpty());
		assertTrue(gateway.received.toString().endsWith("secured:deleteFundSource, secured:deleteFundSource]"));
	}

	@Test
	public void savedPayPalWithoutAPreapprovalKeyIsDeletedAndAnUnknownSourceIsSkipped() throws Exception {
		payAndRememberTheCard();
		click(screen(), "Finish");
		gateway.devices.values().iterator().next().fundSources.add(new JSONObject().put("fundSourceType", "GiftCard")
				.put("fundSourceId", 98).put("subtype", "GIFT"));
		gateway.devices.values().iterator().next().fundSources.add(new JSONObject().put("fundSourceType", "PayPal")
				.put("fundSourceId", 99).put("accountEmail", "ann@example.com"));
		start();
		tap("ann@example.com", true);
		click(ShadowDialog.getLatestDialog(), "Yes");

		assertEquals(-1, row((ListView) find(screen(), "**** 1111 "), "ann@example.com"));
	}

	@Test
	public void laterCheckoutAsksForThePatternAndPaysOnlyWithTheRightOne() {
		payAndCreateThePattern();
		assertEquals(Crypto.hashToBase64("0125"), gateway.devices.values().iterator().next().pinHash);
		openThePatternCheck();
		assertTrue(shows("Draw your security pattern"));

		draw(0, 1, 2, 4); // refused: the screen stays as it was
		assertTrue(shows("Draw your security pattern"));
		assertFalse(find(screen(), "Pay now").isEnabled());
		draw(0, 1, 2, 5);
		assertTrue(shows("Pattern confirmed. You can pay now."));
		assertTrue(find(screen(), "Pay now").isEnabled());
		click(screen(), "Pay now");

		assertTrue(find(screen(), "Thank you!") != null);
		assertEquals("[initialize, addUserAndPaymentOptionAndPay, secured:addPinCodeToDevice, secured:init, "
				+ "secured:checkPinCode, secured:checkPinCode, secured:doPay]", gateway.received.toString());
	}

	@Test
	public void fiveWrongPatternsBlockAndForgetMeLeadsToTheCardForm() {
		payAndCreateThePattern();
		openThePatternCheck();
		for (int i = 0; i < 5; i++) {
			assertTrue(find(screen(), "Pay now") != null); // not blocked before the fifth
			draw(8, 7, 6, 3);
		}
		click(screen(), "Too many attempts: forget me");

		assertTrue(screen() instanceof CardEntryView);
		assertTrue(gateway.received.toString().endsWith("secured:checkPinCode, secured:rememberMe]"));
		assertTrue(gateway.devices.values().iterator().next().fundSources.isEmpty());
	}

	@Test
	public void shortOrUnrepeatedPatternsAreNotSaved() {
		payAndRememberTheCard();
		click(screen(), "Enhance security");
		draw(0, 1, 2);
		assertTrue(find(screen(), "Connect at least four dots.") != null);
		assertTrue(shows("Draw your security pattern"));
		draw(0, 1, 2, 5);
		draw(0, 1, 2, 5, 8);
		assertTrue(find(screen(), "Wrong pattern, please try again.") != null);
		assertFalse(find(screen(), "Finish").isEnabled());
		assertFalse(gateway.received.contains("secured:addPinCodeToDevice"));
		draw(0, 1, 2, 5);
		assertTrue(shows("Pattern saved"));
	}
}
