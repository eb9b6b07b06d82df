package com.ixrerex.netswipe.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reveals the functionality of the NetSwipe Scanner SDK. 
 */
public class NetswipeScanSDK {

	/**
	 * constants<br>
	 */
    private static final String TAG = "NetswipeScanSDK";

	/**
	 * members<br>
	 */
    private static NetswipeScanSDK instance;
    /**
     * Replaced by setRootActivity when createNetswipeScanner is called again. Broadcasts are sent
     * and received through this activity's LocalBroadcastHelper.
     */
    Activity activity;
    INetswipeScannerCallback callback;

    // settings
    NetswipeScanController config;

    // broadcast receiver
    BroadcastReceiver scanReceiver = new NetswipeEventReceiver(this);

    /**
     * Constructor of the class.<br>
     * <br>
     * @param activity the activity context from which the NetSwipe Scanner SDK is started.
     * @param apiToken the API token.
     * @param apiSecret the API secret.
     */
    private NetswipeScanSDK(Activity activity, String apiToken, String apiSecret, INetswipeScannerCallback callback, ArrayList supportedCreditCardTypes) {
        this.callback = callback;
        this.activity = activity;
        // The controller is built once per instance, so the token and secret given here stay in
        // effect for the life of the singleton.
        config = new NetswipeScanController(activity, apiToken, apiSecret);
        config.setSupportedCreditCardTypes(supportedCreditCardTypes);
    }

    /**
     * apply the supported credit card types
     */
    private void applyFields(ArrayList supportedCreditCardTypes) {
        // apply the settings
        config.setSupportedCreditCardTypes(supportedCreditCardTypes);
    }

    /**
     * Checks with "ls -la" whether the file at the given path has the set-user-ID bit.
     */
    private boolean isSetUidBinary(String ls) {
        String permString;
        BufferedReader in = null;

        try {
            // The output is expected to be one "ls -la" line for the file, for example "-rwsr-xr-x
            // ... su".
            Process process = Runtime.getRuntime().exec("ls -la " + ls);
            // Waits for the process to finish before its output is read.
            process.waitFor();

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Only the first line is checked. A null line means there was no output, and the
            // method returns false.
            permString = in.readLine();
            if (permString != null) {
                // The fourth character "s" sits in the owner-execute slot and marks set-user-ID.
                // "-rwsr-xr-x" matches and "-rwxr-xr-x" does not.
                if (permString.matches("-[r|-][w|-]s[r|-][w|-][x|s|-].*")) {
                    return true;
                }
            }

        } catch (Exception e) {
            // Any failure to run ls or read its output counts as not set-user-ID.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(TAG, ls + " is not set-user-ID");
        return false;
    }


    /**
     * Creates the scanner, or updates and returns the already existing one.
     *
     * @param activity the activity context from which the NetSwipe Scanner SDK is started.
     * @param apiToken the API token.
     * @param apiSecret the API secret.
     */
    public static NetswipeScanSDK createNetswipeScanner(Activity activity,
                                                        String apiToken,
                                                        String apiSecret,
                                                        INetswipeScannerCallback callback,
                                                        ArrayList supportedCreditCardTypes) {
        // Only the first call builds the instance. Later calls reuse it, and the token and secret
        // they pass are not applied.
        if (instance == null) {
            Logger.debugOrForced(TAG, "SDK Build Version: 1.7.0, OCR Build Version: 1.11.0", true);
            // check platform support
            if (LibLoader.isSupportedPlatform(activity)) {
                // On an unsupported platform no instance is built and the callback is told. Null
                // is returned while no earlier instance exists.
                instance = new NetswipeScanSDK(activity, apiToken, apiSecret, callback, supportedCreditCardTypes);
            } else {
                callback.platformNotSupported();
            }
        } else {
            // take over the new activity, callback and supported card types
            instance.setRootActivity(activity);
            // Custom fields from the previous session are cleared below, so callers must add them
            // again after each create call.
            instance.setCallback(callback);
            instance.applyFields(supportedCreditCardTypes);
            // custom fields
            instance.clearCustomFields();
        }

        return instance;
    }

    // - - - Other public methods
    /**
     * Adds a custom field to the scanned credit card data.
     */
    public void addCustomField(String id, String label, String hint) {
        // An input type of -1 and a null regex are the defaults passed on to the controller.
        addCustomField(id, label, hint, -1, null);
    }

    /**
     * See {@link #addCustomField(String, String, String)}
     */
    public void addCustomField(String id, String label, String hint, int inputType) {
        addCustomField(id, label, hint, inputType, null);
    }

    public void addCustomField(String id, String label, String hint, int inputType, String regex) {
        config.addCustomField(id,
                label,
                hint,
                inputType,
                regex);
    }

    /**
     * Enable or disable the manual input of card details by the user.<br>
     * @param expiryEnabled is the manual entering of the card expiry (mm/yy) enabled?
     * @param cvcEnabled is the manual entering of the CVC enabled?
     */
    public void allowManualCardDetailInput(boolean expiryEnabled, boolean cvcEnabled) {
        config.setExpiryInputEnabled(expiryEnabled);
        config.setCvcInputEnabled(cvcEnabled);
    }

    /**
     * Allow or disallow manual input of the card information in the scanner.
     * @param enableManualInput true if it should be possible
     */
    public void allowManualCardInformationInput(boolean enableManualInput) {
        config.setKeyInEnabled(enableManualInput);
    }

    /**
     * Removes all custom fields added before.
     * For more details see {@link #addCustomField(String, String, String)}.
     */
    public void clearCustomFields() {
        config.clearCustomFields();
    }

    public void closeNetswipeScanner() {
        // Any receiver registered for this action through the same LocalBroadcastHelper gets it.
        // This method only sends the broadcast.
        Intent i = new Intent("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(i);
    }

    /**
     * Root detection: looks for a set-user-ID su binary in the directories of PATH
     * @return Whether the device is rooted or not
     */
    public boolean isRooted() {
        boolean rooted = false;
        String suPath;

        // Each PATH directory is checked for an "su" entry, and the first set-user-ID one ends the
        // search.
        String[] paths = System.getenv("PATH").split(":");
        for (String element : paths) {
            suPath = element + "/su";
            File su = new File(suPath);

            // The exists check runs first, so ls is only started for files that are present.
            if (su.exists() && isSetUidBinary(su.getAbsolutePath())) {
                Logger.debug(TAG, "Found adequate su binary at " + su.getAbsolutePath());
                rooted = true;
                break;
            }
        }

        return rooted;
    }

    public void openNetswipeScanner() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrerex.sdk.ACTION_SDK_CANCELED");
        filter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
        filter.addAction("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED");

        // The receiver is registered before the scan starts, so cancel, finish and scan reference
        // events from the scan flow reach it.
        LocalBroadcastHelper.getInstance(activity).registerReceiver(scanReceiver, filter);

        // The controller is started before the scan activity is launched.
        config.start();
        config.startScanCardActivity();
    }

    /**
     * set the border color of the action bar.
     */
    public void setActionBarBorderColor(int borderColor) {
        config.setBorderColor(borderColor);
    }

    /**
     * set the glowing flash color of the action bar.
     */
    public void setActionBarGlowingFlashColor(int glowingFlash) {
        config.setGlowingFlashColor(glowingFlash);
    }

    /**
     * set the gradient colors of the action bar background.
     */
    public void setActionBarGradientColors(int[] gradientColors) {
        config.setGradientColors(gradientColors);
    }

    /**
     * set a custom action bar icon.
     */
    public void setActionBarIcon(Bitmap icon) {
        config.setCustomIcon(icon);
    }

    /**
     * set the overflow color of the action bar.
     */
    public void setActionBarOverflowColor(int overflowColor) {
        config.setOverflowColor(overflowColor);
    }

    /**
     * set the text color of the action bar.
     */
    public void setActionBarTextColor(int textColor) {
        config.setTextColor(textColor);
    }

    /**
     * Set the callback, which will be notified of the scan result
     */
    public void setCallback(INetswipeScannerCallback callback) {
        this.callback = callback;
    }

    /**
     * set custom bitmap for the camera chooser
     */
    public void setCameraChooserIcon(Bitmap icon) {
        config.setCameraChooserIcon(icon);
    }

    /**
     * Enables or disables debug logging in the SDK.
     * @param enable {@code true} to enable debug logging, or {@code false} to disable it again.
     */
    public void setDebugLog(boolean enable) {
        // This switch is global and affects all Logger.debug output, not only this instance.
        Logger.setEnabled(enable);
    }

    /**
     * set custom bitmap for flash off state
     */
    public void setFlashOffIcon(Bitmap icon) {
        config.setFlashOffIcon(icon);
    }

    /**
     * set custom bitmap for flash on state
     */
    public void setFlashOnIcon(Bitmap icon) {
        config.setFlashOnIcon(icon);
    }

    /**
     * set custom bitmap for keyin icon
     */
    public void setKeyInIcon(Bitmap icon) {
        config.setKeyInIcon(icon);
    }

    /**
     * Set the number of retries a scan session is attempted
     */
    public void setMaxScanAttempts(int maxRetries) {
        config.setMaxRetries(maxRetries);
    }

    /**
     * set custom reporting criteria
     * @param ocrSettings the reporting criteria
     */
    public void setMerchantReportingCriteria(String ocrSettings) {
        // null falls back to an empty string
        config.setOcrSettings(ocrSettings == null ? "" : ocrSettings);
    }

    /**
     * set custom bitmap for the overflow menu
     */
    public void setOverflowIcon(Bitmap icon) {
        config.setOverflowIcon(icon);
    }

    /**
     * Sets the activity from which the scanner is started.
     * @param activity the activity context from which the NetSwipe Scanner SDK is started.
     */
    public void setRootActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set sound feedback.
     * @param soundType the sound feedback type.
     */
    public void setSoundEffect(int soundType) {
        config.setPlaySound(soundType);
    }

    public void setTypeface(Typeface typeface) {
        // The typeface is static on the controller, so it applies to every scanner and not just
        // this instance.
        NetswipeScanController.setTypeface(typeface);
    }

    /**
     * Set vibration feedback.
     * @param vibrate enables or disables vibrator.
     */
    public void setVibrateEffect(boolean vibrate) {
        config.setVibrate(vibrate);
    }
}
