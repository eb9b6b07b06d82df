package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.ixrerex.netswipe.sdk.EnterCardDetailsActivity;
import com.ixrerex.netswipe.sdk.ScanCardActivity;
import com.ixrerex.netswipe.sdk.device.CardFieldSpec;
import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.enums.ScanState;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.StringResolver;
import com.ixrerex.netswipe.sdk.remote.RemoteCallback;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Controller used to configure the NetSwipe Card Scanning SDK.
 * Communicates via local broadcasts with inner components.<br>
 * Broadcasts:<br>
 * {@code com.ixrerex.sdk.ACTION_SCANNING_STARTED}<br>
 * {@code com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED}<br>
 * {@code com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED}<br>
 * {@code com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN}<br>
 * {@code com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED}<br>
 * {@code com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE}<br>
 * {@code com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT}<br>
 *
 */
public class NetswipeScanController implements RemoteCallback
{
	private Context context;
	private BroadcastReceiver stateReceiver;
	/**
	 * An error shown while scanStep is NOT_STARTED is kept here. startScanCardActivity hands it to
	 * the scan activity once and then clears it.
	 */
	private Intent preViewErrorIntent;
	ScanState scanStep;
	RemoteManager remoteManager;
	Location lastLocation;
	LocationManager locationManager;
	NetswipeCardInformation cardInformation;
	String scanReference;
	boolean expiryDateProvided;

	private int[] gradientColors;
	private Bitmap customIcon;
	private Bitmap keyInIcon;
	private Bitmap flashOnIcon;
	private Bitmap flashOffIcon;
	private Bitmap cameraChooserIcon;
	private Bitmap overflowIcon;
	ArrayList<CardFieldSpec> customFields = new ArrayList<CardFieldSpec>();
	byte[] cardImage = null;
	private int textColor = Color.BLACK;
	private int borderColor = Color.rgb(112, 112, 112);
	private int overflowColor = Color.rgb(222, 222, 222);
	private int glowingFlashColor = Color.WHITE;
	private boolean keyInEnabled = true;
	boolean expiryInputEnabled = true;
	boolean cvcInputEnabled = true;
	ArrayList<String> supportedCreditCardTypes = new ArrayList<String>();
	private boolean vibrate = false;
	private int playSound = -1;
	String ocrSettings = "";
	String sessionId;
	/**
	 * Reset to 1 by every start() and raised by ACTION_INCREASE_RETRY_COUNT. The retry checks
	 * compare it against maxRetries.
	 */
	int retryCount;
	/**
	 * -1 means unlimited. Only setMaxRetries with a positive value changes it.
	 */
	private int maxRetries;
	private boolean locationDenied = false;

	/**
	 * Created once per controller. removeUpdates needs this same instance, both here and in
	 * CardLocationListener.
	 */
	LocationListener locationListener = new CardLocationListener(this);

	/**
	 * @param context
	 *            The context reference
	 * @param merchantApiToken
	 *            The API token provided by us
	 * @param merchantApiSecret
	 *            The API secret provided by us
	 */
	public NetswipeScanController(final Context context, final String merchantApiToken, final String merchantApiSecret)
	{
		this.gradientColors = new int[] { Color.rgb(222, 222, 222), Color.rgb(222, 222, 222) };
		this.customIcon = null;
		this.keyInIcon = null;
		this.flashOnIcon = null;
		this.flashOffIcon = null;
		this.cameraChooserIcon = null;
		this.overflowIcon = null;
		this.maxRetries = -1;
		this.retryCount = 1;
		this.sessionId = "";
		// Created here, registered only in start() and unregistered in destroy().
		stateReceiver = new ScanStateReceiver(this);

		this.context = context;
		scanStep = ScanState.NOT_STARTED;
		remoteManager = new RemoteManager(context, merchantApiToken, merchantApiSecret, this);
		// Login begins at construction, before start(). Its errors arrive while scanStep is
		// NOT_STARTED and are kept as preViewErrorIntent.
		remoteManager.startLoginTask();

		// Every later use of locationManager first checks it for null.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the typeface used by the SDK's views.
	 * 
	 * @param typeface
	 *            The typeface.
	 */
	public static void setTypeface(Typeface typeface)
	{
		CardFormViews.setTypeface(typeface);
	}

	/**
	 * Broadcasts the {@code com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED}
	 * intent with corresponding extras.
	 * 
	 * @param cardInfo
	 * @param scanReference
	 */
	void broadcastCardDetails(NetswipeCardInformation cardInfo, String scanReference)
	{
		// Sends the result first, then the finish broadcast with cleanImages set, so the result is
		// out before the scanning screens close.
		Intent cardDetailsIntent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
		cardDetailsIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInfo);
		cardDetailsIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(cardDetailsIntent);
		Intent finish = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
		finish.putExtra("cleanImages", true);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(finish);
	}

	private void showError(String error, boolean retryPossible)
	{
		Intent errorIntent = new Intent("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW");
		errorIntent.putExtra("com.ixrerex.sdk.DATA_ERROR_MESSAGE", error);
		errorIntent.putExtra("com.ixrerex.sdk.DATA_ERROR_RETRY_ALLOWED", retryPossible);
		// Kept only before scanning starts. The error is still broadcast either way.
		if (scanStep == ScanState.NOT_STARTED)
			preViewErrorIntent = errorIntent;
		LocalBroadcastHelper.getInstance(context).sendBroadcast(errorIntent);
	}

	/**
	 * Opens the details screen with every customization. The card info may be blank, as with
	 * manual key-in, where the reference is "" and expiryDateProvided is false.
	 */
	final void startEnterCardDetailsActivity(NetswipeCardInformation cardInfo, String scanReference, boolean expiryDateProvided)
	{
		Intent enterCardDetails = new Intent(context, EnterCardDetailsActivity.class);
		enterCardDetails.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInfo);
		enterCardDetails.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
		enterCardDetails.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", expiryDateProvided);
		enterCardDetails.putExtra("com.ixrerex.sdk.DATA_REMOTE_STATE", remoteManager.getCurrentState());
		enterCardDetails.putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", scanStep);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_FIELDS", customFields);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR", textColor);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS", gradientColors);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR", borderColor);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR", overflowColor);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_ICON", customIcon);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", keyInEnabled);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_EXPIRY_INPUT_ENABLED", expiryInputEnabled);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_CVC_INPUT_ENABLED", cvcInputEnabled);
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", supportedCreditCardTypes);
		// Same rule as the error handlers. With maxRetries 3, retryCount 1 and 2 allow a retry and
		// 3 does not. With -1, a retry is always allowed.
		enterCardDetails.putExtra("com.ixrerex.sdk.EXTRA_RETRY_POSSIBLE", (retryCount < maxRetries) || (maxRetries == -1));
		context.startActivity(enterCardDetails);
		// The scanning activity is finished only after the details activity has been started.
		LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY"));
	}

	/**
	 * extractedInfo must not be null, because it is dereferenced at once. The fields are stored
	 * first so later broadcasts can read them.
	 */
	private void handleCardScanned(NetswipeCardInformation cardInformation, String scanReference, boolean expiryDateProvided)
	{
		this.cardInformation = cardInformation;
		this.scanReference = scanReference;
		this.expiryDateProvided = expiryDateProvided;

		// An unsupported card type ends with a non-retryable error instead of the success
		// animation.
		if (this.cardInformation.isCardTypeUnsupported())
			showError(StringResolver.getLocalizedString(context, "error_message_card_unsupported"), false);
		else
		{
			Intent cardScanned = new Intent("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START");
			cardScanned.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_TYPE", this.cardInformation.getCardType().name());
			LocalBroadcastHelper.getInstance(context).sendBroadcast(cardScanned);
		}
	}

	final void stopLocationUpdates()
	{
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

	/**
	 * Starts scanning a credit card or entering a card manually.
	 * 
	 */
	public void start()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixrerex.sdk.ACTION_SCANNING_STARTED");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE");
		intentFilter.addAction("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT");
		// Each start() begins a new session: the retry count goes back to 1 and a new random
		// session id is created.
		retryCount = 1;
		sessionId = UUID.randomUUID().toString();
		LocalBroadcastHelper.getInstance(context).registerReceiver(stateReceiver, intentFilter);

		if (locationManager != null && !locationDenied)
		{
			try
			{
				// The network fix is used only when nothing is known yet.
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					if (lastLocation == null)
						lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// A 0 ms interval and 0 m distance ask for every fix. CardLocationListener
					// removes itself once a fix is within 50 m.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				}
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					// A known GPS fix always replaces whatever is stored.
					Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (gpsLocation != null)
						lastLocation = gpsLocation;
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				}
			} catch (SecurityException e)
			{
				locationDenied = true;
			}
		}
	}

	/**
	 * Sets the color of the flash while scanning. Default (if not set) is
	 * {@link Color#WHITE}.
	 * 
	 * @param color
	 *            Color used to set the flash.
	 */
	public void setGlowingFlashColor(int color)
	{
		this.glowingFlashColor = color;
	}

	@Override
	public void onBackOfficeUpdate(int currentProgress, ScanStatus state, NetswipeCardInformation extractedInfo, String scanReference, boolean expiryDateProvided)
	{
		// The first back-office update while scanning counts as the scan result and moves the step
		// on. Later updates are rebroadcast.
		if (scanStep == ScanState.SCANNING)
		{
			scanStep = ScanState.ENTER_CARD_DETAILS_SCANNED;
			handleCardScanned(extractedInfo, scanReference, expiryDateProvided);
		}
		else
		{
			// Only an OK status with an unsupported card becomes an error. Every other update,
			// including a null extractedInfo, is forwarded.
			if (state == ScanStatus.OK && extractedInfo != null && extractedInfo.isCardTypeUnsupported())
				showError(StringResolver.getLocalizedString(context, "error_message_card_unsupported"), false);
			else
			{
				Intent intent = new Intent("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
				intent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", currentProgress);
				intent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE", state);
				intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", extractedInfo);
				intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
				LocalBroadcastHelper.getInstance(context).sendBroadcast(intent, true);
			}
		}
	}

	/**
	 * Allows setting a custom icon for the Card Scanning SDK.
	 * 
	 * @param customIcon
	 *            The custom icon
	 */
	public void setCustomIcon(Bitmap customIcon)
	{
		this.customIcon = customIcon;
	}

	@Override
	public void onScanFinished(NetswipeCardInformation extractedInfo, String scanReference, boolean expiryDateProvided)
	{
		handleCardScanned(extractedInfo, scanReference, expiryDateProvided);
	}

	/**
	 * Sets the OCR settings string that is passed along with each OCR scan.
	 * 
	 * @param ocrSettings
	 *            ROI string
	 */
	public void setOcrSettings(String ocrSettings)
	{
		this.ocrSettings = ocrSettings;
	}

	/**
	 * Adds a custom text input field to the card details screen, which is not
	 * part of the standard set of input fields. A blank or null regex means
	 * the field is not validated by pattern.
	 * 
	 * @param id
	 * @param hint
	 */
	public void addCustomField(String id, String label, String hint, int inputType, String regex)
	{
		// A null or whitespace-only regex gives no pattern. An invalid regex makes Pattern.compile
		// throw PatternSyntaxException here.
		if (regex == null || regex.trim().equals(""))
			customFields.add(new CardFieldSpec(id, label, hint, inputType, null));
		else
			customFields.add(new CardFieldSpec(id, label, hint, inputType, Pattern.compile(regex)));
	}

	/**
	 * Sets the credit card types to be supported. Passing null clears the
	 * list.
	 * 
	 * @param supportedCreditCardTypes
	 *            List of valid card types
	 */
	public void setSupportedCreditCardTypes(ArrayList<String> supportedCreditCardTypes)
	{
		// Null empties the current list in place. Otherwise the list is copied, so later changes
		// to the caller's list have no effect.
		if (supportedCreditCardTypes == null)
			this.supportedCreditCardTypes.clear();
		else
			this.supportedCreditCardTypes = new ArrayList<String>(supportedCreditCardTypes);
	}

	/**
	 * Enable or disable vibrating when a card is scanned. Default (when never
	 * called) is off.
	 * 
	 * @param useVibrate
	 *            true or false
	 */
	public void setVibrate(boolean useVibrate)
	{
		this.vibrate = useVibrate;
	}

	/**
	 * Allows setting gradientColors for the Card Scanning SDK.
	 * 
	 * @param gradientColors
	 *            Gradient colors used for the stripe.
	 */
	public void setGradientColors(int[] gradientColors)
	{
		// Copied so later changes to the caller's array have no effect. A null array throws
		// NullPointerException.
		this.gradientColors = new int[gradientColors.length];
		System.arraycopy(gradientColors, 0, this.gradientColors, 0, gradientColors.length);
	}

	/**
	 * Stops the Netswipe SDK: unregisters the state receiver, wipes the card
	 * image and card information, stops remote calls and location updates.
	 */
	public void destroy()
	{
		LocalBroadcastHelper.getInstance(context).unregisterReceiver(stateReceiver);
		// The image bytes are zeroed before the reference is dropped, so the scan data is not left
		// in the discarded array.
		if (cardImage != null)
			Arrays.fill(cardImage, (byte) 0);
		cardImage = null;

		// The card info is cleared, not just dereferenced. ScanStateReceiver treats a cleared card
		// as no result.
		if (cardInformation != null)
			cardInformation.clear();
		cardInformation = null;

		// Stops remote work and location updates last, after local data is wiped.
		remoteManager.stop();
		stopLocationUpdates();
	}

	/**
	 * Allows setting the color of the card's border.
	 * 
	 * @param color
	 */
	public void setBorderColor(int color)
	{
		this.borderColor = color;
	}

	/**
	 * Allows setting a custom keyIn icon for the Card Scanning SDK.
	 * 
	 * @param keyInIcon
	 *            The custom keyIn icon
	 */
	public void setKeyInIcon(Bitmap keyInIcon)
	{
		this.keyInIcon = keyInIcon;
	}

	@Override
	public void onNewScanReference(String scanReference)
	{
		Intent intent = new Intent("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED");
		intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Allows enabling and disabling of the KeyIn-Button
	 * 
	 * @param enabled
	 */
	public void setKeyInEnabled(boolean enabled)
	{
		this.keyInEnabled = enabled;
	}

	/**
	 * Launches the scan card activity with the current customization and a
	 * pending error intent, if one occurred before scanning started.
	 */
	public void startScanCardActivity()
	{
		Intent cardScanIntent = new Intent(context, ScanCardActivity.class);
		// A pending pre-start error is passed to one launch only.
		if (preViewErrorIntent != null)
		{
			cardScanIntent.putExtra("com.ixrerex.sdk.DATA_PRE_VIEW_ERROR_INTENT", preViewErrorIntent);
			preViewErrorIntent = null;
		}

		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR", textColor);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS", gradientColors);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GLOWING_FLASH_COLOR", glowingFlashColor);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR", borderColor);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR", overflowColor);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_ICON", customIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", supportedCreditCardTypes);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_KEY_IN_ICON", keyInIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_ON_ICON", flashOnIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_OFF_ICON", flashOffIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_CAMERA_CHOOSER_ICON", cameraChooserIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_ICON", overflowIcon);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_VIBRATE", vibrate);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_PLAY_SOUND", playSound);
		cardScanIntent.putExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", keyInEnabled);

		context.startActivity(cardScanIntent);
	}

	/**
	 * Allows setting the text color.
	 * 
	 * @param color
	 */
	public void setTextColor(int color)
	{
		this.textColor = color;
	}

	/**
	 * Allows setting a custom icon for the flash 'on'-mode for the Card Scanning SDK.
	 * 
	 * @param flashOnIcon
	 *            The custom flash on icon
	 */
	public void setFlashOnIcon(Bitmap flashOnIcon)
	{
		this.flashOnIcon = flashOnIcon;
	}

	/**
	 * Allows disabling of the expiry-date-input-field.
	 * 
	 * @param enabled
	 */
	public void setExpiryInputEnabled(boolean enabled)
	{
		this.expiryInputEnabled = enabled;
	}

	/**
	 * Removes all custom text fields
	 */
	public void clearCustomFields()
	{
		customFields.clear();
	}

	/**
	 * Allows setting the color for the error overflow background.
	 * 
	 * @param color
	 */
	public void setOverflowColor(int color)
	{
		this.overflowColor = color;
	}

	/**
	 * Allows setting a custom icon for the flash 'off'-mode for the Card Scanning SDK.
	 * 
	 * @param flashOffIcon
	 *            The custom flash off icon
	 */
	public void setFlashOffIcon(Bitmap flashOffIcon)
	{
		this.flashOffIcon = flashOffIcon;
	}

	/**
	 * Allows disabling of the cvc-input-field.
	 * 
	 * @param enabled
	 */
	public void setCvcInputEnabled(boolean enabled)
	{
		this.cvcInputEnabled = enabled;
	}

	@Override
	public void onRetryableError()
	{
		// Retry is refused only when a limit is set and retryCount has reached it. For example,
		// maxRetries 2 and retryCount 2 shows error_message_done.
		boolean retryPossible = retryCount >= maxRetries && maxRetries != -1 ? false : true;
		showError(StringResolver.getLocalizedString(context, retryPossible ? "error_message_retry" : "error_message_done"), retryPossible);
	}

	/**
	 * Sets the sound played when a card is scanned. Default (when never
	 * called) is -1.
	 * 
	 * @param playSound
	 *            sound resource id, or -1
	 */
	public void setPlaySound(int playSound)
	{
		this.playSound = playSound;
	}

	/**
	 * Allows setting a custom camera chooser icon for the Card Scanning SDK.
	 * 
	 * @param cameraChooserIcon
	 *            The custom camera chooser icon
	 */
	public void setCameraChooserIcon(Bitmap cameraChooserIcon)
	{
		this.cameraChooserIcon = cameraChooserIcon;
	}

	@Override
	public void onAuthenticationError()
	{
		showError(StringResolver.getLocalizedString(context, "error_message_authentication"), false);
	}

	/**
	 * Set the maximum number of retries. Default (if not set) is -1 for
	 * unlimited retries.
	 * 
	 * @param retries
	 */
	public void setMaxRetries(int retries)
	{
		// Zero and negative values are ignored. Once a positive limit is set, -1 cannot be
		// restored this way.
		if (retries > 0)
			maxRetries = retries;
	}

	/**
	 * Allows setting a custom overflow icon for the Card Scanning SDK.
	 * 
	 * @param overflowIcon
	 *            The custom overflow icon
	 */
	public void setOverflowIcon(Bitmap overflowIcon)
	{
		this.overflowIcon = overflowIcon;
	}

	@Override
	public void onOfflineError()
	{
		// Same retry rule as onRetryableError.
		boolean retryPossible = retryCount >= maxRetries && maxRetries != -1 ? false : true;
		showError(StringResolver.getLocalizedString(context, retryPossible ? "error_message_offline" : "error_message_done"), retryPossible);
	}

	@Override
	public void onConnectError()
	{
		// Same retry rule as onRetryableError.
		boolean retryPossible = retryCount >= maxRetries && maxRetries != -1 ? false : true;
		showError(StringResolver.getLocalizedString(context, retryPossible ? "error_message_connect" : "error_message_done"), retryPossible);
	}

	@Override
	public void onTimeoutError()
	{
		// Same retry rule as onRetryableError.
		boolean retryPossible = retryCount >= maxRetries && maxRetries != -1 ? false : true;
		showError(StringResolver.getLocalizedString(context, retryPossible ? "error_message_timeout" : "error_message_done"), retryPossible);
	}

	@Override
	public void onUnknownError()
	{
		// Same retry rule as onRetryableError.
		boolean retryPossible = retryCount >= maxRetries && maxRetries != -1 ? false : true;
		showError(StringResolver.getLocalizedString(context, retryPossible ? "error_message_unknown" : "error_message_done"), retryPossible);
	}
}
