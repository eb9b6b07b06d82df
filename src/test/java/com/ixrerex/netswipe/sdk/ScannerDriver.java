package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;
import com.ixrerex.netswipe.sdk.overlay.BitmapSurfaceView;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.LabeledEditLayout;
import com.jalverex.stubs.ScanServerStandIn;
import com.jalverex.stubs.StartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the scanner as a user does: opens its screens, holds a card in front of its camera, finds its buttons and
 * types. Its tests run against a new scan server stand-in each; on a bare activity they are the scanner's callback.
 */
public abstract class ScannerDriver implements INetswipeScannerCallback {

	private static int framesTaken; // buffers of the camera that frames were written into

	protected final List<String> calls = new ArrayList<String>(); // what the scanner told this test as its callback
	protected final PausedExecutorService remoteTasks = new PausedExecutorService(); // the scanner's (and checkout's) remote tasks
	protected final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3);
	protected ScanServerStandIn server;
	protected Activity host;
	protected NetswipeScanSDK scanner;

	@Before
	public void startScanServer() throws Exception {
		server = ScanServerStandIn.start();
		ReflectionHelpers.setStaticField(NetswipeScanSDK.class, "instance", null);
		ScanCardActivity.camera = null;
		ShadowPausedAsyncTask.overrideExecutor(remoteTasks);
	}

	/** Creates the scanner for VISA and MasterCard on a bare activity of a device with a back camera, this test as its callback. */
	protected void createScannerOnBareActivity() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		StartApp.addBackCamera();
		scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this,
				new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD)));
		runRemoteTasks();
	}

	/** Runs the remote tasks and what they post. */
	protected void runRemoteTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (remoteTasks.runAll() > 0);
	}

	/** Starts the activity started last from the given one, with a parcelled copy of its intent as Android hands it over. */
	static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		delivered.setExtrasClassLoader(type.getClassLoader());
		ActivityController<T> screen = Robolectric.buildActivity(type, delivered).setup();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Opens the scan screen the scanner started from the given activity, and starts its camera as the surface would. */
	static ActivityController<ScanCardActivity> startScanScreen(Activity from) throws InterruptedException {
		ActivityController<ScanCardActivity> screen = startNext(from, ScanCardActivity.class);
		ScanCardActivity scan = screen.get();
		Camera before = ScanCardActivity.camera;
		scan.surfaceCreated(((BitmapSurfaceView) scan.findViewById(CardFormViews.cardViewId)).getHolder());
		for (int i = 0; i < 200 && (ScanCardActivity.camera == null || ScanCardActivity.camera == before); i++) { // OcrInitThread posts the camera start
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		framesTaken = 0;
		return screen;
	}

	/** Presses the scan screen's key-in button, which opens the card details screen. */
	static EnterCardDetailsActivity keyIn(ScanCardActivity scan) {
		scan.findViewById(CardFormViews.keyInEntryId).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(scan.isFinishing());
		return startNext(scan, EnterCardDetailsActivity.class).get();
	}

	/**
	 * Holds a light card of the given luminance on a dark table in front of the camera so that it fills the scan
	 * frame. The camera writes the frame into the next buffer the screen queued, and has no frame to give while none is.
	 */
	static void showCard(int luminance) throws InterruptedException {
		Camera.Size size = ScanCardActivity.camera.getParameters().getPreviewSize();
		List<byte[]> queued = shadowOf(ScanCardActivity.camera).getAddedCallbackBuffers();
		if (queued.size() == framesTaken)
			return;
		byte[] frame = queued.get(framesTaken++);
		Arrays.fill(frame, (byte) 128); // no colour
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) // the back camera is turned: the card's long side runs along y
				frame[y * size.width + x] = (byte) (x > size.width * 3 / 10 && x < size.width * 7 / 10 && y > size.height / 14 && y < size.height * 13 / 14 ? luminance : 40);
		shadowOf(ScanCardActivity.camera).invokePreviewCallback(frame);
		Thread.sleep(150); // the scan screen takes 7 frames a second
	}

	/** Shows the card until the scan screen has taken its shot for the server. */
	static void showCardUntilFound(ScanCardActivity scan, int luminance) throws InterruptedException {
		for (int i = 0; i < 20 && !scan.cardFound; i++)
			showCard(luminance);
	}

	static Button findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static EditText field(Activity details, int layoutId) {
		return ((LabeledEditLayout) details.findViewById(layoutId)).getTextField();
	}

	static void type(EditText field, String text) {
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	static void typeExpiry(Activity details, String month, String year) {
		type((EditText) details.findViewById(CardFormViews.expiryMonthFieldId), month);
		type((EditText) details.findViewById(CardFormViews.expiryYearFieldId), year);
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
