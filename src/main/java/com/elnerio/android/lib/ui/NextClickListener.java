package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.EmailValidator;
import com.elnerio.android.lib.util.ResourceUtils;

final class NextClickListener implements View.OnClickListener {
    final PhoneEmailForm form;

    NextClickListener(PhoneEmailForm form) {
        this.form = form;
    }

    @Override public final void onClick(View v) {
        String phone = form.phoneField.getText().toString().trim();
        String email = form.emailField.getText().toString().trim();
        if (!phone.matches("\\+?[0-9]{7,15}")) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.invalid_phone_number));
        } else if (!new EmailValidator().isValid(email)) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.email_invalid));
        } else {
            CheckoutSession.getInstance().getUserDetails().putAttribute("phoneNumber", phone);
            CheckoutSession.getInstance().getUserDetails().putAttribute("email", email);
            QiwiPaymentMethod qiwi = new QiwiPaymentMethod();
            qiwi.setCellphoneNumber(phone);
            qiwi.resetType();
            CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", qiwi);
            form.showNextScreen(1);
        }
    }
}
