/*
 * Passes the SDK's local broadcasts on to the NetswipeScanSDK callback. A new scan reference is
 * reported without ending the session, while every other action it receives ends the session.
 * Ending the session means the callback is told of a cancel or of finished card details where that
 * applies, then the scanner's receiver is unregistered and its config destroyed.
 */
package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;

class NetswipeEventReceiver extends BroadcastReceiver
{
	final NetswipeScanSDK scanner;

	NetswipeEventReceiver(final NetswipeScanSDK scanner)
	{
		this.scanner = scanner;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (action.equals("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED"))
		{
			if (scanner.callback != null)
				scanner.callback.netswipeScanAttempt(intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"));
		}
		else
		{
			// A missing cancel-type extra counts as a user cancel, because the default passed is
			// true; only an explicit false maps to OS.
			if (action.equals("com.ixrerex.sdk.ACTION_SDK_CANCELED") && scanner.callback != null)
				scanner.callback.netswipeScannerDidCancel((intent.getBooleanExtra("com.ixrerex.sdk.DATA_CANCEL_TYPE_USER", true)) ? NetswipeCancelType.USER : NetswipeCancelType.OS);
			else if (action.equals("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED") && scanner.callback != null)
				scanner.callback.netswipeScannerDidFinishWithCardInfo(intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"),
						intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"));
			// This teardown runs even when the callback is null, so closing the session does not
			// depend on a callback being set.
			LocalBroadcastHelper.getInstance(scanner.activity).unregisterReceiver(scanner.scanReceiver);
			scanner.config.destroy();
		}
	}
}
