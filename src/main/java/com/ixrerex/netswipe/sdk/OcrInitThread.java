/*
 * Posts the OCR init runnable so that the work runs on the handler's thread.
 */
package com.ixrerex.netswipe.sdk;

class OcrInitThread extends Thread {
	final ScanCardActivity activity;

	OcrInitThread(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new OcrInitRunnable(this));
	}
}
