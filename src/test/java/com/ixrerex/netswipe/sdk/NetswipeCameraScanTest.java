package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixrerex.netswipe.sdk.ScannerDriver.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.jalverex.stubs.ScanServerStandIn;
import com.jalverex.stubs.StartApp;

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

/** Jobs N2 and N5: a card the server cannot read, scan again and done; cancel by Back and by the system. */
@RunWith(RobolectricTestRunner.class)
public class NetswipeCameraScanTest implements INetswipeScannerCallback {

	private final List<String> calls = new ArrayList<String>();
	private final PausedExecutorService remoteTasks = new PausedExecutorService();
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
		StartApp.addBackCamera();
		scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this,
				new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD)));
		runRemoteTasks();
	}

	/** Runs the scanner's remote tasks and what they post. */
	private void runRemoteTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (remoteTasks.runAll() > 0);
	}

	/** Shows the card until the screen has found it, then lets the scan go to the server and its answer come back. */
	private void scanCard(ScanCardActivity scan) throws InterruptedException {
		for (int i = 0; i < 20 && !scan.cardFound; i++)
			showCard(220);
		runRemoteTasks();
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
		Button scanAgain = findButton(errorView, "Scan again");
		assertEquals(View.VISIBLE, scanAgain.getVisibility());
		assertEquals(View.GONE, findButton(errorView, "Done").getVisibility());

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
		assertEquals(View.GONE, findButton(errorView, "Scan again").getVisibility());
		findButton(errorView, "Done").performClick();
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
