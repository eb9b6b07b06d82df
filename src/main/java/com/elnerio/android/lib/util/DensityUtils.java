package com.elnerio.android.lib.util;

/**
 * Sizes in dp to pixels of the checkout activity's display.
 */
public final class DensityUtils {

	public static int dpToPx(int dp) {
		float density = CheckoutNavigator.getInstance().getCheckoutActivity().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
