/*
 * Posted from the camera switch listener's finally block, so the clicked button is enabled again
 * even when switching throws.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class EnableViewRunnable implements Runnable {
	final CameraSwitchListener owner;
	final View view;

	EnableViewRunnable(CameraSwitchListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		view.setEnabled(true);
	}
}
