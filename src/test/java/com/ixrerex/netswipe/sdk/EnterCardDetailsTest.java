package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.overlay.CardFormViews;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Keying in a card and completing a scan's details through the scanner's API (keying in from the checkout's card
 * form is in NetswipeScannerTest): the CVC, number checks and card types of the key-in, custom fields, and the polled
 * scan.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterCardDetailsTest extends ScannerDriver {

	@Before
	public void setUp() {
		createScannerOnBareActivity();
	}

	/** Opens the scan screen and presses its key-in button. */
	private EnterCardDetailsActivity keyIn() throws InterruptedException {
		scanner.openNetswipeScanner();
		return keyIn(startScanScreen(host).get());
	}

	/**
	 * Opens the scan screen and shows it a card; the OCR scan runs on its own thread, and the card details screen
	 * opens after the card's brand was shown or the first poll.
	 */
	private EnterCardDetailsActivity scanCard() throws Exception {
		scanner.openNetswipeScanner();
		showCardUntilFound(startScanScreen(host).get(), 220);
		ShadowLooper.idleMainLooper();
		new Thread(remoteTasks::runAll).start();
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return startNext(host, EnterCardDetailsActivity.class).get();
	}

	/** Idles the main looper, its clock going along, until the condition holds (for at most a minute). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void typedCvcReachesTheCallbackWithTheNumberAndExpiry() throws Exception {
		EnterCardDetailsActivity details = keyIn();

		type(field(details, CardFormViews.cardNumberInputId), "4111111111111111");
		typeExpiry(details, "12", year);
		type(field(details, CardFormViews.cvvInputId), "123");
		details.findViewById(CardFormViews.finishButtonId).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("finish 4111111111111111 VISA 12/" + year + " cvc 123 zip null ref ''"), calls);
		assertTrue(details.isFinishing());
	}

	@Test
	public void typedExpiryIsTakenOnADeviceWhoseLocaleWritesOtherDigits() throws Exception {
		Locale.setDefault(Locale.forLanguageTag("ar-EG")); // Arabic-Indic digits
		typedCvcReachesTheCallbackWithTheNumberAndExpiry();
	}

	@Test
	public void numberOfTheWrongLengthOrFailingLuhnKeepsSubmitFromFinishing() throws Exception {
		EnterCardDetailsActivity details = keyIn();
		typeExpiry(details, "12", year);
		type(field(details, CardFormViews.cvvInputId), "123");
		EditText number = field(details, CardFormViews.cardNumberInputId);
		View submit = details.findViewById(CardFormViews.finishButtonId);

		type(number, "411111111111116"); // passes Luhn, one digit short of a VISA
		assertFalse(submit.isEnabled());
		assertEquals(0xffff0000, number.getCurrentTextColor());
		number.setText("");
		type(number, "4111111111111112");
		assertFalse(submit.isEnabled());
		assertEquals(0xffff0000, number.getCurrentTextColor());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void cardTypeOutsideTheSupportedOnesShowsTheUnsupportedMessage() throws Exception {
		EnterCardDetailsActivity details = keyIn();

		type(field(details, CardFormViews.cardNumberInputId), "378282246310005");
		typeExpiry(details, "12", year);
		type(field(details, CardFormViews.cvvInputId), "1234");
		details.findViewById(CardFormViews.finishButtonId).performClick();
		ShadowLooper.idleMainLooper();

		TextView message = (TextView) details.findViewById(CardFormViews.progressTextId);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Sorry, your credit card is not supported!", message.getText().toString());
		assertEquals(View.GONE, details.findViewById(CardFormViews.finishButtonId).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(CardFormViews.manualEntryButtonId).getVisibility());
		assertFalse(details.isFinishing());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void scannedCardWithACustomFieldOpensPrefilledAndTheFieldTakesOnlyItsPattern() throws Exception {
		scanner.allowManualCardDetailInput(true, false);
		scanner.addCustomField("zip", "ZIP code", "5 digits", -1, "[0-9]{5}");
		server.nextScan("4111111111111111", "12", year, 0);

		EnterCardDetailsActivity details = scanCard();

		EditText number = field(details, CardFormViews.cardNumberInputId);
		assertEquals("4111 11\u2022\u2022 \u2022\u2022\u2022\u2022 1111", number.getTransformationMethod().getTransformation(number.getText(), number).toString());
		EditText zip = (EditText) details.findViewById(CardFormViews.getNextId() - 2); // label, edit and layout ids
		assertEquals("5 digits", zip.getHint().toString());
		Button submit = (Button) details.findViewById(CardFormViews.finishButtonId);
		type(zip, "12a4");
		assertFalse(submit.isEnabled());
		zip.setText("");
		type(zip, "12345");
		assertTrue(submit.isEnabled());
		submit.performClick();
		ShadowLooper.idleMainLooper();

		String reference = calls.get(0).substring("attempt ".length());
		assertEquals(Arrays.asList("attempt " + reference, "finish 4111111111111111 VISA 12/" + year + " cvc  zip 12345 ref '" + reference + "'"), calls);
	}

	@Test
	public void polledScanFillsInTheNumberAndExpiryAndFinishesWithThePie() throws Exception {
		scanner.allowManualCardDetailInput(true, false);
		server.nextScan("5555555555554444", "11", year, 2);

		EnterCardDetailsActivity details = scanCard();
		assertEquals(View.VISIBLE, details.findViewById(CardFormViews.finishingButtonId).getVisibility());
		TextView message = (TextView) details.findViewById(CardFormViews.progressTextId);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Still processing, please wait.", message.getText().toString());
		long start = System.currentTimeMillis();
		waitFor(() -> calls.size() == 2);
		assertTrue(System.currentTimeMillis() - start < 10000); // sped up by the progress and the number, sooner than its 10 s

		String reference = calls.get(0).substring("attempt ".length());
		assertEquals(Arrays.asList("attempt " + reference, "finish 5555555555554444 MASTER_CARD 11/" + year + " cvc  zip null ref '" + reference + "'"), calls);
		assertTrue(details.isFinishing());
	}
}
