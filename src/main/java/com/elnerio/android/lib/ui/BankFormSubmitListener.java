/*
 * Validates the bank form when its next button is pressed and, if every field has text, stores a
 * new bank account fund source in the session and moves on. Checks run in the order holder,
 * account number, country, bank number; the first empty one shows its own error and stops the
 * rest.
 */
package com.elnerio.android.lib.ui;

import android.view.View;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;

final class BankFormSubmitListener implements View.OnClickListener {
    final BankAccountFormPage page;

    BankFormSubmitListener(BankAccountFormPage page) {
        this.page = page;
    }

    @Override public final void onClick(View v) {
        if (StringUtils.isEmpty(page.accountHolderField.getText().toString())) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.elv_missing_account_holder));
        } else if (StringUtils.isEmpty(page.accountNumberField.getText().toString())) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.elv_missing_account_number));
        } else if (StringUtils.isEmpty(page.countryField.getText().toString())) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.elv_missing_bank_country));
        } else if (StringUtils.isEmpty(page.bankNumberField.getText().toString())) {
            CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.elv_missing_bank_number));
        } else {
            // Reached only when all four fields are non-empty. The country code comes from the
            // fixed Germany constant, not from the country field's text, so editing that text
            // would not change what is stored.
            BankAccountFundSource fundSource = new BankAccountFundSource();
            fundSource.setAccountHolder(page.accountHolderField.getText().toString());
            fundSource.setAccountNumber(page.accountNumberField.getText().toString());
            fundSource.setBankNumber(page.bankNumberField.getText().toString());
            Country countryLocal = Country.Germany;
            fundSource.setBankCountry(countryLocal.getCountryCode());
            fundSource.resetType();
            // This is the session key BankAccountFormPage reads when opened with accountSelect, so
            // returning to the form shows these values.
            CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE",fundSource);
            page.showNextScreen(1);
        }
    }
}
