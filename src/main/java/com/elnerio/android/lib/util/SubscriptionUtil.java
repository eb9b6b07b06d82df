package com.elnerio.android.lib.util;

import java.util.Calendar;

import com.elnerio.android.lib.model.ZooZSubscription;

public final class SubscriptionUtil {

	/** Now plus the subscription's period times its recurrence. */
	public static Calendar getEndDate(ZooZSubscription subscription) {
		Calendar end = Calendar.getInstance();
		int amount = subscription.getPeriodNumber() * subscription.getRecurrence();
		switch (subscription.getPeriodUnit()) {
		case day:
			end.add(Calendar.DAY_OF_MONTH, amount);
			break;
		case week:
			end.add(Calendar.WEEK_OF_YEAR, amount);
			break;
		case month:
			end.add(Calendar.MONTH, amount);
			break;
		case year:
			end.add(Calendar.YEAR, amount);
			break;
		}
		return end;
	}
}
