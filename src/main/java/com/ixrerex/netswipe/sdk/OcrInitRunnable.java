/*
 * Runs on the activity handler: it restarts the camera, then creates the OCR client. The preview
 * callback skips frames while the client is still null.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.ocr.OcrClient;

class OcrInitRunnable implements Runnable {
	final OcrInitThread thread;

	OcrInitRunnable(OcrInitThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		// restart camera
		thread.activity.releaseCamera();
		thread.activity.startCamera();

		// init OCR library
		thread.activity.ocrClient = new OcrClient(thread.activity);
	}
}
