package com.jalverex.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Main activity of the application: shows the account balance screen.
 */
public class SipHome extends SherlockFragmentActivity {

	/**
	 * "YES" when ZooZ payments are available to the payment screens.
	 */
	public static String zoozAvaible = "YES";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountBalanceFragment()).commit();
		}
	}
}
