/*
 * Handles the two local broadcasts that BaseActivity registers. Finish-all sets both activity
 * flags, so the finish is not reported as a cancel and the logos are cleared, then finishes the
 * activity. Show-error reads the message and retry flag, using a localized unknown-error text when
 * the message is missing and allowing retry by default, and passes them to handleError.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.overlay.StringResolver;

class BaseActivityReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	BaseActivityReceiver(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (action.equals("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES")) {
			activity.cleanImages = true;
			activity.activityStopIntended = true;
			activity.finish();
		} else if (action.equals("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW")) {
			Logger.debug("BaseActivity", "received error");

			// get error message and retry_allowed flag
			String errorMessage = intent.getStringExtra("com.ixrerex.sdk.DATA_ERROR_MESSAGE");
			boolean allowRetry = intent.getBooleanExtra("com.ixrerex.sdk.DATA_ERROR_RETRY_ALLOWED", true);

			if (errorMessage == null)
				errorMessage = StringResolver.getLocalizedString(activity, "error_message_unknown");

			activity.handleError(errorMessage, allowRetry);
		}
	}
}
