package com.ixrerex.netswipe.sdk.device;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;

import com.ixrerex.netswipe.sdk.enums.Orientation;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;

/**
 * Tracks the orientation of the scan screen. In NATIVE mode the activity turns with the display,
 * in PSEUDO mode the views are turned with the device (sensor angle), NONE does not turn at all.
 */
public class RotationManager {
	private final Activity activity;
	private final ScannerMode mode;
	private final int naturalOrientation;
	private Orientation orientation;
	private boolean enabled = true;

	public RotationManager(Activity activity, ScannerMode mode) {
		this.activity = activity;
		this.mode = mode;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		boolean wide = display.getWidth() > display.getHeight();
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		naturalOrientation = wide != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		orientation = fromDegrees(rotation * 90);
	}

	/**
	 * @param degrees clockwise turn of the display from its natural orientation
	 */
	private Orientation fromDegrees(int degrees) {
		if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE)
			degrees += 90;
		return Orientation.values()[(degrees / 90) % 4];
	}

	/**
	 * Takes a new device angle from the orientation sensor.
	 */
	public void updateOrientation(int degrees) {
		if (!enabled)
			return;
		if (mode == ScannerMode.PSEUDO)
			orientation = fromDegrees((degrees + 45) / 90 * 90);
		else if (mode == ScannerMode.NATIVE)
			orientation = fromDegrees(activity.getWindowManager().getDefaultDisplay().getRotation() * 90);
	}

	/**
	 * Stops following the device.
	 */
	public void disable() {
		enabled = false;
	}

	public boolean isRotationEnabled() {
		return enabled && mode != ScannerMode.NONE;
	}

	public boolean isMode(ScannerMode mode) {
		return this.mode == mode;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public boolean isOrientation(Orientation orientation) {
		return this.orientation == orientation;
	}

	/**
	 * @return Configuration.ORIENTATION_LANDSCAPE (2) or ORIENTATION_PORTRAIT for the device's natural orientation
	 */
	public int getNaturalOrientation() {
		return naturalOrientation;
	}

	public boolean isPortrait() {
		return orientation == Orientation.PORTRAIT || orientation == Orientation.INVERTED_PORTRAIT;
	}

	/**
	 * @return true if the screen is wider than high
	 */
	public boolean isSwapped() {
		return !isPortrait();
	}

	/**
	 * @return true in the upside-down orientations
	 */
	public boolean isFlipped() {
		return orientation == Orientation.INVERTED_PORTRAIT || orientation == Orientation.INVERTED_LANDSCAPE;
	}

	/**
	 * @return true if the camera's frames are turned by 90 degrees against the screen, so the card lies across them
	 */
	public boolean isLandscape() {
		int display = orientation.getDegrees() - (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
		return (CameraUtils.cameraOrientation + display) % 180 != 0;
	}

	/**
	 * @return true if the current layout of the activity is higher than wide
	 */
	public boolean isPortraitLayout() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public boolean supportsPortrait() {
		return mode != ScannerMode.NONE;
	}

	/**
	 * @return true if the bars may be hidden and shown by touch (NATIVE mode on a wide screen)
	 */
	public boolean canToggleBars() {
		return mode == ScannerMode.NATIVE && isSwapped();
	}
}
