package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.Window;

import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.request.CancelSubscriptionRequest;
import com.elnerio.android.lib.request.CheckSubscriptionRequest;
import com.elnerio.android.lib.request.InitRequest;
import com.elnerio.android.lib.request.InitializeRequest;
import com.elnerio.android.lib.ui.MessageDialog;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * The checkout, started by the host application with the extras
 * com.elnerio.android.lib.ZOOZ_*. It connects to the payment server and shows
 * the first screen; the result goes back to the caller.
 */
public class CheckoutActivity extends Activity {

	public static final String TAG = "Checkout";

	private static final String EXTRA = "com.elnerio.android.lib.";

	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		CheckoutSession session = CheckoutSession.getInstance();
		session.reset();
		session.putValue("APP_KEY", intent.getStringExtra(EXTRA + "ZOOZ_APP_KEY"));
		session.putValue("CURRENCY_CODE", intent.getStringExtra(EXTRA + "ZOOZ_CURRENCY_CODE"));
		for (String key : new String[] { "IS_SANDBOX", "IS_AUTHORIZE", "KIOSK_MODE", "SET_PRICE_BY_CARRIER_BILLING",
				"IS_FINISH_CALLBACK", "DONATE_TEXT", "MANDATORY_PATTERN", "IS_FORCE_PORTRAIT" }) {
			session.putValue(key, intent.getBooleanExtra(EXTRA + "ZOOZ_" + key, false));
		}
		session.putValue("PAY_AMOUNT", session.getBoolean("IS_AUTHORIZE") ? 0d : intent.getDoubleExtra(EXTRA + "ZOOZ_AMOUNT", 0d));
		session.putValue("ERROR_MESSAGE_SUFFIX", intent.getStringExtra(EXTRA + "ZOOZ_ERROR_MESSAGE_SUFFIX"));
		session.putValue("MOBILE_OPERATOR_PRICE_LEVEL", intent.getStringExtra(EXTRA + "ZOOZ_CARRIER_BILLING_PRICE_LEVEL"));
		session.putValue("CALLBACK_ACTION", intent.getStringExtra(EXTRA + "ZOOZ_CALLBACK_ACTION"));
		session.putValue("HEADER_BACKGROUND_COLOR", color(intent.getStringExtra(EXTRA + "ZOOZ_HEADER_BACKGROUND_COLOR")));
		session.putValue("HEADER_TITLE_COLOR", color(intent.getStringExtra(EXTRA + "ZOOZ_HEADER_TITLE_COLOR")));
		putScreenValues(getResources().getConfiguration());

		session.initTelephonyManager(this);
		TelephonyManager telephony = session.getTelephonyManager();
		if (telephony != null) {
			session.putValue("MOBILE_OPERATOR_NAME", telephony.getNetworkOperatorName());
			session.putValue("MOBILE_OPERATOR_COUNTRY", telephony.getNetworkCountryIso());
		}
		session.setUserDetails(new UserDetails(intent.getExtras(), this));
		session.setInvoice((ZooZInvoice) intent.getSerializableExtra(EXTRA + "ZOOZ_INVOICE"));
		session.setSubscription((ZooZSubscription) intent.getSerializableExtra(EXTRA + "ZOOZ_SUBSCRIPTION"));

		DeviceSignature.useSandboxKeys();
		ApiClient.getInstance().init(this);
		CheckoutNavigator.getInstance().attachActivity(this);
		finishReceiver = new FinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("FINISH_ZOOZ"));

		// a subscription the server opened (it has its id) is checked, or cancelled when the caller set it CanceledByUser
		ZooZSubscription subscription = session.getSubscription();
		if (subscription != null && subscription.getSubscriptionId() != null) {
			if (subscription.getSubscriptionStatus() == SubscriptionStatus.CanceledByUser) {
				new SubscriptionTask(this, this, 1).execute(new ApiRequest[] { new CancelSubscriptionRequest(this) });
			} else {
				new SubscriptionTask(this, this, 0).execute(new ApiRequest[] { new CheckSubscriptionRequest(this) });
			}
		} else if (DeviceSignature.readProperty(this, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY") != null) {
			new ConnectTask(this, this, 1).execute(new ApiRequest[] { new InitRequest(this) });
		} else {
			new ConnectTask(this, this, 0).execute(new ApiRequest[] { new InitializeRequest(this) });
		}
	}

	private static Integer color(String value) {
		return value == null ? 0 : Color.parseColor(value);
	}

	private void putScreenValues(Configuration configuration) {
		int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		CheckoutSession.getInstance().putValue("IS_TABLET", size >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		CheckoutSession.getInstance().putValue("IS_PORTRAIT", configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
		CheckoutSession.getInstance().putValue("IS_REVERSE_LANDSCAPE",
				getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270);
	}

	/**
	 * Shows an error that ends the checkout when it is closed.
	 */
	public void showError(String msg) {
		MessageDialog dialog = new MessageDialog(this, ResourceUtils.getString(R.string.error), msg, false, null, true);
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		putScreenValues(newConfig);
		CheckoutNavigator.getInstance().refreshScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CheckoutNavigator.getInstance().getCurrentDialog() != null) {
			CheckoutNavigator.getInstance().getCurrentDialog().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (CheckoutNavigator.getInstance().getCurrentDialog() != null) {
			CheckoutNavigator.getInstance().getCurrentDialog().onDestroy();
		}
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
