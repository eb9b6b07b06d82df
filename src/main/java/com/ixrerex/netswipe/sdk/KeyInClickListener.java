/*
 * Handles the key-in button: it releases the camera, disables autofocus and broadcasts locally
 * that key-in was pressed.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class KeyInClickListener implements View.OnClickListener {
	final ScanCardActivity activity;

	KeyInClickListener(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.releaseCamera();

		// The preview callback checks this flag before calling autoFocus, so no focus request goes
		// to a released camera.
		activity.autoFocusSupported = false;

		// signal that key-in was pressed
		LocalBroadcastHelper.getInstance(activity.activityContext).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED"));
	}
}
