package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

import com.ixrerex.netswipe.sdk.device.CameraUtils;
import com.ixrerex.netswipe.sdk.overlay.StringResolver;

/**
 * OnClickListener class for the camera switch button
 */

class CameraSwitchListener implements View.OnClickListener {
	final ScanCardActivity activity;

	CameraSwitchListener(ScanCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The button stays disabled during the whole switch so repeated taps cannot overlap a
		// release and a reopen. It is re-enabled from finally.
		v.setEnabled(false);

		try {
			// The current camera is released before opening another one. The old handle is kept
			// only to restore the static field if opening fails.
			activity.releaseCamera();

			// try to open camera
			final Camera previousCamera = ScanCardActivity.camera;
			ScanCardActivity.camera = CameraUtils.openDefaultCamera();

			if (ScanCardActivity.camera == null) { // check if camera could be opened
				ScanCardActivity.camera = previousCamera;
				Toast.makeText(activity.activityContext, StringResolver.getLocalizedString(activity.activityContext, "no_camera"), Toast.LENGTH_LONG).show();
			} else {
				// write identifier of current camera to a private SharedPreferences
				final SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				// The opened camera's id is persisted under "camera" so it can be read back later.
				editor.putInt("camera", CameraUtils.getCurrentCameraId());
				editor.commit();

				// pause polling thread
				if (activity.detectionThread != null) {
					// The glow hint is paused while the camera restarts.
					activity.detectionThread.setPaused(true);
				}

				// hide button bar during camera start
				activity.cardInfoPanel.setDropdownVisible(false);
			}

			// start camera
			activity.startCamera();

			// Re-registered so the activity's pre-draw work runs again after the restart.
			activity.previewSurface.getViewTreeObserver().addOnPreDrawListener(activity.preDrawListener);
		} finally {
			activity.handler.post(new EnableViewRunnable(this, v));
		}
	}
}
