/*
 * Handles backoffice updates for the card-entry screen and saves the reported scan status and scan
 * reference on the activity. On OK it copies the number, and the expiry date when one is expected,
 * into the activity's card information. It then validates: success hands the pie button its
 * listener, failure falls back to the submit button. Unreadable or timed-out scans show an error,
 * and any other status shows pending progress.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;

class EnterCardDetailsReceiver extends BroadcastReceiver {
	final EnterCardDetailsActivity activity;

	EnterCardDetailsReceiver(EnterCardDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.debug(EnterCardDetailsActivity.logTag, "received message: " + action);

		if (action.equals("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE")) {
			// get progress count from intent
			final int count = intent.getIntExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", 0);

			// get current state from intent
			activity.scanStatus = (ScanStatus) intent.getSerializableExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE");
			// Status may be null when the extra is missing; such a status takes the
			// pending-progress branch.
			Logger.debug(EnterCardDetailsActivity.logTag, "backoffice state: " + activity.scanStatus);

			// Must be present, because the clear at the end dereferences it for every status.
			NetswipeCardInformation cardInformation = intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
			activity.scanReference = intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE");

			// The copy needs an existing activity card information object; without one an OK
			// status falls through to the pending-progress branch.
			if (activity.scanStatus == ScanStatus.OK && activity.cardInformation != null) {
				activity.pieButton.startAnimation();

				activity.cardInformation.setCardNumber(new StringBuilder().append(cardInformation.getCardNumber()));

				if (activity.expiryDateProvided) {
					// Copies into new arrays before the received object is cleared below.
					char[] expiryDateMonth = new char[cardInformation.getExpiryDateMonth().length];
					System.arraycopy(cardInformation.getExpiryDateMonth(), 0, expiryDateMonth, 0, expiryDateMonth.length);
					activity.cardInformation.setExpiryDateMonth(expiryDateMonth);

					char[] expiryDateYear = new char[cardInformation.getExpiryDateYear().length];
					System.arraycopy(cardInformation.getExpiryDateYear(), 0, expiryDateYear, 0, expiryDateYear.length);
					activity.cardInformation.setExpiryDateYear(expiryDateYear);
				}

				// validate copied data
				if (activity.validateInput()) {
					activity.pieButton.setListener(activity);
				} else {
					// validation failed -> show submit button
					activity.remoteState = ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED;

					activity.pieButton.setVisibility(View.GONE);
					activity.submitButton.setVisibility(View.VISIBLE);
				}
			} else if (activity.scanStatus == ScanStatus.NOT_READABLE || activity.scanStatus == ScanStatus.TIMEOUT) {
				// The error only appears while the pie button is still shown.
				if (activity.pieButton.getVisibility() == View.VISIBLE) {
					// show error
					activity.showError(null, true);
				}
			} else { // show pending scan progress
				activity.showPendingScan();
				// Float division over six steps, for example count 3 gives 3 * 100 / 6.0 = 50.0
				// percent.
				activity.pieButton.setPercentage(count * 100 / 6.0F);
			}

			// Clears the received card data for every status once its values have been copied.
			cardInformation.clear();
		}
	}
}
