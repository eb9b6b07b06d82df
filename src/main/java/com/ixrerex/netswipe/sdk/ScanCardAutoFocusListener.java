/*
 * Autofocus callback: clears the pending flag so the preview callback may shoot again, and
 * restarts the 1000 ms refocus cooldown. It then re-adds the callback buffer so preview frames
 * keep arriving. The success value is ignored.
 */
package com.ixrerex.netswipe.sdk;

import android.hardware.Camera;

import com.ixrerex.netswipe.sdk.log.Logger;

class ScanCardAutoFocusListener implements Camera.AutoFocusCallback {
	final ScanCardActivity activity;

	ScanCardAutoFocusListener(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Logger.debug("ScanCardActivity", "autoFocus done");

		activity.autoFocusPending = false;
		activity.lastAutoFocusTime = System.currentTimeMillis();

		activity.callbackBuffer = activity.ensureCallbackBuffer(activity.callbackBuffer, activity.previewSize, ScanCardActivity.camera);
	}
}
