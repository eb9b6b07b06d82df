/*
 * Restarts the camera of the listener's activity by releasing it and starting it again; the
 * release comes first so the device is freed before it is reopened.
 */
package com.ixrerex.netswipe.sdk;

class OrientationRefreshRunnable implements Runnable {
    final ScreenOrientationListener orientationListener;

    OrientationRefreshRunnable(ScreenOrientationListener screenOrientationListener) {
        orientationListener = screenOrientationListener;
    }

    @Override
    public void run() {
        orientationListener.activity.releaseCamera();
        orientationListener.activity.startCamera();
    }
}
