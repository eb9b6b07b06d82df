package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.LabeledEditLayout;
import com.jalverex.stubs.ScanServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs N3 and N4: card details typed by hand, completed after a scan, custom fields, and the polled scan. */
@RunWith(RobolectricTestRunner.class)
public class EnterCardDetailsTest implements INetswipeScannerCallback {

	private final List<String> calls = new ArrayList<String>();
	private final ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD));
	private final PausedExecutorService remoteTasks = new PausedExecutorService();
	private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3);
	private ScanServerStandIn server;
	private Activity host;
	private NetswipeScanSDK scanner;

	@Before
	public void setUp() throws Exception {
		server = ScanServerStandIn.start();
		ReflectionHelpers.setStaticField(NetswipeScanSDK.class, "instance", null);
		ScanCardActivity.camera = null;
		ShadowPausedAsyncTask.overrideExecutor(remoteTasks);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this, types);
		runRemoteTasks();
	}

	/** Runs the scanner's remote tasks and what they post. */
	private void runRemoteTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (remoteTasks.runAll() > 0);
	}

	/** Starts the activity the scanner started last, with a parcelled copy of its intent as Android hands it over. */
	private <T extends Activity> T next(Class<T> type) {
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		delivered.setExtrasClassLoader(type.getClassLoader());
		T activity = Robolectric.buildActivity(type, delivered).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Opens the scan screen and presses its key-in button. */
	private EnterCardDetailsActivity keyIn() {
		scanner.openNetswipeScanner();
		ScanCardActivity scan = next(ScanCardActivity.class);
		scan.findViewById(CardFormViews.padId).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(scan.isFinishing());
		return next(EnterCardDetailsActivity.class);
	}

	/**
	 * An NV21 preview frame of 640 x 480 (the back camera is turned by 90 degrees against the portrait screen): a
	 * light card on a dark table, where the scan frame on the screen shows it.
	 */
	private static byte[] cardFrame() {
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				frame[y * 640 + x] = (byte) (x >= 189 && x <= 450 && y >= 32 && y <= 447 ? 220 : 30);
		return frame;
	}

	/**
	 * Opens the scan screen and holds a card before the camera until it is taken; the OCR scan then runs on its own
	 * thread.
	 */
	private void scanCard() throws Exception {
		scanner.openNetswipeScanner();
		ScanCardActivity scan = next(ScanCardActivity.class);
		scan.surfaceCreated(((SurfaceView) scan.findViewById(CardFormViews.cardViewId)).getHolder());
		waitFor(() -> ScanCardActivity.camera != null); // OcrInitThread posts the camera start
		for (int i = 0; i < 20 && shadowOf(ScanCardActivity.camera).isPreviewing(); i++) {
			Thread.sleep(150); // the scanner takes 7 frames a second
			shadowOf(ScanCardActivity.camera).invokePreviewCallback(cardFrame());
		}
		ShadowLooper.idleMainLooper();
		new Thread(remoteTasks::runAll).start();
	}

	/** Idles the main looper, its clock going along, until the condition holds (for at most a minute). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void type(EditText field, String text) {
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	private static EditText field(Activity activity, int layoutId) {
		return ((LabeledEditLayout) activity.findViewById(layoutId)).getTextField();
	}

	@Test
	public void typedVisaWithExpiryAndCvcReachesTheCallback() {
		EnterCardDetailsActivity details = keyIn();

		EditText number = field(details, CardFormViews.cardNumberInputId);
		type(number, "4111111111111111");
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		type((EditText) details.findViewById(CardFormViews.cardBackgroundId), "12");
		type((EditText) details.findViewById(CardFormViews.cardEdgeId), year);
		type(field(details, CardFormViews.cvvInputId), "123");
		Button submit = (Button) details.findViewById(CardFormViews.finishButtonId);
		assertTrue(submit.isEnabled());
		submit.performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("finish 4111111111111111 VISA 12/" + year + " cvc 123 zip null ref ''"), calls);
		assertTrue(details.isFinishing());
	}

	@Test
	public void numberOfTheWrongLengthOrFailingLuhnKeepsSubmitFromFinishing() {
		EnterCardDetailsActivity details = keyIn();
		type((EditText) details.findViewById(CardFormViews.cardBackgroundId), "12");
		type((EditText) details.findViewById(CardFormViews.cardEdgeId), year);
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
	public void cardTypeOutsideTheSupportedOnesShowsTheUnsupportedMessage() {
		EnterCardDetailsActivity details = keyIn();

		type(field(details, CardFormViews.cardNumberInputId), "378282246310005");
		type((EditText) details.findViewById(CardFormViews.cardBackgroundId), "12");
		type((EditText) details.findViewById(CardFormViews.cardEdgeId), year);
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

		scanCard();
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null); // after the card's brand was shown
		EnterCardDetailsActivity details = next(EnterCardDetailsActivity.class);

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

		scanCard();
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null); // after the first poll
		EnterCardDetailsActivity details = next(EnterCardDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(CardFormViews.finishingButtonId).getVisibility());
		TextView message = (TextView) details.findViewById(CardFormViews.progressTextId);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Still processing, please wait.", message.getText().toString());
		waitFor(() -> calls.size() == 2);

		String reference = calls.get(0).substring("attempt ".length());
		assertEquals(Arrays.asList("attempt " + reference, "finish 5555555555554444 MASTER_CARD 11/" + year + " cvc  zip null ref '" + reference + "'"), calls);
		assertTrue(details.isFinishing());
	}

	@Override
	public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation card, String scanReference) {
		calls.add("finish " + new String(card.getCardNumber()) + " " + card.getCardType() + " " + new String(card.getExpiryDateMonth()) + "/"
				+ new String(card.getExpiryDateYear()) + " cvc " + new String(card.getCvvCode()) + " zip " + card.getCustomField("zip") + " ref '" + scanReference + "'");
	}

	@Override
	public void netswipeScannerDidCancel(NetswipeCancelType cancelType) {
		calls.add("cancel " + cancelType);
	}

	@Override
	public void netswipeScanAttempt(String scanReference) {
		calls.add("attempt " + scanReference);
	}

	@Override
	public void platformNotSupported() {
		calls.add("platformNotSupported");
	}
}
