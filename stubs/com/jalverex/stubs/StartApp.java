// The host's part of starting the program: starts the stand-ins (SIP engine, payment gateway, VoIP provider, card scanner's
// server), gives the device a back camera, launches SipHome under Robolectric,
// prints the texts on screen and writes a picture of it to target/SipHome.png. Run: mvn -q test -Dtest=StartApp
package com.jalverex.stubs;

import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalverex.ui.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SipServiceStandIn.register(RuntimeEnvironment.getApplication());
		PaymentGatewayStandIn gateway = new PaymentGatewayStandIn("YOUR_ZOOZ_APP_KEY");
		System.setProperty("checkout.url", gateway.url());
		System.setProperty("checkout.sandbox.url", gateway.url());
		System.out.println("Payment gateway stand-in: " + gateway.url());
		VoipProviderStandIn provider = new VoipProviderStandIn(gateway::paidAmount);
		System.setProperty("jalverex.create.url", provider.url());
		System.setProperty("jalverex.topup.url", provider.url());
		System.out.println("VoIP provider stand-in: " + provider.url());
		ScanServerStandIn.start();
		System.out.println("Card scanner's server stand-in: " + System.getProperty("netswipe.loadbalancer.url"));
		addBackCamera();
		Activity home = Robolectric.setupActivity(SipHome.class);
		View root = home.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/SipHome.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/SipHome.png");
	}

	/** The device's back camera, turned as a phone's is; the card scanner offers its button only with a camera. */
	public static void addBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
