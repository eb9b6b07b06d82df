/*
 * Submits the form page. After validation it stores the billing info as the selected fund source,
 * copies name, gender, address, phone and email into UserDetails under billing and shipping keys,
 * and moves to the next screen. Shipping values mirror billing, since both read the same address
 * fields.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.util.CheckoutNavigator;

final class SubmitClickListener
implements View.OnClickListener {
    final KlarnaFormPage page;

    SubmitClickListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onClick(View v) {
        // A validation failure shows its message and returns before the session or UserDetails is
        // touched.
        try {
            this.page.validateForm();
        } catch (Exception e) {
            CheckoutNavigator.getInstance().showError(e.getMessage());
            return;
        }
        CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", this.page.billingInfo);
        UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
        // A new UserDetails is built when the session holds none.
        if (userDetails == null) {
            userDetails = new UserDetails(this.page.getContext());
        }
        userDetails.putAttribute("firstName", this.page.firstNameField.getText().toString());
        userDetails.putAttribute("lastName", this.page.lastNameField.getText().toString());
        String gender = null;
        // Radio ids 104 and 105 map to Male and Female. Any other id, including -1 when nothing is
        // checked, leaves gender unwritten.
        switch (this.page.genderGroup.getCheckedRadioButtonId()) {
            case 104:
                gender = "Male";
                break;
            case 105:
                gender = "Female";
                break;
        }
        if (gender != null) {
            userDetails.putAttribute("gender", gender);
        }
        // The billing info's type is reset and its personal number is taken from the field; the
        // object is then stored again under SELECTED_FUND_SOURCE below.
        this.page.billingInfo.resetType();
        this.page.billingInfo.setPno(this.page.personalNumberField.getText().toString());
        // selectedCountry must be non-null here because its enum name is written;
        // CountryPickerListener is where the page's country gets set.
        userDetails.putAttribute("billing.country", this.page.selectedCountry.name());
        userDetails.putAttribute("billing.city", this.page.cityField.getText().toString());
        userDetails.putAttribute("billing.street", this.page.streetField.getText().toString());
        userDetails.putAttribute("billing.house", this.page.houseNumberField.getText().toString());
        // The zip is written under both addressZip and billing.zip.
        userDetails.putAttribute("addressZip", this.page.zipCodeField.getText().toString());
        userDetails.putAttribute("billing.zip", this.page.zipCodeField.getText().toString());
        userDetails.putAttribute("countryCode", this.page.phoneCountryCodeField.getText().toString());
        userDetails.putAttribute("phoneNumber", this.page.phoneNumberField.getText().toString());
        userDetails.putAttribute("email", this.page.emailField.getText().toString());
        userDetails.putAttribute("shipping.country", this.page.selectedCountry.name());
        userDetails.putAttribute("shipping.city", this.page.cityField.getText().toString());
        userDetails.putAttribute("shipping.street", this.page.streetField.getText().toString());
        // billing.house is always written, even when empty; shipping.house is written only when
        // the field has text.
        if (this.page.houseNumberField.getText().length() > 0) {
            userDetails.putAttribute("shipping.house", this.page.houseNumberField.getText().toString());
        }
        userDetails.putAttribute("shipping.zip", this.page.zipCodeField.getText().toString());
        CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", this.page.billingInfo);
        this.page.showNextScreen(1);
    }
}
