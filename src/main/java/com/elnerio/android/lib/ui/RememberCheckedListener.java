/*
 * Copies the remember-me checkbox state into the session under REMEMBER_USER_DETAILS and enables
 * the enhance-security button only while the box is checked.
 */
package com.elnerio.android.lib.ui;

import android.widget.CompoundButton;

import com.elnerio.android.lib.CheckoutSession;

final class RememberCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ThankYouDialog dialog;

    RememberCheckedListener(ThankYouDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CheckoutSession.getInstance().putValue("REMEMBER_USER_DETAILS", Boolean.valueOf(isChecked));
        dialog.enhanceSecurityButton.setEnabled(isChecked);
        // With MANDATORY_PATTERN set, finish is enabled only while the box is unchecked, so the
        // two buttons are never enabled together.
        if (CheckoutSession.getInstance().getBoolean("MANDATORY_PATTERN")) {
            dialog.finishButton.setEnabled(!isChecked);
        }
    }
}
