/*
 * Handles a pick in the country list dialog. It stores the chosen Country on the form page, shows
 * the country's name and phone code, and has the page refresh its gender, house, personal-number
 * and consent rows for that country. Focus then moves to the personal-number field.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;

import com.elnerio.android.lib.model.Country;

final class CountryPickerListener
implements DialogInterface.OnClickListener {
    final KlarnaFormPage page;
    final CharSequence[] countryNames;
    final CharSequence[] phoneCodes;

    CountryPickerListener(KlarnaFormPage klarnaFormPage, CharSequence[] countryNames, CharSequence[] phoneCodes) {
        this.page = klarnaFormPage;
        this.countryNames = countryNames;
        this.phoneCodes = phoneCodes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CharSequence charSequence = this.countryNames[which];
        // One index selects the name, the enum constant and the phone code, so both arrays must be
        // in Country.values() order.
        Country country = Country.values()[which];
        this.page.selectedCountry = country;
        this.page.countryField.setText(charSequence);
        this.page.updateGenderRow(country);
        this.page.phoneCountryCodeField.setText(this.phoneCodes[which]);
        this.page.updateHouseRows(country);
        this.page.updatePersonalNumberField(country);
        this.page.updateConsentRow(country);
        this.page.personalNumberField.requestFocus();
        dialog.dismiss();
    }
}
