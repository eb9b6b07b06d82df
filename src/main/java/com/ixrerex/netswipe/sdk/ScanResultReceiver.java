/*
 * Reacts to local broadcasts aimed at the scan activity. A finish action closes the activity. A
 * show-success-start action stops scanning, shows the detected card's logo and, two seconds later,
 * hands over to a success runnable. Any other action is only logged.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.netswipe.sdk.device.ViewRotationUtils;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.overlay.CardLogoResources;

class ScanResultReceiver extends BroadcastReceiver {

    final ScanCardActivity activity;

    ScanResultReceiver(ScanCardActivity scanCardActivity) {
        activity = scanCardActivity;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent
    ) {
        String msg = intent.getAction();
        Logger.debug("ScanCardActivity", "received message: " + msg);

        if (msg.equals("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY")) {
            // cleanImages is only ever raised to true here; a missing or false extra leaves the
            // current value as it is.
            if (intent.getBooleanExtra("cleanImages", false)) {
                activity.cleanImages = true;
            }
            // The stop is marked as intended before finish() is called.
            activity.activityStopIntended = true;
            activity.finish();
        } else {
            if (msg.equals("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START")) {
                // Scanning is stopped before the logo is shown.
                activity.stopScanning(true);

                // set logo image
                int cardTypeResourceId;
                // The extra must hold the exact name of a CreditCardType constant; valueOf throws
                // for any other or absent value, so the default branch below only catches parsed
                // constants that are not listed.
                final CreditCardType creditCardType = CreditCardType.valueOf(intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_TYPE"));
                switch (creditCardType) {
                    case VISA:
                        cardTypeResourceId = CardLogoResources.visaLogo;
                        break;
                    case MASTER_CARD:
                        cardTypeResourceId = CardLogoResources.masterCardLogo;
                        break;
                    case DINERS_CLUB:
                        cardTypeResourceId = CardLogoResources.dinersClubLogo;
                        break;
                    case DISCOVER:
                        cardTypeResourceId = CardLogoResources.discoverLogo;
                        break;
                    case AMERICAN_EXPRESS:
                        cardTypeResourceId = CardLogoResources.americanExpressLogo;
                        break;
                    case CHINA_UNIONPAY:
                        cardTypeResourceId = CardLogoResources.chinaUnionPayLogo;
                        break;
                    case JCB:
                        cardTypeResourceId = CardLogoResources.jcbLogo;
                        break;
                    case UNKNOWN:
                    default:
                        cardTypeResourceId = CardLogoResources.unknownLogo;
                        break;
                }
                activity.cardImage.setImageBitmap(CardLogoResources.getBitmap(cardTypeResourceId));

                if (activity.mRotationManager.isMode(ScannerMode.PSEUDO)) {
                    // In pseudo mode the logo is turned to match the device, with the current
                    // orientation's degrees passed for both angle arguments.
                    ViewRotationUtils.rotateView(activity.cardImage, activity.mRotationManager.getOrientation().getDegrees(), activity.mRotationManager.getOrientation().getDegrees());
                }

                activity.cardImage.setVisibility(View.VISIBLE);
                // Posting on the image view runs ShowSuccessRunnable on the UI thread after 2000
                // ms, while the logo stays visible.
                activity.cardImage.postDelayed(new ShowSuccessRunnable(this), 2000L);
            }
        }
    }
}
