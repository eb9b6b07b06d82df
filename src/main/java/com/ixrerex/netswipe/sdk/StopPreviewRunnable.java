/*
 * Detaches the preview display on the handler thread after the preview callback has stopped the
 * preview. An IOException from detaching is ignored.
 */
package com.ixrerex.netswipe.sdk;

import java.io.IOException;

class StopPreviewRunnable implements Runnable {
	final CardPreviewCallback owner;

	StopPreviewRunnable(CardPreviewCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			ScanCardActivity.camera.setPreviewDisplay(null);
		} catch (IOException e) {
		}
	}
}
