/*
 * Yes-button handler for the payment-error dialog: it sets the dismiss listener before dismissing,
 * so navigation runs once the dialog closes.
 */
package com.elnerio.android.lib.util;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

	final FundSourceDialog outer;
	ConfirmClickListener(FundSourceDialog fundsourcedialog) {
		super();
		outer = fundsourcedialog;
	}

	@Override
	public final void onClick(View view) {

		outer.dialog.setOnDismissListener(new ConfirmDismissListener(this));
		outer.dialog.dismiss();
	}
}
