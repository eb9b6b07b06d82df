package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.ui.BaseDialog;

/**
 * Task that runs a request and dismisses the dialog when the task is completed.
 */
public final class DismissOnCompleteTask extends ProgressTask {
    private BaseDialog dialog;


    /**
     * Instantiates a new dismiss on complete task.
     *
     * @param context the context of the calling activity.
     * @param dialog  the dialog that will be dismissed after the task is
     *                completed.
     */
    public DismissOnCompleteTask(Context context, BaseDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    protected final Object runInBackground(Object... params) throws ZooZException {
        return ((ApiRequest[]) params)[0].send();
    }

    @Override
    protected final void onError() {
        // Clear error from session storage.
        CheckoutSession.getInstance().putValue("RESPONSE_ERROR_MESSAGE", null);
        CheckoutSession.getInstance().putValue("RESPONSE_ERROR_CODE", 0);

        dismissDialog();
    }

    private void dismissDialog() {
        this.dialog.setOnDismissListener(new TaskDismissListener(this));
        this.dialog.dismiss();
    }

    @Override
    protected final void onResult(Object result) {
        dismissDialog();
    }
}
