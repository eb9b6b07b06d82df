/*
 * Broadcasts locally that the success feedback has finished, getting the broadcast helper through
 * the receiver's activity context.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;

class ShowSuccessRunnable implements Runnable {
	final ScanResultReceiver host;

	ShowSuccessRunnable(ScanResultReceiver host) {
		this.host = host;
	}

	@Override
	public void run() { // signal that the success feedback has finished
		LocalBroadcastHelper.getInstance(host.activity.activityContext).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED"));
	}
}
