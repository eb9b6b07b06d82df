/*
 * Starts a payment asynchronously for SelectPaymentTypeDialog and keeps its list and the shared
 * BaseDialog.isProcessing flag in step. onPreExecute locks the list and raises the flag, and the
 * success, failure and cancel callbacks each clear it again.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.AsyncPaymentTask;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ResourceUtils;

final class PaymentInitTask extends AsyncPaymentTask {
    final SelectPaymentTypeDialog dialog;

    protected PaymentInitTask(SelectPaymentTypeDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    protected final void onSuccess() {
        BaseDialog.isProcessing = false;
        dialog.showNextScreen(1);
    }

    @Override
    protected final void onFailure() {
        // String.valueOf turns a null exception message into "null" instead of throwing.
        Log.e(SelectPaymentTypeDialog.TAG, String.valueOf(exception.getMessage()));
        // Failure and cancel restore the list the same way, by clearing choices, re-enabling it
        // and resetting the dialog; only failure also reports an error.
        dialog.listView.clearChoices();
        dialog.listView.setEnabled(true);
        BaseDialog.isProcessing = false;
        dialog.reset();
        CheckoutNavigator.getInstance().showError(ResourceUtils.getString(R.string.paypal_init_error));
    }

    @Override
    protected final void onCancelled() {
        dialog.listView.clearChoices();
        dialog.listView.setEnabled(true);
        BaseDialog.isProcessing = false;
        dialog.reset();
        super.onCancelled();
    }

    @Override
    protected final void onPreExecute() {
        dialog.listView.setEnabled(false);
        SelectPaymentTypeDialog.showProgress();
        super.onPreExecute();
    }
}
