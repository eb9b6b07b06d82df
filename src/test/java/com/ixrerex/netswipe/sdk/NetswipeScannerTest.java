package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** Job N1: create the scanner (platform and camera check, load balancer, client login) and open it. */
@RunWith(RobolectricTestRunner.class)
public class NetswipeScannerTest implements INetswipeScannerCallback {

	private final List<String> calls = new ArrayList<String>();
	private final ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD));
	private final PausedExecutorService remoteTasks = new PausedExecutorService();
	private ScanServerStandIn server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = ScanServerStandIn.start();
		ReflectionHelpers.setStaticField(NetswipeScanSDK.class, "instance", null);
		ScanCardActivity.camera = null;
		ShadowPausedAsyncTask.overrideExecutor(remoteTasks);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void addBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** Runs the scanner's remote tasks (load balancer, then login) and what they post. */
	private void runRemoteTasks() {
		do {
			ShadowLooper.idleMainLooper();
		} while (remoteTasks.runAll() > 0);
	}

	private ScanCardActivity openScanScreen(NetswipeScanSDK scanner) {
		scanner.openNetswipeScanner();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(ScanCardActivity.class.getName(), started.getComponent().getClassName());
		ScanCardActivity scan = Robolectric.buildActivity(ScanCardActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		return scan;
	}

	@Test
	public void rightCredentialsLogInAndOpenTheScanScreenWithTheCamera() throws Exception {
		addBackCamera();

		NetswipeScanSDK scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this, types);
		runRemoteTasks();
		ScanCardActivity scan = openScanScreen(scanner);
		BitmapSurfaceView preview = (BitmapSurfaceView) scan.findViewById(CardFormViews.cardViewId);
		scan.surfaceCreated(preview.getHolder());
		for (int i = 0; i < 200 && ScanCardActivity.camera == null; i++) { // OcrInitThread posts the camera start
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}

		assertEquals(Arrays.asList(ScanServerStandIn.API_TOKEN + " " + ScanServerStandIn.API_SECRET + " accepted"), server.logins);
		assertEquals("Acme", ((TextView) scan.findViewById(CardFormViews.titleTextId)).getText().toString());
		assertEquals(View.GONE, scan.findViewById(CardFormViews.bottomBarId).getVisibility());
		assertTrue(shadowOf(ScanCardActivity.camera).isPreviewing());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void wrongSecretShowsTheAuthenticationErrorAndDoneCancels() throws Exception {
		addBackCamera();

		NetswipeScanSDK scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, "wrong", this, types);
		runRemoteTasks();
		ScanCardActivity scan = openScanScreen(scanner);

		assertEquals(Arrays.asList(ScanServerStandIn.API_TOKEN + " wrong refused"), server.logins);
		View errorView = scan.findViewById(CardFormViews.bottomBarId);
		assertEquals(View.VISIBLE, errorView.getVisibility());
		assertTrue(((TextView) scan.findViewById(CardFormViews.errorTextViewId)).getText().toString().startsWith("Please register"));
		Button done = findButton(errorView, "Done");
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("cancel USER"), calls);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void deviceWithoutCameraIsNotSupported() throws Exception {
		NetswipeScanSDK scanner = NetswipeScanSDK.createNetswipeScanner(host, ScanServerStandIn.API_TOKEN, ScanServerStandIn.API_SECRET, this, types);

		assertNull(scanner);
		assertEquals(Arrays.asList("platformNotSupported"), calls);
		runRemoteTasks();
		assertTrue(server.logins.isEmpty());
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

	@Override
	public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInfo, String scanReference) {
		calls.add("finish " + new String(cardInfo.getCardNumber()) + " " + scanReference);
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
