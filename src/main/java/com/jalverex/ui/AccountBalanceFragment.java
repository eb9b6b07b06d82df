/*
 * A fragment with one button that places a call to a fixed number through a remote SIP service,
 * using the account chosen in the account selector. It binds to the service when attached and
 * unbinds when detached. The binder arrives asynchronously in the connection callback, which
 * stores the interface in a shared field. A click before the connection completes, or after a
 * disconnect, does nothing, because the call path checks that field for null.
 */
package com.jalverex.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.jalverex.R;
import com.jalverex.utils.Log;
import com.jalverex.widgets.AccountChooserButton;

public class AccountBalanceFragment extends SherlockFragment implements View.OnClickListener {

	private static final String THIS_FILE = "AccountBalance";

	/**
	 * Service we use to make the call.
	 */
	private ISipService service;
	
	/**
	 * Account selector.
	 */
	private AccountChooserButton accountChooserButton;
	
	/**
	 * Button to trigger the call.
	 */
	private Button btn_call;

	/**
	 * Service connection, bound and unbound with the fragment lifecycle.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// Wraps the raw binder in the AIDL proxy; every remote call in this fragment goes
			// through this field.
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the field turns placeCallWithOption into a no-op until the service connects
			// again.
			service = null;
		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActivity().getSupportFragmentManager();
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.balance, container, false);

		btn_call = (Button) v.findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		
		accountChooserButton = (AccountChooserButton) v.findViewById(R.id.accountChooserButton);
		
		return v;
	}


	/**
	 * The account id starts at -1, so a null selection or a negative id leads to the toast instead
	 * of a remote call. Example: a selected account with id 3 dials with account 3 and the given
	 * options.
	 */
	private void placeCallWithOption(Bundle options) {
		if (service != null) {
			String toCall = "830998";
			Long accountToUse = -1L;

			SipProfile acc = accountChooserButton.getSelectedAccount();
			if (acc != null) {
				accountToUse = acc.id;
			}

			if (accountToUse >= 0) {
				try {
					// A RemoteException is only logged, so the user sees no message when the
					// remote call fails.
					service.makeCallWithOptions(toCall, accountToUse.intValue(), options);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Service can't be called to make the call");
				}
			} else {
				Toast.makeText(getSherlockActivity(), getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The explicit package limits intent resolution to this app's own service, and
		// BIND_AUTO_CREATE starts the service if it is not already running.
		getActivity().bindService(new Intent("com.jalverex.service.SipService").setPackage(activity.getPackageName()), connection, Context.BIND_AUTO_CREATE);
	};
	
	
	@Override
	public void onDetach() {
		try{
			// unbindService throws when the connection is not registered, for example if binding
			// failed; the catch keeps detach from crashing.
			getActivity().unbindService(connection);
		}catch (Exception e) {
			Log.w(THIS_FILE, "Unable to un bind", e);
		}
		
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// No options bundle is passed for a plain button click.
		placeCallWithOption(null);
	}
}
