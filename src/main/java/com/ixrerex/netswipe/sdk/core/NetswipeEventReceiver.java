package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;

class NetswipeEventReceiver extends BroadcastReceiver
{
	final NetswipeScanSDK controller;

	NetswipeEventReceiver(final NetswipeScanSDK controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (action.equals("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED"))
		{
			if (controller.callback != null)
				controller.callback.netswipeScanAttempt(intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"));
		}
		else
		{
			if (action.equals("com.ixrerex.sdk.ACTION_SDK_CANCELED") && controller.callback != null)
				controller.callback.netswipeScannerDidCancel((intent.getBooleanExtra("com.ixrerex.sdk.DATA_CANCEL_TYPE_USER", true)) ? NetswipeCancelType.USER : NetswipeCancelType.OS);
			else if (action.equals("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED") && controller.callback != null)
				controller.callback.netswipeScannerDidFinishWithCardInfo(intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"),
						intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"));
			LocalBroadcastHelper.getInstance(controller.activity).unregisterReceiver(controller.scanReceiver);
			controller.config.destroy();
		}
	}
}
