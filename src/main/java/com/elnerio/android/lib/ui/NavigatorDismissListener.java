/*
 * When its dialog is dismissed, it steps the checkout back one screen using the shared
 * CheckoutNavigator stack, or ends checkout when no suitable previous screen remains. If the
 * current screen is 13 or 14, it first sets the IS_SERVER_CALL session value to false and, unless
 * IS_FORCE_PORTRAIT is set, restores sensor-driven orientation.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.CheckoutNavigator;

final class NavigatorDismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog  owner;
    final CheckoutNavigator navigator;

    NavigatorDismissListener(BaseDialog owner, CheckoutNavigator navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (CheckoutNavigator.getInstance().getCurrentScreen() == 14 || CheckoutNavigator.getInstance().getCurrentScreen() == 13) {
            CheckoutSession.getInstance().putValue("IS_SERVER_CALL", Boolean.valueOf(false));
            if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
                CheckoutNavigator.getInstance().getCheckoutActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        // Drop the current screen, then take the one shown before it
        CheckoutNavigator.getInstance().getScreenStack().pop();
        // Null means the stack held only the current screen, which leads to finishCheckout below.
        Integer screen = CheckoutNavigator.getInstance().getScreenStack().isEmpty() ? null : (Integer) CheckoutNavigator.getInstance().getScreenStack().pop();
        int currentScreen = CheckoutNavigator.getInstance().getCurrentScreen();
        // Current screen 9 with previous 6 shows screen 6, and current 9 with any other previous
        // finishes checkout. Any other current screen shows the previous one, passing true only
        // when the current screen is 1.
        if (screen != null && (currentScreen != 9 || screen.intValue() == 6)) {
            CheckoutNavigator.getInstance().showScreen(screen.intValue(), Boolean.valueOf(currentScreen == 1));
        } else {
            this.navigator.finishCheckout();
        }
    }
}
