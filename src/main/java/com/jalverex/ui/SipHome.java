package com.jalverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalverex.R;

/**
 * Main activity of the application: the account balance screen, and the ways to buy or top up an account.
 */
public class SipHome extends SherlockFragmentActivity {

	/**
	 * "YES" when ZooZ payments are available to the payment screens.
	 */
	public static String zoozAvaible = "YES";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
	}

	public void onCreateAccountClick(View v) {
		startActivity(new Intent(this, MrcCreateNew.class));
	}

	public void onTopUpClick(View v) {
		startActivity(new Intent(this, zooz.class));
	}
}
