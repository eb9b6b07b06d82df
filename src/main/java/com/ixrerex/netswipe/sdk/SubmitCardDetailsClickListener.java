/*
 * Handles submission of the card details form. It first hides the keyboard, then picks one of
 * three outcomes: reject an unsupported card in manual mode, wait for or report an OCR scan that
 * has not finished well, or broadcast the entered card information and finish. In the first two
 * outcomes the expiry, CVC and custom fields are disabled.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.ScanState;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;
import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.overlay.LabeledEditLayout;

class SubmitCardDetailsClickListener implements View.OnClickListener {

    final EnterCardDetailsActivity activity;

    SubmitCardDetailsClickListener(EnterCardDetailsActivity enterCardDetailsActivity) {
        activity = enterCardDetailsActivity;
    }

    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The CVC field's window token is used to hide the soft keyboard for the whole window.
        imm.hideSoftInputFromWindow(activity.cvcField.getWindowToken(), 0);

        boolean disableInput;

        if (activity.scanStep == ScanState.ENTER_CARD_DETAILS_MANUALLY && activity.cardInformation.isCardTypeUnsupported()) {
            // card issuer not supported when manual entry
            activity.showUnsupportedCard();
            disableInput = true;
        } else if (activity.scanStep != ScanState.ENTER_CARD_DETAILS_MANUALLY && activity.remoteState != ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED && activity.scanStatus != ScanStatus.OK) {
            // OCR scan has not finished successfully
            if (activity.scanStatus != ScanStatus.NOT_READABLE && activity.scanStatus != ScanStatus.TIMEOUT && activity.scanStatus != ScanStatus.UNKNOWN && (activity.pendingErrorText == null || activity.pendingErrorText.equals(""))) {
                // When the status is not not-readable, timeout or unknown and no error text is
                // pending, the scan is treated as still running, and submit is swapped for the pie
                // button with its pie shown.
                activity.submitButton.setVisibility(View.GONE);
                activity.pieButton.setVisibility(View.VISIBLE);
                activity.pieButton.setShowPie(true);
            } else if (activity.pendingErrorText != null && !activity.pendingErrorText.equals("")) {
                // A pending error is shown with its own retry flag; with no pending text, a
                // generic error with a null message that allows retry is shown instead.
                activity.showError(activity.pendingErrorText, activity.pendingErrorAllowRetry);
            } else {
                activity.showError(null, true);
            }
            disableInput = true;
        } else {
            // This branch is reached in manual mode with a supported card, or when the OCR call
            // has finished or the status is OK.
            Intent i = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
            i.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", activity.cardInformation);
            i.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", activity.scanReference);
            LocalBroadcastHelper.getInstance(activity).sendBroadcast(i);
            activity.cleanImages = true;
            // After the broadcast, the expiry and CVC values are cleared to empty arrays whenever
            // their inputs are disabled.
            if (!activity.expiryInputEnabled) {
                activity.cardInformation.setExpiryDateMonth(new char[0]);
                activity.cardInformation.setExpiryDateYear(new char[0]);
            }
            if (!activity.cvcInputEnabled) {
                activity.cardInformation.setCvvCode(new char[0]);
            }
            activity.activityStopIntended = true;
            activity.finish();
            disableInput = false;
        }

        // The expiry field itself is disabled, while the CVC and custom fields disable their inner
        // text field; the card number field stays editable.
        if (disableInput) {
            activity.expiryDateField.setEnabled(false);
            activity.cvcField.getTextField().setEnabled(false);
            for (LabeledEditLayout customFieldView : activity.customFieldViews) {
                customFieldView.getTextField().setEnabled(false);
            }
        }
    }
}
