package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrerex.netswipe.sdk.overlay.BitmapSurfaceView;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the scan screen as a user does: opens it, holds a card in front of its camera, finds its buttons. */
public class ScannerDriver {

	private static int framesTaken; // buffers of the camera that frames were written into

	/** Opens the scan screen the scanner started from the given activity, and starts its camera as the surface would. */
	static ActivityController<ScanCardActivity> startScanScreen(Activity from) throws InterruptedException {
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
}
