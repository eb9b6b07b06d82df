package com.elnerio.android.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The checkout's strings and images, from the resources of the checkout activity.
 */
public final class ResourceUtils {

	private static Resources getResources() {
		return CheckoutNavigator.getInstance().getCheckoutActivity().getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(getResources(), resId);
	}
}
