package com.ixrerex.netswipe.sdk;

import android.hardware.Camera;

import com.ixrerex.netswipe.sdk.device.log.Logger;

class ScanCardAutoFocusListener implements Camera.AutoFocusCallback {
	final ScanCardActivity activity;

	ScanCardAutoFocusListener(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Logger.d("ScanCardActivity", "autoFocus done");

		activity.autoFocusPending = false;
		activity.lastAutoFocusTime = System.currentTimeMillis();

		activity.previewBuffer = activity.ensureCallbackBuffer(activity.previewBuffer, activity.previewSize, ScanCardActivity.camera);
	}
}
