package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.CameraUtils;
import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.enums.Orientation;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.netswipe.sdk.ocr.FrameData;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionResult;

import java.util.Arrays;

/**
 * Handles each preview frame: feeds it to OCR, and on a recommended shot freezes the image, gives
 * feedback and broadcasts the JPEG.
 */
class CardPreviewCallback implements Camera.PreviewCallback {
	final ScanCardActivity activity;

	CardPreviewCallback(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(final byte[] previewData, Camera camera) {
		// Preview is live only once frames arrive. The background is cleared and the scan frame
		// and orientation listener are enabled once.
		if (activity.firstStart) {
			activity.previewSurface.setBackgroundColor(Color.TRANSPARENT);
			activity.scanFrame.setVisibility(View.VISIBLE);

			// enable orientation listener
			activity.orientationListener.enable();
			activity.orientationEnabled = true;
			activity.firstStart = false;
		}

		if (activity.ocrClient == null ||    // check if OCR is initialized
				ScanCardActivity.camera == null ||    // check if camera is still running 
				activity.cardFound ||    // check if card has already been found
				CameraUtils.isWithinFrameInterval(7, activity.lastFrameTime)) { // check if frame interval between last card and current frame are within allowed range
			// Skipped frames still pass through ensureCallbackBuffer so the preview keeps
			// delivering callbacks.
			activity.callbackBuffer = activity.ensureCallbackBuffer(activity.callbackBuffer, activity.previewSize, ScanCardActivity.camera);
			return;
		}

		// run card detection
		final CardDetectionResult ocrCardDetectionResult = activity.ocrClient.feedNextImageData(activity.previewSize, activity.previewSurface, activity.mRotationManager, previewData, ScanCardActivity.previewWidth, ScanCardActivity.previewHeight);

		// only stop if result is non-null
		if (ocrCardDetectionResult == null) {
			Logger.debug("ScanCardActivity", "ocrCardDetectionResult is null");
		} else {
			// update card corners
			activity.scanFrame.setLayerVisibility(ocrCardDetectionResult.hasTopLine(), ocrCardDetectionResult.hasRightLine(), ocrCardDetectionResult.hasBottomLine(), ocrCardDetectionResult.hasLeftLine());

			// cardDetected drives the poll thread's flash hint. It follows needToTurnOnFlash on
			// every non-null result.
			activity.cardDetected = ocrCardDetectionResult.needToTurnOnFlash();

			// check if auto focus if required
			if (activity.autoFocusSupported && !activity.autoFocusPending && ocrCardDetectionResult.needRefocus() && (System.currentTimeMillis() - activity.lastAutoFocusTime > 1000L)) {
				Logger.debug("ScanCardActivity", "autoFocus start");

				// trigger auto focus
				ScanCardActivity.camera.autoFocus(activity.autoFocusCallback);
				activity.autoFocusPending = true;
			}

			// check first if no autofocus pending and detection process was not interrupted
			if (!activity.autoFocusPending && ocrCardDetectionResult.isRecommendedToShoot() && activity.scanRunning) {
				activity.scanFrame.setOnTouchListener(null);

				// card detected
				activity.cardFound = true;

				// stop camera
				ScanCardActivity.camera.stopPreview();

				// The best shot is fetched before clearFrames releases the stored frames at the
				// end.
				final byte[] ocrFrameCard = activity.ocrClient.getFrame(ocrCardDetectionResult.getBestShotImageIndex());

				// A null buffer means no further frames are queued.
				activity.callbackBuffer = null;

				// disable rotation listener
				activity.mRotationManager.disable();
				if (activity.orientationEnabled)
					activity.orientationListener.disable();

				// disable camera preview
				activity.handler.post(new StopPreviewRunnable(this));

				activity.dimOverlay.fadeTo(1f, true);
				activity.cardInfoPanel.setPanelEnabled(false);

				if (activity.vibrate) { // vibrate
					Vibrator vibrator;
					try {
						vibrator = (Vibrator) activity.activityContext.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100L);
					} catch (Exception e) {
					} // ignore these exceptions
				}
				if (activity.playSound != -1) { // play sound
					try {
						final MediaPlayer mp = MediaPlayer.create(activity.activityContext, activity.playSound);
						mp.setOnCompletionListener(new PlayerReleaseListener(this)); // automatically release media player after it finishes playing
						mp.start();
					} catch (Exception e) {
					} // ignore these exceptions
				}

				// hide corners and fade out footer bar
				activity.scanFrame.setCornerVisibility(false);
				// The success line replaces the corner layers as feedback.
				activity.scanFrame.setLayerVisibility(false, false, false, false);
				activity.findViewById(CardFormViews.brandRowId).setVisibility(View.INVISIBLE);

				activity.scanFrame.setSuccessLineVisibility(true);

				activity.successShown = true;

				// A pending error overrides success. The return skips the bitmap, the detected
				// broadcast and the frame cleanup.
				if (!activity.pendingErrorText.equals("")) { // error during detection process -> show error instead of success feedback
					activity.showError(activity.pendingErrorText, activity.pendingErrorAllowRetry);

					return;
				}

				// remove card face imageView
				activity.fadeAnimation.reset();
				activity.scanLine.startAnimation(activity.fadeAnimation);

				// hide button bar
				activity.cardInfoPanel.setDropdownVisible(false);

				// convert YUV preview data into RGB bitmap
				try {
					// clean up old bitmap
					if (activity.frameBitmap != null && !activity.frameBitmap.isRecycled()) {
						// eraseColor throws on immutable bitmaps, so old card pixels are blanked
						// only when the bitmap is mutable.
						if (activity.frameBitmap.isMutable()) {
							activity.frameBitmap.eraseColor(Color.BLACK);
						}

						activity.frameBitmap.recycle();
						activity.frameBitmap = null;
					}

					// convert YUV into ARGB
					activity.frameBitmap = Bitmap.createBitmap(activity.previewSize.width, activity.previewSize.height, Bitmap.Config.ARGB_8888);
					// The frame is read as NV21 with a row stride equal to the preview width.
					final int[] argb8888 = ScanCardActivity.convertYUV420_NV21toRGB8888(ocrFrameCard, activity.previewSize.width, activity.previewSize.height);
					activity.frameBitmap.setPixels(argb8888, 0, activity.previewSize.width, 0, 0, activity.previewSize.width, activity.previewSize.height);
				} catch (final Exception e) {
					e.printStackTrace();
				}

				// create jpeg image data
				final FrameData frameImage = activity.ocrClient.createFrameImage(activity.previewSize, activity.previewSurface, activity.mRotationManager, activity.frameBitmap, 800, 600);

				// create matrix to rotate and scale bitmap
				final Matrix matrix = new Matrix();
				float scaleX;
				float scaleY;

				// This maps the bitmap onto the view, swapping axes unless the sensor and view
				// already match. Example: a 1280x720 frame on a 720x1280 portrait view gives
				// scaleX = 720/720 = 1 and scaleY = 1280/1280 = 1.
				if (activity.mRotationManager.isMode(ScannerMode.NATIVE) && activity.mRotationManager.isSwapped()) { // rotated landscape devices
					scaleX = (float) activity.previewSurface.getWidth() / activity.frameBitmap.getWidth();
					scaleY = (float) activity.previewSurface.getHeight() / activity.frameBitmap.getHeight();
				} else { // portrait devices
					scaleX = (float) activity.previewSurface.getWidth() / activity.frameBitmap.getHeight();
					scaleY = (float) activity.previewSurface.getHeight() / activity.frameBitmap.getWidth();
				}

				// scale bitmap
				matrix.postScale(scaleX, scaleY);

				// rotate bitmap
				if (activity.mRotationManager.isMode(ScannerMode.NATIVE)) {
					if (CameraUtils.frontFacing) { // front camera -> reversed rotation
						if (activity.mRotationManager.isPortrait()) { // portrait devices
							matrix.postRotate(activity.mRotationManager.isFlipped() ? 90 : 270);
							// Rotating about the origin moves the image off-view: 90 degrees
							// pushes it to negative x, 270 degrees to negative y. The translate by
							// width or height brings it back.
							matrix.postTranslate(activity.mRotationManager.isFlipped() ? activity.previewSurface.getWidth() : 0, activity.mRotationManager.isFlipped() ? 0 : activity.previewSurface.getHeight());
						} else if (activity.mRotationManager.isOrientation(Orientation.INVERTED_LANDSCAPE)) { // landscape devices
							// Rotating 180 degrees about the view centre needs no translate.
							matrix.postRotate(180f, activity.previewSurface.getWidth() / 2f, activity.previewSurface.getHeight() / 2f);
						}
					} else { // rear camera
						if (activity.mRotationManager.isPortrait()) { // portrait devices
							matrix.postRotate(activity.mRotationManager.isFlipped() ? 270 : 90);
							matrix.postTranslate(activity.mRotationManager.isFlipped() ? 0 : activity.previewSurface.getWidth(), activity.mRotationManager.isFlipped() ? activity.previewSurface.getHeight() : 0);
						} else if (activity.mRotationManager.isOrientation(Orientation.INVERTED_LANDSCAPE)) { // landscape devices
							matrix.postRotate(180f, activity.previewSurface.getWidth() / 2f, activity.previewSurface.getHeight() / 2f);
						}
					}
				} else { // force ROTATION_90
					if (CameraUtils.frontFacing) { // front camera -> reversed rotation
						if (activity.mRotationManager.isPortrait()) { // portrait devices
							matrix.postRotate(270);
							matrix.postTranslate(0, activity.previewSurface.getHeight());
						} else { // landscape devices
							matrix.postRotate(90);
							matrix.postTranslate(activity.previewSurface.getWidth(), 0);
						}
					} else { // rear camera
						matrix.postRotate(90);
						matrix.postTranslate(activity.previewSurface.getWidth(), 0);
					}
				}

				// update previewView's bitmap
				activity.previewSurface.setImage(activity.frameBitmap, matrix);
				activity.previewSurface.setWillNotDraw(false);

				// signal scanning finished
				final Intent i = new Intent("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
				// Orientation, camera and flash are sent as strings: "portrait"/"landscape",
				// "front"/"back", "true"/"false".
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED", frameImage.jpegData);
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_WIDTH", frameImage.width);
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_HEIGHT", frameImage.height);
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_ORIENTATION_MODE", activity.mRotationManager.isPortrait() ? "portrait" : "landscape");
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_CAMERA_POSITION", CameraUtils.frontFacing ? "front" : "back");
				i.putExtra("com.ixrerex.sdk.DATA_SCANNING_FLASH_MODE", ScanCardActivity.flashOn ? "true" : "false");

				LocalBroadcastHelper.getInstance(activity.activityContext).sendBroadcast(i);

				// allow GC to free memory
				frameImage.jpegData = null;
				Arrays.fill(ocrFrameCard, (byte) 0);

				// release frames
				activity.ocrClient.clearFrames();
			} else {
				activity.callbackBuffer = activity.ensureCallbackBuffer(activity.callbackBuffer, activity.previewSize, ScanCardActivity.camera);
			}
			// Updated only for non-null results, so the frame-interval check measures from the
			// last analysed frame.
			activity.lastFrameTime = System.currentTimeMillis();
		}
	}
}
