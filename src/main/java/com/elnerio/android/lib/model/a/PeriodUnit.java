/*
 * Each period unit holds a pair of Android string resource IDs for subscription header text, one
 * for the singular form and one for the plural form. The getters return these IDs so that callers
 * can resolve the wording for a period such as one day or several days.
 */
package com.elnerio.android.lib.model.a;

import com.elnerio.android.lib.R;

/** This enum sets the period unit options. **/
public enum PeriodUnit {
  day(R.string.subscription_header_day_period_unit, R.string.subscription_header_days_period_unit),
  week(R.string.subscription_header_week_period_unit, R.string.subscription_header_weeks_period_unit),
  month(R.string.subscription_header_month_period_unit, R.string.subscription_header_months_period_unit),
  year(R.string.subscription_header_year_period_unit, R.string.subscription_header_years_period_unit);

  private int singularResId;
  private int pluralResId;

  PeriodUnit(int singularResId, int pluralResId) {
    this.singularResId = singularResId;
    this.pluralResId = pluralResId;
  }

  public final int getSingularResId() {
    return singularResId;
  }

  public final int getPluralResId() {
    return pluralResId;
  }
}
