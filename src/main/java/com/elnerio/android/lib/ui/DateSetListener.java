/*
 * Receives a date from the birth-date picker and stores day, month and year on the form page. It
 * writes the date into the personal-number field through the page's shared formatter, then moves
 * focus to the next button.
 */
package com.elnerio.android.lib.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class DateSetListener
implements DatePickerDialog.OnDateSetListener {
    final KlarnaFormPage page;

    DateSetListener(KlarnaFormPage klarnaFormPage) {
        this.page = klarnaFormPage;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The calendar starts from the current time and only its date fields are replaced; the
        // month is zero-based here just as DatePicker reports it.
        calendar.set(year, monthOfYear, dayOfMonth);
        this.page.dayOfMonth = dayOfMonth;
        this.page.monthOfYear = monthOfYear;
        this.page.yearOfBirth = year;
        this.page.personalNumberField.setText(KlarnaFormPage.dateFormat.format(calendar.getTime()));
        this.page.nextButton.requestFocus();
    }
}
