package com.jalverex.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in a dialog whose OK only dismisses it.
 */
public class AlertDialogManager {

	/**
	 * @param status true for a success, false for a failure
	 */
	public void showAlertDialog(Context context, String title, String message, boolean status) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
