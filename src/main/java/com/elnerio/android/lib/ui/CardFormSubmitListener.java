/*
 * Handles the next button of the user info form for the Dwolla path. It copies the six text fields
 * into the form's saved fields, validates them, and on success writes them to the session's user
 * details and to a new Dwolla fund source stored as the selected fund source. The copy happens
 * before validation, so the saved values are kept even when an error is shown.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.EmailValidator;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;

final class CardFormSubmitListener implements View.OnClickListener {
    final UserInfoDialog form;

    CardFormSubmitListener(UserInfoDialog form) {
        this.form = form;
    }

    @Override public final void onClick(View v) {
        form.savedFirstName = form.firstNameField.getText().toString();
        form.savedEmail = form.emailField.getText().toString();
        form.savedLastName= form.lastNameField.getText().toString();
        form.savedZip = form.zipField.getText().toString();
        form.savedState = form.stateField.getText().toString();
        form.savedCity = form.cityField.getText().toString();
        // Name, state, city and zip must all be non-empty; any one missing shows a single shared
        // user info error. Email is checked only after these pass.
        if (StringUtils.isEmpty(form.savedFirstName)||StringUtils.isEmpty(form.savedLastName)
                ||StringUtils.isEmpty(form.savedState)||StringUtils.isEmpty(form.savedCity)||StringUtils.isEmpty(form.savedZip)) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.user_info));
        } else if (form.emailField.length()==0||!new EmailValidator().isValid(form.emailField.getText().toString().toLowerCase())){
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.email_invalid));
        }else {
            // billing.state, billing.city and billing.zip are the attribute names any reader of
            // these values must use.
            CheckoutSession.getInstance().getUserDetails().putAttribute("email", form.savedEmail);
            CheckoutSession.getInstance().getUserDetails().putAttribute("firstName",form.savedFirstName);
            CheckoutSession.getInstance().getUserDetails().putAttribute("lastName",form.savedLastName);
            CheckoutSession.getInstance().getUserDetails().putAttribute("billing.state", form.savedState);
            CheckoutSession.getInstance().getUserDetails().putAttribute("billing.city",form.savedCity);
            CheckoutSession.getInstance().getUserDetails().putAttribute("billing.zip",form.savedZip);

            DwollaFundSource dwolla =  new DwollaFundSource();
            dwolla.resetType();
            dwolla.setEmail(form.savedEmail);
            dwolla.setFirstName(form.savedFirstName);
            dwolla.setCity(form.savedCity);
            dwolla.setAddress(form.savedState);
            dwolla.setZip(form.savedZip);
            dwolla.setLastName(form.savedLastName);
            CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE",dwolla);
            // Moves to the next screen only after the fund source is in the session.
            form.showNextScreen(1);
        }
    }
}
