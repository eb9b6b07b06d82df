/*
 * Base screen for the scanning SDK that sets up the window, reads styling options from the
 * launching intent and listens for SDK-wide local broadcasts. onCreate hides the title and action
 * bar, keeps the screen on and marks the window secure, then registers a receiver for the
 * finish-all and show-error actions. It also creates the rotation manager that subclasses use. Any
 * stop not flagged by activityStopIntended counts as a cancel: it is broadcast, and the activity
 * finishes and marks the shared card logo bitmaps to be cleared in onDestroy. The receiver
 * delivers errors to subclasses through handleError.
 */
package com.ixrerex.netswipe.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.device.RotationManager;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.overlay.CardLogoResources;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
	/**
	 * One receiver instance per activity; the same object must be passed to register in onCreate
	 * and unregister in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BaseActivityReceiver(this);

	protected Bitmap customActionBarIcon;

	protected int customActionBarTextColor, customActionBarOverflowColor, customActionBarBorderColor;
	protected int[] customActionBarGradientColors;
	/**
	 * Raw list from a serializable extra; it is null when the launching intent does not carry it.
	 */
	protected ArrayList supportedCreditCardTypes;
	protected RotationManager mRotationManager;

	/**
	 * An empty string means no pending error; when it is not empty, the preview callback shows
	 * this error instead of the success feedback.
	 */
	protected String pendingErrorText = "";
	protected boolean pendingErrorAllowRetry = false;

	public static final String EXTRA_SUPPORTED_CREDIT_CARD_TYPES = "com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES";
	public static final String EXTRA_CUSTOM_TEXT_COLOR = "com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR";
	public static final String EXTRA_CUSTOM_GRADIENT_COLORS = "com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS";
	public static final String EXTRA_CUSTOM_BORDER_COLOR = "com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR";
	public static final String EXTRA_CUSTOM_OVERFLOW_COLOR = "com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR";
	public static final String EXTRA_CUSTOM_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_ICON";
	public static final String EXTRA_KEY_IN_ENABLED = "com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED";

	/**
	 * Set by the receiver on finish-all so that the following onStop does not report a cancel;
	 * onStop resets it after one use.
	 */
	protected boolean activityStopIntended = false;
	/**
	 * Set on the cancel path and on finish-all; onDestroy then clears the card logo bitmaps.
	 */
	protected boolean cleanImages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added, so subclasses should set
		// their layout after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The secure flag keeps the window out of screenshots and off non-secure displays.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		if (LibLoader.requiredAPI(Build.VERSION_CODES.HONEYCOMB)) {
			hideActionBar();
		}

		Intent intent = getIntent();
		supportedCreditCardTypes = (ArrayList) intent.getSerializableExtra(EXTRA_SUPPORTED_CREDIT_CARD_TYPES);
		// Missing int extras fall back to 0; the gradient array stays null when it is absent.
		customActionBarTextColor = intent.getIntExtra(EXTRA_CUSTOM_TEXT_COLOR, 0);
		customActionBarGradientColors = intent.getIntArrayExtra(EXTRA_CUSTOM_GRADIENT_COLORS);
		customActionBarBorderColor = intent.getIntExtra(EXTRA_CUSTOM_BORDER_COLOR, 0);
		customActionBarOverflowColor = intent.getIntExtra(EXTRA_CUSTOM_OVERFLOW_COLOR, 0);
		customActionBarIcon = intent.getParcelableExtra(EXTRA_CUSTOM_ICON);
		// A default logo is used when no custom icon was passed.
		if (customActionBarIcon == null)
			customActionBarIcon = CardLogoResources.getBitmap(CardLogoResources.DEFAULT_ICON);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
		filter.addAction("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW");
		LocalBroadcastHelper.getInstance(this).registerReceiver(broadcastReceiver, filter);

		mRotationManager = new RotationManager(this, ScannerMode.NATIVE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastHelper.getInstance(this).unregisterReceiver(broadcastReceiver);
		if (cleanImages) {
			CardLogoResources.clear();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A stop flagged by finish-all is expected, so only the flag is reset; any other stop,
		// such as the app going to the background, cancels the SDK.
		if (activityStopIntended) {
			Logger.debug("BaseActivity", "SDK PAUSE INTENDED");
			activityStopIntended = false;
		}
		else {
			// cancel SDK
			// broadcast cancel event
			Intent i = new Intent("com.ixrerex.sdk.ACTION_SDK_CANCELED");
			// Marks the cancel as not caused by the user.
			i.putExtra("com.ixrerex.sdk.DATA_CANCEL_TYPE_USER", false);
			LocalBroadcastHelper.getInstance(this).sendBroadcast(i);

			// Set before finish so that the onDestroy this triggers clears the logo bitmaps.
			cleanImages = true;

			// kill SDK
			finish();
			Logger.debug("BaseActivity", "SDK PAUSE");
		}
	}

	private void hideActionBar() {
		if (getActionBar() != null)
			getActionBar().hide();
	}

	/**
	 * Handle an error
	 * 
	 * @param errorMessage
	 *            The error message that has to be shown
	 * @param allowRetry
	 *            true if the user can try again
	 */
	protected abstract void handleError(String errorMessage, boolean allowRetry);
}
