/*
 * Listens for broadcasts and acts only on FINISH_ZOOZ while IS_FINISH_CALLBACK is set. It sends a
 * RememberMeRequest through a DismissOnCompleteTask, which is tied to the navigator's current
 * checkout activity and dialog.
 */
package com.elnerio.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.util.DismissOnCompleteTask;
import com.elnerio.android.lib.util.CheckoutNavigator;

final class FinishReceiver extends BroadcastReceiver {
    final CheckoutActivity activity;

    FinishReceiver(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left of equals, so a broadcast with a null action is simply
        // ignored.
        if ("FINISH_ZOOZ".equals(action) && CheckoutSession.getInstance().getBoolean("IS_FINISH_CALLBACK")) {
            // Kiosk mode always sends false, so user details are not remembered; otherwise
            // REMEMBER_USER_DETAILS decides.
            if (CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
                new DismissOnCompleteTask(CheckoutNavigator.getInstance().getCheckoutActivity(), CheckoutNavigator.getInstance().getCurrentDialog()).execute(new ApiRequest[]{new RememberMeRequest(CheckoutNavigator.getInstance().getCheckoutActivity(), false)});
            } else {
                new DismissOnCompleteTask(CheckoutNavigator.getInstance().getCheckoutActivity(), CheckoutNavigator.getInstance().getCurrentDialog()).execute(new ApiRequest[]{new RememberMeRequest(CheckoutNavigator.getInstance().getCheckoutActivity(), CheckoutSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"))});
            }
        }
    }
}
