package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elnerio.android.lib.CheckoutDriver.*;
import static com.ixrerex.netswipe.sdk.ScannerDriver.*;

import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.jalverex.stubs.PaymentGatewayStandIn;
import com.jalverex.stubs.ScanServerStandIn;
import com.jalverex.stubs.StartApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs N1 and N2 from the checkout's card form: its camera button creates the scanner with the token and secret that
 * init answered (load balancer, client login), opens the scan screen, and a scanned card fills the form.
 */
@RunWith(RobolectricTestRunner.class)
public class NetswipeScannerTest {

	private PaymentGatewayStandIn gateway;
	private ScanServerStandIn server;
	private final PausedExecutorService tasks = new PausedExecutorService(); // the checkout's and the scanner's remote tasks

	@Before
	public void setUp() throws Exception {
		gateway = new PaymentGatewayStandIn("app-key-1");
		System.setProperty("checkout.url", gateway.url());
		server = ScanServerStandIn.start();
		ReflectionHelpers.setStaticField(NetswipeScanSDK.class, "instance", null);
		ScanCardActivity.camera = null;
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void tearDown() {
		CheckoutNavigator.getInstance().finishCheckout();
		gateway.stop();
	}

	/** Runs the remote tasks and what they post. */
	private void runTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (tasks.runAll() > 0);
	}

	/** Opens the checkout (init) and its card form, which creates the scanner (load balancer, login). */
	private CheckoutActivity openCardForm() {
		CheckoutActivity checkout = start();
		runTasks();
		click(screen(), "Credit card");
		runTasks();
		return checkout;
	}

	/** Opens the card form and clicks its camera button, which sits beside the card number. */
	private ScanCardActivity scanFromCardForm() throws InterruptedException {
		CheckoutActivity checkout = openCardForm();
		((ViewGroup) find(screen(), "Card number").getParent()).getChildAt(1).performClick();
		return startScanScreen(checkout).get();
	}

	@Test
	public void cameraButtonLogsInWithTheTokenAndSecretOfInitAndOpensTheScanScreen() throws Exception {
		StartApp.addBackCamera();

		ScanCardActivity scan = scanFromCardForm();

		assertEquals(Arrays.asList(ScanServerStandIn.API_TOKEN + " " + ScanServerStandIn.API_SECRET + " accepted"), server.logins);
		assertEquals("Acme", ((TextView) scan.findViewById(CardFormViews.titleTextId)).getText().toString());
		assertEquals(View.GONE, scan.findViewById(CardFormViews.bottomBarId).getVisibility());
		assertTrue(shadowOf(ScanCardActivity.camera).isPreviewing());
	}

	@Test
	public void wrongSecretShowsTheAuthenticationErrorWhoseDoneGoesBackToTheForm() throws Exception {
		gateway.systemVariables.put("netswipeApiSecret", "wrong");
		StartApp.addBackCamera();

		ScanCardActivity scan = scanFromCardForm();

		assertEquals(Arrays.asList(ScanServerStandIn.API_TOKEN + " wrong refused"), server.logins);
		View errorView = scan.findViewById(CardFormViews.bottomBarId);
		assertEquals(View.VISIBLE, errorView.getVisibility());
		assertTrue(((TextView) scan.findViewById(CardFormViews.errorTextViewId)).getText().toString().startsWith("Please register"));
		Button done = findButton(errorView, "Done");
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(scan.isFinishing());
		assertTrue(screen() instanceof CardEntryView);
		assertEquals("", ((TextView) find(screen(), "Card number")).getText().toString());
	}

	@Test
	public void deviceWithoutCameraGetsNoCameraButton() throws Exception {
		openCardForm();

		assertEquals(1, ((ViewGroup) find(screen(), "Card number").getParent()).getChildCount());
		assertTrue(server.logins.isEmpty());
	}

	@Test
	public void cardShownToTheCameraIsReadByTheServerAndFillsTheForm() throws Exception {
		server.nextScan("4111111111111111", "09", "28", 0);
		StartApp.addBackCamera();

		ScanCardActivity scan = scanFromCardForm();
		showCard(235); // sharpest first, then a little blurred
		for (int i = 1; i <= 4; i++) // the frame's four branches light up on the card's edges
			assertEquals(255, ((LayerDrawable) scan.scanFrame.getBackground()).getDrawable(i).getAlpha());
		for (int i = 0; i < 20 && !scan.cardFound; i++)
			showCard(150);
		runTasks();

		assertEquals(0xffebebeb, scan.frameBitmap.getPixel(scan.frameBitmap.getWidth() / 2, scan.frameBitmap.getHeight() / 2)); // the best shot is shown
		assertEquals(1, server.scans.size());
		assertTrue(Integer.parseInt(server.scans.get(0).get("mobileOCRImage")) > 0);
		assertEquals("true", server.scans.get(0).get("expiryRequired"));
		assertEquals(View.VISIBLE, scan.findViewById(CardFormViews.previewImageId).getVisibility()); // the card's brand, for 2 s

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(scan.isFinishing());
		assertEquals("4111111111111111", ((TextView) find(screen(), "Card number")).getText().toString());
		assertEquals("09/28", ((TextView) find(screen(), "Expiry (MM/YY)")).getText().toString());
	}
}
