package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.jalverex.stubs.ScanServerStandIn;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opening, scanning and cancelling through the scanner's API: the scan screen's preview on a short screen and its
 * camera when the engine library must be extracted again; a card the server cannot read, scan again and done; what
 * the callback hears of Back and of the system stopping the scan (Back from the checkout's card form is in
 * NetswipeScannerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetswipeCameraScanTest extends ScannerDriver {

	@Before
	public void setUp() {
		createScannerOnBareActivity();
	}

	/** Shows the card until the screen has found it, then lets the scan go to the server and its answer come back. */
	private void scanCard(ScanCardActivity scan) throws InterruptedException {
		showCardUntilFound(scan, 220);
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
		assertEquals(server.scans.get(0).get("digitalFingerprint"), server.scans.get(1).get("digitalFingerprint")); // the device's id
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
	public void backCancelsForTheUserAndTheSystemStoppingTheScanScreenCancelsForTheOs() throws Exception {
		scanner.openNetswipeScanner();
		ActivityController<ScanCardActivity> screen = startScanScreen(host);
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("cancel USER"), calls);

		scanner.openNetswipeScanner();
		screen = startScanScreen(host);
		screen.pause().stop();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("cancel USER", "cancel OS"), calls);
		assertTrue(screen.get().isFinishing());
		assertEquals(null, ScanCardActivity.camera);
	}

	@Test
	@Config(qualifiers = "w320dp-h400dp-xhdpi")
	public void previewTallerThanAShortScreenOverlapsItsTopAndBottomEvenly() throws Exception {
		scanner.openNetswipeScanner();
		ScanCardActivity scan = startScanScreen(host).get();

		ViewGroup.MarginLayoutParams preview = (ViewGroup.MarginLayoutParams) scan.previewSurface.getLayoutParams();
		assertTrue(preview.height > scan.rootView.getHeight());
		assertEquals((scan.rootView.getHeight() - preview.height) / 2, preview.topMargin);
	}

	@Test
	public void scanScreenStartsTheCameraWhenTheEngineLibraryOnceExtractedIsGone() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(host).edit()
				.putString("LIB_JNI_INTERFACE_CHECKSUM", "de28ebe1e55dcc4c02f433a3dd5ba4847385a7948acbeffb487261ed46cd1948").commit();
		scanner.openNetswipeScanner();
		startScanScreen(host);

		assertTrue(shadowOf(ScanCardActivity.camera).isPreviewing());
	}
}
