package com.ixrerex.netswipe.sdk.device;

import android.hardware.Camera;

/**
 * Opens the camera on API levels below 9, which know only one camera.
 */
class LegacyCameraOpener {

	static Camera openCamera() {
		return Camera.open();
	}
}
