package com.elnerio.android.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;

/**
 * Basic task that shows a progress dialog before running, and handles possible
 * errors.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The context, typically the activity that called this task.
     */
    protected Context context;

    /**
     * The progress dialog that is shown during execution.
     */
    protected ProgressDialog progressDialog;

    /**
     * The error that occurred during execution, or null if none.
     */
    protected ZooZException taskError;


    /**
     * Instantiates a new progress task.
     *
     * @param context the context, typically the activity that called this task.
     */
    protected ProgressTask(Context context) {
        this(context, ResourceUtils.getString(R.string.processing));
    }


    /**
     * Instantiates a new progress task.
     *
     * @param context       the context, typically the activity that called this task.
     * @param progressLabel the message to show on the progress dialog.
     */
    protected ProgressTask(Context context, String progressLabel) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressLabel);
        progressDialog.setCancelable(false);
    }


    /**
     * This method will be run on the async thread.
     * <p/>
     * A ZooZException thrown here is kept and leads to onError().
     *
     * @param params params given to this task.
     * @return result to be passed to onResult().
     * @throws ZooZException if the task fails.
     */
    protected abstract Result runInBackground(Params... params) throws ZooZException;


    /**
     * This method will be called for error handling, on the UI thread.
     */
    protected abstract void onError();


    /**
     * This method will be called if execution succeeded, on the UI thread.
     *
     * @param result the result to process.
     */
    protected abstract void onResult(Result result);


    /**
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[]) Runs
     * runInBackground() and keeps its error, if any.
     */
    @Override
    protected Result doInBackground(Params... params) {
        Result result;
        try {
            result = this.runInBackground(params);
        } catch (ZooZException zze) {
            this.taskError = zze;
            result = null;
        }
        return result;
    }


    /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object) Calls
     * onResult() or onError().
     */
    @Override
    protected void onPostExecute(Result result) {
        if (progressDialog.isShowing()) {
            try{
                progressDialog.dismiss();
            }catch (Exception e){
            }
        }
        CheckoutSession.getInstance().putValue("IS_SERVER_CALL", false);

        if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
            CheckoutNavigator.getInstance().getCheckoutActivity()
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (taskError == null) {
            onResult(result);
        } else {
            onError();
        }
    }

    /**
     * @see android.os.AsyncTask#onPreExecute() Locks the orientation and shows
     * the progress dialog.
     */
    @Override
    protected void onPreExecute() {
        CheckoutSession.getInstance().putValue("IS_SERVER_CALL", true);

        if (!CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
            if (CheckoutSession.getInstance().getBoolean("IS_PORTRAIT"))
                CheckoutNavigator.getInstance().getCheckoutActivity()
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (CheckoutSession.getInstance().getBoolean("IS_REVERSE_LANDSCAPE"))
                CheckoutNavigator.getInstance().getCheckoutActivity()
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                CheckoutNavigator.getInstance().getCheckoutActivity()
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        progressDialog.show();
    }
}
