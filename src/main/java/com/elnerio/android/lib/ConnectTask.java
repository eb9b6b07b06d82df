/*
 * Runs one API request in the background behind a "connecting" progress message. On success it
 * asks the navigator to show the initial checkout screen. On failure it acts by mode: it shows the
 * error, or it discards the stored symmetric key and retries initialization once. Nothing happens
 * on failure when FORCE_EXIT is set.
 */
package com.elnerio.android.lib;

import android.content.Context;

import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.request.InitializeRequest;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.ZooZException;

final class ConnectTask extends ProgressTask {
    final CheckoutActivity activity;
    private Context context;
    private int mode;

    protected ConnectTask(CheckoutActivity activity, Context context, int mode) {
        super(context, ResourceUtils.getString(R.string.connecting));
        this.activity = activity;
        this.context = context;
        this.mode = mode;
    }

    @Override // com.elnerio.android.lib.util.ProgressTask
    protected final Object runInBackground(Object[] params) throws ZooZException {
        // Only the first element is sent, and params must be an ApiRequest array for the cast to
        // hold.
        return ((ApiRequest[]) params)[0].send();
    }

    // Mode 0 shows the error; mode 1 deletes the stored key file and initializes again
    @Override // com.elnerio.android.lib.util.ProgressTask
    protected final void onError() {
        // FORCE_EXIT is set when getUdid has already shown a permission error, so this suppresses
        // a second message.
        if (!CheckoutSession.getInstance().getBoolean("FORCE_EXIT")) {
            switch (this.mode) {
                case 0:
                    this.activity.showError(this.taskError.getMessage());
                    return;
                case 1:
                    CheckoutSession.getInstance().putValue("IS_FIRST_TIME", true);
                    DeviceSignature.deleteFile(this.context, DeviceSignature.symmetricKeyFileName);
                    // The retry runs in mode 0, so a second failure shows its error instead of
                    // looping through another key reset.
                    new ConnectTask(this.activity, this.context, 0).execute(new ApiRequest[]{new InitializeRequest(this.context)});
                    return;
                default:
                    return;
            }
        }
    }

    @Override // com.elnerio.android.lib.util.ProgressTask
    protected final void onResult(Object result) {
        CheckoutNavigator.getInstance().showInitialScreen();
    }

    @Override // com.elnerio.android.lib.util.ProgressTask
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
