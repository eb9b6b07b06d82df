package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.ui.BankAccountFormPage;
import com.elnerio.android.lib.ui.KlarnaFormPage;
import com.elnerio.android.lib.ui.PaymentSummaryView;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.elnerio.android.lib.ui.WebPageDialog;
import com.elnerio.android.lib.util.ResourceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Pay by Klarna invoice and by ELV bank account. */
@RunWith(RobolectricTestRunner.class)
public class KlarnaAndElvPaymentTest extends CheckoutDriver {

	@Before
	public void acceptFundTypes() {
		gateway.acceptedFundTypes = "VISA,Klarna,ELV";
	}

	/** Types into the field with this hint (a label may carry the same text). */
	private static void type(String hint, String text) {
		field(screen().getWindow().getDecorView(), hint).setText(text);
	}

	private static EditText field(View v, String hint) {
		if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = field(((ViewGroup) v).getChildAt(i), hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void enterBankAccount(String holder, String number, String bankCode) {
		click(screen(), "ELV");
		type("Account holder", holder);
		type("Account number", number);
		type("Bank code", bankCode);
		click(screen(), "Next");
	}

	private static Intent withInvoice() {
		ZooZInvoice invoice = new ZooZInvoice();
		invoice.addItem("VoIP credit", 10.0, 1, "credit-10", null);
		return checkoutIntent("app-key-1").putExtra(EXTRA + "ZOOZ_INVOICE", invoice);
	}

	/** Fills the Klarna form of a German buyer, the birth date through its picker, but leaves out the given field. */
	private static void enterKlarnaBuyer(String leftOut) {
		for (String[] field : new String[][] { { "First name", "Ann" }, { "Last name", "Schmidt" }, { "Street", "Hauptstr." },
				{ "House number", "5" }, { "City", "Berlin" }, { "ZIP code", "10115" }, { "Phone", "301234567" },
				{ "E-mail", "ann@example.de" } }) {
			type(field[0], field[0].equals(leftOut) ? "" : field[1]);
		}
		if (!"Gender".equals(leftOut)) {
			find(screen(), "Female").performClick();
		}
		field(screen().getWindow().getDecorView(), "Date of birth").performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1980, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		for (View v : screen().getWindow().getDecorView().getTouchables()) {
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(!"Consent".equals(leftOut));
			}
		}
		click(screen(), "Next");
	}

	@Test
	public void elvPaymentIsPaidWithTheBankAccountAndTheAccountIsKept() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start();
		enterBankAccount("Ann Schmidt", "0123456789", "37040044");

		assertTrue(screen() instanceof PaymentSummaryView);
		assertTrue(find(screen(), "**** 6789") != null);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof ThankYouDialog);
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Succeed", shadowOf(activity).getResultIntent().getStringExtra(EXTRA + "ZOOZ_PAYMENT_STATUS"));
		assertEquals("[initialize, addUserAndPaymentOptionAndPay]", gateway.received.toString());
		JSONObject account = gateway.devices.values().iterator().next().fundSources.get(0);
		assertEquals("BankAccount ELV Ann Schmidt 6789 37040044 DE", account.getString("fundSourceType") + " "
				+ account.getString("subtype") + " " + account.getString("bankAccountHolder") + " "
				+ account.getString("bankAccountNumber") + " " + account.getString("bankNumber") + " "
				+ account.getString("bankCountry"));

		start(); // the saved account comes back from init; a new one goes to the secured command
		assertTrue(texts(screen().getWindow().getDecorView(), new ArrayList<String>()).toString().contains("**** 6789"));
		click(screen(), "Other payment methods");
		enterBankAccount("Ann Schmidt", "9876543210", "10020030");
		click(screen(), "Pay now");
		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("secured:addPaymentOptionAndPay", gateway.received.get(gateway.received.size() - 1));
		assertEquals("3210 10020030", gateway.devices.values().iterator().next().fundSources.get(1).getString("bankAccountNumber")
				+ " " + gateway.devices.values().iterator().next().fundSources.get(1).getString("bankNumber"));
	}

	@Test
	public void elvFormWithoutAccountNumberShowsItsError() {
		start();
		enterBankAccount("Ann Schmidt", "", "37040044");

		assertTrue(latestDialogShows("Please enter the account number"));
		assertTrue(screen() instanceof BankAccountFormPage);
		assertEquals("[initialize]", gateway.received.toString());
	}

	@Test
	public void klarnaInvoiceIsPaidWithTheBuyersDetails() throws Exception {
		gateway.approvePayments();
		CheckoutActivity activity = start(withInvoice());
		click(screen(), "Klarna Invoice");
		enterKlarnaBuyer(null);

		assertTrue(screen() instanceof PaymentSummaryView);
		assertTrue(find(screen(), "Klarna") != null);
		click(screen(), "Pay now");

		assertTrue(screen() instanceof ThankYouDialog);
		click(screen(), "Finish");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("[initialize, addUserAndKlarnaAndPay]", gateway.received.toString());
		JSONObject invoice = gateway.devices.values().iterator().next().fundSources.get(0);
		assertEquals("07051980 Female Ann Schmidt Hauptstr. 5 10115 Berlin Germany", invoice.getString("klarnaPno") + " "
				+ invoice.getString("gender") + " " + invoice.getString("firstName") + " " + invoice.getString("lastName")
				+ " " + invoice.getString("billing.street") + " " + invoice.getString("billing.house") + " "
				+ invoice.getString("billing.zip") + " " + invoice.getString("billing.city") + " "
				+ invoice.getString("billing.country"));

		start(withInvoice()); // a known device: the saved invoice is listed, a new one goes to the secured command
		click(screen(), "Other payment methods");
		click(screen(), "Klarna Invoice");
		enterKlarnaBuyer(null);
		click(screen(), "Pay now");
		assertTrue(screen() instanceof ThankYouDialog);
		assertEquals("secured:addKlarnaAndPay", gateway.received.get(gateway.received.size() - 1));
	}

	@Test
	public void klarnaFormShowsTheMissingFieldAndOpensTheTerms() {
		start(withInvoice());
		click(screen(), "Klarna Invoice");
		assertTrue(screen() instanceof KlarnaFormPage);
		String[][] cases = { { "Gender", "Please choose your gender" }, { "ZIP code", "Missing information: ZIP code" },
				{ "Consent", "Please accept the Klarna terms." } };
		for (String[] c : cases) {
			enterKlarnaBuyer(c[0]);
			assertTrue(c[0], latestDialogShows(c[1]));
			assertTrue(screen() instanceof KlarnaFormPage);
			ShadowDialog.getLatestDialog().dismiss();
			ShadowLooper.idleMainLooper();
		}

		for (String link : new String[] { "Terms and conditions", ResourceUtils.getString(R.string.klarna_de_disclaimer) }) {
			TextView text = (TextView) find(screen(), link);
			((Spanned) text.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(text);
			assertTrue(link, ShadowDialog.getLatestDialog() instanceof WebPageDialog);
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals("[initialize]", gateway.received.toString());
	}

	@Test
	public void klarnaNeedsAnInvoiceWithItems() {
		start();
		click(screen(), "Klarna Invoice");

		assertTrue(latestDialogShows("Klarna requires an invoice with at least one item."));
	}
}
