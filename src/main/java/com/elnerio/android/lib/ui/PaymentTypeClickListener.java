/*
 * Handles a tap on a payment option row. It first records or checks funding-source details for a
 * few specific option names, then either starts PaymentInitTask or asks the dialog for another
 * screen. A failed check shows its message in an alert and returns, so no task or screen change
 * follows.
 */
package com.elnerio.android.lib.ui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.PaymentOption;
import com.elnerio.android.lib.util.KlarnaUtils;
import com.elnerio.android.lib.util.ResourceUtils;

final class PaymentTypeClickListener implements AdapterView.OnItemClickListener {
    final SelectPaymentTypeDialog dialog;

    PaymentTypeClickListener(SelectPaymentTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The option is read from the list's own adapter at the tapped position. Its getName()
        // must not be null, since each test below calls equals on it.
        PaymentOption option = (PaymentOption) dialog.listView.getAdapter().getItem((position));
        if (option.getName().equals(CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME"))) {
            CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", CheckoutSession.getInstance().getCarrierBilling());
        }

        if (option.getName().equals(ResourceUtils.getString(R.string.klarna_product_name))) {
            try {
                String fundingSourceType = "Klarna";
                dialog.getContext();
                KlarnaUtils.requireInvoiceItems(fundingSourceType);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                builder.setMessage(e.getMessage());
                builder.show();
                Log.e(SelectPaymentTypeDialog.getDialogName(), e.getMessage());
                return;
            }
        }
        
		if (option.getName().equals("Dwolla")) {			
			try {
				String fundingSourceType = option.getName();
				dialog.getContext();
				KlarnaUtils.requireInvoiceItems(fundingSourceType);
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
				builder.setMessage(e.getMessage());
				builder.show();
				Log.e(SelectPaymentTypeDialog.getDialogName(), e.getMessage());
				return;
			}
			// Only reached when the check above returned normally.
			DwollaFundSource dwallaFundingSource = new DwollaFundSource();
			CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", dwallaFundingSource);
		}

        // Row id 0 starts the asynchronous init task. Any other id is cast to int and used
        // directly as the screen number, so a row with id 2 opens screen 2.
        if (id == 0) {
            new PaymentInitTask(dialog, dialog.getContext()).execute(new Void[0]);
        } else {
            dialog.showNextScreen((int) id);
        }
    }
}
