package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elnerio.android.lib.CheckoutDriver.*;

import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.util.CheckoutNavigator;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The scanner opened from the checkout's card form: its camera button creates the scanner with the token and
 * secret that init answered (load balancer, client login) and opens the scan screen; a scanned or keyed-in card fills
 * the form, and Back returns to it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetswipeScannerTest extends ScannerDriver {

	private PaymentGatewayStandIn gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new PaymentGatewayStandIn("app-key-1");
		System.setProperty("checkout.url", gateway.url());
	}

	@After
	public void tearDown() {
		CheckoutNavigator.getInstance().finishCheckout();
		gateway.stop();
	}

	/** Opens the checkout (init) and its card form, which creates the scanner (load balancer, login). */
	private CheckoutActivity openCardForm() {
		CheckoutActivity checkout = start();
		runRemoteTasks();
		click(screen(), "Credit card");
		runRemoteTasks();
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
		showCardUntilFound(scan, 150);
		runRemoteTasks();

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

	@Test
	public void cardKeyedInOnTheScanScreenFillsTheFormWithItsNumberAndExpiry() throws Exception {
		StartApp.addBackCamera();

		EnterCardDetailsActivity details = keyIn(scanFromCardForm());
		EditText number = field(details, CardFormViews.cardNumberInputId);
		type(number, "4111111111111111");
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		typeExpiry(details, "12", year);
		assertEquals(View.GONE, details.findViewById(CardFormViews.cvvInputId).getVisibility()); // the form asks for it
		details.findViewById(CardFormViews.finishButtonId).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(details.isFinishing());
		assertEquals("4111111111111111", ((TextView) find(screen(), "Card number")).getText().toString());
		assertEquals("12/" + year, ((TextView) find(screen(), "Expiry (MM/YY)")).getText().toString());
	}

	@Test
	public void backOnTheScanScreenReleasesTheCameraAndReturnsToTheForm() throws Exception {
		StartApp.addBackCamera();

		ScanCardActivity scan = scanFromCardForm();
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();

		assertTrue(scan.isFinishing());
		assertEquals(null, ScanCardActivity.camera);
		assertTrue(screen() instanceof CardEntryView);
		assertEquals("", ((TextView) find(screen(), "Card number")).getText().toString());
	}
}
