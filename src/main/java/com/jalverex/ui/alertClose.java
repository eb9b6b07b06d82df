package com.jalverex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message in a dialog whose OK closes the given activity.
 */
public class alertClose {

	/**
	 * @param status true for a success, false for a failure
	 */
	public void showAlertDialog(Context context, final Activity activity, String title, String message, boolean status) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
