/*
 * Steps the scan controller's state from local broadcasts sent by the scan and card-details
 * screens; the controller registers this receiver in start(). Each action updates shared
 * controller fields such as scanStep, cardImage or retryCount. It then starts remote calls, opens
 * the next activity or sends a result broadcast.
 */
package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.ScanState;

import java.util.Arrays;

class ScanStateReceiver extends BroadcastReceiver
{
	final NetswipeScanController controller;

	ScanStateReceiver(final NetswipeScanController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		//Set SDK-Status when scanning starts
		if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_STARTED"))
		{
			// Only a scan that starts again after an earlier one logs in anew, because the
			// controller's constructor started just the first login.
			if (controller.scanStep != ScanState.NOT_STARTED)
				controller.remoteManager.startLoginTask();

			controller.scanStep = ScanState.SCANNING;
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED"))
		{
			// The previous image is zeroed before it is replaced, so its bytes do not linger; a
			// missing extra leaves cardImage null.
			if (controller.cardImage != null)
				Arrays.fill(controller.cardImage, (byte) 0);
			controller.cardImage = null;
			controller.cardImage = intent.getByteArrayExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED");
			// Missing width or height extras become 0, giving for example "0x480".
			final String cardSize = intent.getIntExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_WIDTH", 0) + "x" + intent.getIntExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_HEIGHT", 0);
			controller.remoteManager.startOcrScanTask(controller.cardImage, controller.lastLocation, controller.sessionId, controller.expiryInputEnabled, controller.supportedCreditCardTypes,
					controller.ocrSettings, intent.getStringExtra("com.ixrerex.sdk.DATA_SCANNING_CAMERA_POSITION"), intent.getStringExtra("com.ixrerex.sdk.DATA_SCANNING_ORIENTATION_MODE"),
					cardSize, intent.getStringExtra("com.ixrerex.sdk.DATA_SCANNING_FLASH_MODE"));
			// Location is no longer needed once it has gone out with the image.
			controller.stopLocationUpdates();
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN"))
		{
			controller.startScanCardActivity();
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED"))
		{
			// Manual entry cancels pending remote work and location updates, then opens the
			// details screen with empty card information and an empty scan reference.
			controller.remoteManager.stop();
			controller.stopLocationUpdates();
			controller.scanStep = ScanState.ENTER_CARD_DETAILS_MANUALLY;
			controller.startEnterCardDetailsActivity(new NetswipeCardInformation(controller.supportedCreditCardTypes), "", false);
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED"))
		{
			controller.scanStep = ScanState.ENTER_CARD_DETAILS_SCANNED;
			// The details screen opens when a CVC or custom fields still need input, or while OCR
			// is polling. Otherwise a finished OCR call returns the card directly; in any other
			// remote state nothing happens.
			if (controller.cvcInputEnabled || controller.customFields.size() > 0 || controller.remoteManager.getCurrentState() == ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING)
			{
				controller.startEnterCardDetailsActivity(controller.cardInformation, controller.scanReference, controller.expiryDateProvided);
			}
			else if (controller.remoteManager.getCurrentState() == ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED)
				controller.broadcastCardDetails(controller.cardInformation, controller.scanReference);
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE"))
		{
			LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES"));
			// After all screens close, the result is a cancel when no card data exists or it was
			// cleared; otherwise the scanned details are returned.
			if (controller.cardInformation == null || controller.cardInformation.isCleared())
			{
				//broadcast sdk closed
				LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SDK_CANCELED"));
			}
			else
			{
				Intent cardDetailsIntent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
				cardDetailsIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", controller.cardInformation);
				cardDetailsIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", controller.scanReference);
				LocalBroadcastHelper.getInstance(context).sendBroadcast(cardDetailsIntent);
			}
		}
		else if (action.equals("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"))
		{
			// The controller's error handlers compare this count with maxRetries to decide whether
			// to offer a retry.
			controller.retryCount++;
		}
	}
}
