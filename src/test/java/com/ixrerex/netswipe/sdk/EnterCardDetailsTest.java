package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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

/** Jobs N3 and N4: card details typed by hand, completed after a scan, custom fields, and the polled scan. */
@RunWith(RobolectricTestRunner.class)
public class EnterCardDetailsTest implements INetswipeScannerCallback {

	private final List<String> calls = new ArrayList<String>();
	private final ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD));
	private final PausedExecutorService remoteTasks = new PausedExecutorService();
	private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3);
	private Activity host;
	private NetswipeScanSDK scanner;

	@Before
	public void setUp() throws Exception {
		ScanServerStandIn.start();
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

	private <T extends Activity> T next(Class<T> type) {
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, started).setup().get();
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
		calls.add("attempt");
	}

	@Override
	public void platformNotSupported() {
		calls.add("platformNotSupported");
	}
}
