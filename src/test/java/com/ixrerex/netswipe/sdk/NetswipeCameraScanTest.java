package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;
import com.ixrerex.netswipe.sdk.overlay.BitmapSurfaceView;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.jalverex.stubs.ScanServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs N2 and N5: scan a card with the camera; cancel, errors and scan again. */
@RunWith(RobolectricTestRunner.class)
public class NetswipeCameraScanTest implements INetswipeScannerCallback {

	private final List<String> calls = new ArrayList<String>();
	private final PausedExecutorService remoteTasks = new PausedExecutorService();
	private ScanServerStandIn server;
	private Activity host;
	private NetswipeScanSDK scanner;
	private int framesTaken; // buffers of the camera that frames were written into

	@Before
	public void setUp() throws Exception {
		server = ScanServerStandIn.start();
		ReflectionHelpers.setStaticField(NetswipeScanSDK.class, "instance", null);
		ScanCardActivity.camera = null;
		ShadowPausedAsyncTask.overrideExecutor(remoteTasks);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		NetswipeScannerTest.addBackCamera();
		scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this,
				new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD)));
		scanner.allowManualCardDetailInput(true, false);
		runRemoteTasks();
	}

	/** Runs the scanner's remote tasks and what they post. */
	private void runRemoteTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (remoteTasks.runAll() > 0);
	}

	/** Opens the scan screen the scanner started, and starts its camera as the surface would. */
	private ActivityController<ScanCardActivity> startScanScreen(Activity from) throws InterruptedException {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(ScanCardActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<ScanCardActivity> screen = Robolectric.buildActivity(ScanCardActivity.class, started).setup();
		ShadowLooper.idleMainLooper();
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

	/**
	 * Holds a light card of the given luminance on a dark table in front of the camera so that it fills the scan
	 * frame. The camera writes the frame into the next buffer the screen queued, and has no frame to give while none is.
	 */
	private void showCard(int luminance) throws InterruptedException {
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

	/** Shows the card until the screen has found it, then lets the scan go to the server and its answer come back. */
	private void scanCard(ScanCardActivity scan) throws InterruptedException {
		for (int i = 0; i < 20 && !scan.cardFound; i++)
			showCard(220);
		runRemoteTasks();
	}

	@Test
	public void cardShownToTheCameraIsReadByTheServerAndHandedToTheCallback() throws Exception {
		server.nextScan("4111111111111111", "09", "28", 0);

		scanner.openNetswipeScanner();
		ScanCardActivity scan = startScanScreen(host).get();
		showCard(235); // sharpest first, then a little blurred
		for (int i = 1; i <= 4; i++) // the frame's four branches light up on the card's edges
			assertEquals(255, ((LayerDrawable) scan.scanFrame.getBackground()).getDrawable(i).getAlpha());
		for (int i = 0; i < 20 && !scan.cardFound; i++)
			showCard(150);
		runRemoteTasks();

		assertEquals(0xffebebeb, scan.frameBitmap.getPixel(scan.frameBitmap.getWidth() / 2, scan.frameBitmap.getHeight() / 2)); // the best shot is shown
		assertEquals(1, server.scans.size());
		assertTrue(Integer.parseInt(server.scans.get(0).get("mobileOCRImage")) > 0);
		assertEquals("true", server.scans.get(0).get("expiryRequired"));
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).startsWith("attempt "));
		String reference = calls.get(0).substring("attempt ".length());
		assertEquals(View.VISIBLE, scan.findViewById(CardFormViews.previewImageId).getVisibility()); // the card's brand, for 2 s

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(Arrays.asList("attempt " + reference, "finish 4111111111111111 09/28 " + reference), calls);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void notReadableCardShowsTheErrorWithScanAgainUntilTheLastAttemptWhoseDoneCancels() throws Exception {
		scanner.setMaxScanAttempts(2);
		scanner.openNetswipeScanner();
		ActivityController<ScanCardActivity> screen = startScanScreen(host);
		ScanCardActivity scan = screen.get();
		scanCard(scan);

		View errorView = scan.findViewById(CardFormViews.bottomBarId);
		assertEquals(View.VISIBLE, errorView.getVisibility());
		assertEquals("Sorry, your credit card could not be detected. Please try again.", ((TextView) scan.findViewById(CardFormViews.errorTextViewId)).getText().toString());
		Button scanAgain = NetswipeScannerTest.findButton(errorView, "Scan again");
		assertEquals(View.VISIBLE, scanAgain.getVisibility());
		assertEquals(View.GONE, NetswipeScannerTest.findButton(errorView, "Done").getVisibility());

		scanAgain.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(scan.isFinishing());
		screen.pause();
		ScanCardActivity again = startScanScreen(scan).get();
		screen.stop().destroy();
		runRemoteTasks();
		scanCard(again);

		assertEquals(2, server.scans.size());
		assertEquals(Arrays.asList(ScanServerStandIn.API_TOKEN + " " + ScanServerStandIn.API_SECRET + " accepted",
				ScanServerStandIn.API_TOKEN + " " + ScanServerStandIn.API_SECRET + " accepted"), server.logins);
		errorView = again.findViewById(CardFormViews.bottomBarId);
		assertEquals("Sorry, your credit card could not be processed.", ((TextView) again.findViewById(CardFormViews.errorTextViewId)).getText().toString());
		assertEquals(View.GONE, NetswipeScannerTest.findButton(errorView, "Scan again").getVisibility());
		NetswipeScannerTest.findButton(errorView, "Done").performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(3, calls.size()); // an attempt for each scan
		assertEquals("cancel USER", calls.get(2));
		assertTrue(again.isFinishing());
	}

	@Test
	public void backCancelsForTheUserAndTheSystemStoppingTheScreenCancelsForTheOs() throws Exception {
		scanner.openNetswipeScanner();
		ActivityController<ScanCardActivity> screen = startScanScreen(host);
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("cancel USER"), calls);
		assertTrue(screen.get().isFinishing());
		assertEquals(null, ScanCardActivity.camera);

		scanner.openNetswipeScanner();
		screen = startScanScreen(host);
		screen.pause().stop();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("cancel USER", "cancel OS"), calls);
		assertTrue(screen.get().isFinishing());
	}

	@Override
	public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInfo, String scanReference) {
		calls.add("finish " + new String(cardInfo.getCardNumber()) + " " + new String(cardInfo.getExpiryDateMonth()) + "/"
				+ new String(cardInfo.getExpiryDateYear()) + " " + scanReference);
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
