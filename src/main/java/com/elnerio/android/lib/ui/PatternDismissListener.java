/*
 * Ends the checkout through CheckoutNavigator once the dialog it is attached to is dismissed.
 */
package com.elnerio.android.lib.ui;

import android.content.DialogInterface;

import com.elnerio.android.lib.util.CheckoutNavigator;

/**
 * Finishes the checkout once the dialog is dismissed.
 */
final class PatternDismissListener implements DialogInterface.OnDismissListener {
	final PatternDialog owner;
	
	PatternDismissListener(PatternDialog v) {
		owner = v;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		CheckoutNavigator.getInstance().finishCheckout();
	}
}
