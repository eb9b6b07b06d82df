package com.jalverex.widgets;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBProvider;
import com.jalverex.R;

/**
 * Shows the chosen SIP account; a tap lists the accounts to choose from.
 */
public class AccountChooserButton extends LinearLayout implements View.OnClickListener {

	public interface OnAccountChangeListener {
		void onChooseAccount(SipProfile account);
	}

	private final TextView textView;
	private SipProfile account = null;
	private boolean showExternals = false;
	private OnAccountChangeListener onAccountChange = null;

	public AccountChooserButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		textView.setText(R.string.no_account);
		addView(textView);
		setClickable(true);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final List<SipProfile> accounts = new ArrayList<SipProfile>();
		Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					accounts.add(new SipProfile(c));
				}
			} finally {
				c.close();
			}
		}
		List<String> names = new ArrayList<String>();
		for (SipProfile acc : accounts) {
			names.add(acc.username);
		}
		if (showExternals) {
			// The phone's own call handler: no SIP account
			names.add(getContext().getString(R.string.gsm));
		}
		new AlertDialog.Builder(getContext()).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAccount(which < accounts.size() ? accounts.get(which) : null);
			}
		}).show();
	}

	public void setAccount(SipProfile acc) {
		account = acc;
		if (acc == null) {
			textView.setText(showExternals ? R.string.gsm : R.string.no_account);
		} else {
			textView.setText(acc.username);
		}
		if (onAccountChange != null) {
			onAccountChange.onChooseAccount(acc);
		}
	}

	/**
	 * The chosen account, or an account with an invalid id when none is chosen.
	 */
	public SipProfile getSelectedAccount() {
		return account == null ? new SipProfile() : account;
	}

	public void setShowExternals(boolean showExternals) {
		this.showExternals = showExternals;
	}

	public void setOnAccountChangeListener(OnAccountChangeListener l) {
		onAccountChange = l;
	}
}
