package com.elnerio.android.lib;

import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.util.CheckoutNavigator;
import com.jalverex.stubs.PaymentGatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the checkout as a user does: starts it, finds texts on its screens, clicks and types. Its tests run against
 * a new payment gateway stand-in each.
 */
public abstract class CheckoutDriver {

	public static final String EXTRA = "com.elnerio.android.lib.";

	protected PaymentGatewayStandIn gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new PaymentGatewayStandIn("app-key-1");
		System.setProperty("checkout.url", gateway.url());
		// the background tasks run at once; their results still go through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void finishCheckout() {
		// the navigator is a singleton: leave it as a finished checkout does
		CheckoutNavigator.getInstance().finishCheckout();
		gateway.stop();
	}

	/** The intent the host application starts the checkout with: an amount of 10 TRY. */
	public static Intent checkoutIntent(String appKey) {
		return new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
				.putExtra(EXTRA + "ZOOZ_APP_KEY", appKey).putExtra(EXTRA + "ZOOZ_AMOUNT", 10.0)
				.putExtra(EXTRA + "ZOOZ_CURRENCY_CODE", "TRY");
	}

	public static CheckoutActivity start(Intent intent) {
		CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	public static CheckoutActivity start() {
		return start(checkoutIntent("app-key-1"));
	}

	/** The first view whose text or hint is the given text. */
	public static View find(View v, String text) {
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

	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	public static View find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	/** Clicks the button or list row with this text on the given dialog. */
	public static void click(Dialog dialog, String text) {
		View view = find(dialog, text);
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			list.performItemClick(null, row(list, text), list.getAdapter().getItemId(row(list, text)));
		} else {
			view.performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** The checkout's current screen. */
	public static Dialog screen() {
		return CheckoutNavigator.getInstance().getCurrentDialog();
	}

	public static void enterCard(String number, String expiry, String cvv, String holder) {
		((TextView) find(screen(), "Card number")).setText(number);
		((TextView) find(screen(), "Expiry (MM/YY)")).setText(expiry);
		((TextView) find(screen(), "CVV")).setText(cvv);
		((TextView) find(screen(), "Card holder name")).setText(holder);
		click(screen(), "Next");
	}

	/** From the payment-type list: a new card, then Pay on the summary. */
	public static void payWithNewCard(String number) {
		click(screen(), "Credit card");
		enterCard(number, "04/40", "123", "Ann Smith");
		click(screen(), "Pay now");
	}

	public static boolean latestDialogShows(String text) {
		return find(ShadowDialog.getLatestDialog(), text) != null;
	}

	/** Every text under v, list rows included. */
	public static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
