/*
 * Keeps the state of one checkout for the whole process in a lazily created singleton. It holds a
 * string-keyed extras map that callers read back through converting getters, and typed fields for
 * the user, account, payment options, invoice, subscription, carrier billing and fund sources.
 * finishWithResult turns the selected fund source and a payment result into a result Intent,
 * broadcasts it when a callback action is set, and hands it to the checkout activity. getUdid
 * works out a device id once and caches it in extras. reset clears the per-checkout state between
 * checkouts.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.ParamMap;
import com.elnerio.android.lib.model.PaymentOptions;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.CarrierBillingFundSource;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.TransactionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckoutSession {
    /**
     * Created on the first getInstance call and then shared by every caller in the process.
     */
    private static CheckoutSession instance;
    private UserDetails userDetails;
    private AccountInfo accountInfo;
    private static final String TAG = CheckoutSession.class.getSimpleName();
    /**
     * Values go in as any Object and are read back through String.valueOf, so Boolean.TRUE and the
     * string "true" both read as true in getBoolean.
     */
    private Map extras = new HashMap();
    /**
     * reset clears this list in place, so a list passed to setFundSources is itself emptied by the
     * next reset.
     */
    private List fundSources = new ArrayList();
    private PaymentOptions paymentOptions;
    private ParamMap systemVariables;
    /**
     * Stays null until initTelephonyManager runs; while null, getUdid skips the telephony id and
     * starts from ANDROID_ID.
     */
    private TelephonyManager telephonyManager = null;
    private ZooZInvoice invoice = null;
    private CarrierBillingFundSource carrierBilling = null;
    private ZooZSubscription subscription = null;

    private CheckoutSession() {
        // Seeded false; after reset clears extras, getBoolean("FORCE_EXIT") still reads false
        // because parseBoolean(null) is false.
        this.extras.put("FORCE_EXIT", false);
    }

    public static CheckoutSession getInstance() {
        if (instance == null) {
            instance = new CheckoutSession();
        }
        return instance;
    }

    // Device ids that are shared by many devices and cannot identify one
    private static boolean isFakeDeviceId(String deviceId) {
        // getUdid calls this only after StringUtils.isEmpty has returned false for the id.
        return deviceId.equals("000000000000000") || deviceId.equals("9774d56d682e549c") || deviceId.equals("358673013795895");
    }

    public static boolean isRightToLeftLocale() {
        // Both "iw" and "he" are checked because Hebrew may be reported under either code.
        return Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("he");
    }

    public final Object getValue(String key) {
        return this.extras.get(key);
    }

    public final void initTelephonyManager(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final void setInvoice(ZooZInvoice invoice) {
        this.invoice = invoice;
    }

    public final void setSubscription(ZooZSubscription subscription) {
        this.subscription = subscription;
    }

    public final void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public final void setCarrierBilling(CarrierBillingFundSource carrierBilling) {
        this.carrierBilling = carrierBilling;
    }

    public final void setPaymentOptions(PaymentOptions paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    /**
     * SELECTED_FUND_SOURCE must be set before this call, because its name is read unconditionally.
     * Authorisation takes priority over a subscription, and only when neither applies is the
     * payment result copied into the Intent.
     */
    public final void finishWithResult(PaymentSource paymentResult) {
        Intent resultIntent = new Intent();
        FundSource fundSource = (FundSource) getValue("SELECTED_FUND_SOURCE");
        String fundSourceName = fundSource.getName();
        resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE", fundSourceName);
        String fundSourceDescription = fundSource.getDescription();
        boolean isCC = fundSource instanceof CreditCardFundSource;
        // Card sources put their description under the last-four-digits key; any other source puts
        // its name there instead.
        resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS", isCC ? fundSourceDescription : fundSourceName);
        ZooZSubscription subscription = getInstance().subscription;
        if (getInstance().getBoolean("IS_AUTHORIZE")) {
            Log.i(TAG, "Successfully completed authorisation of " + fundSourceName);
        } else if (subscription != null) {
            resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", subscription);
            Log.i(TAG, "Successfully registered subscription [" + subscription.getSubscriptionId() + "] with fund source " + fundSourceName);
        } else {
            // The result's description serves as the transaction token; when paymentResult is
            // null, no status or id extras are added.
            String transactionToken = paymentResult != null ? paymentResult.getDescription() : null;
            if (paymentResult != null) {
                TransactionStatus status = paymentResult.getType();
                if (status != null) {
                    if (status.equals(TransactionStatus.Succeed)) {
                        Log.i(TAG, "Successfully completed payment. paymentId = " + transactionToken);
                    }
                    resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS", status.name());
                    // The status name is also kept in extras under PAYMENT_STATUS, so later code
                    // can read it through getString.
                    putValue("PAYMENT_STATUS", status.name());
                    Log.i(TAG, "Status for action: " + status.name());
                }
                // The same token is written under transaction-id and token-id keys with two
                // different prefixes, so readers of either prefix find it.
                resultIntent.putExtra("com.tactus.android.lib.ZOOZ_TRX_ID", transactionToken);
                resultIntent.putExtra("com.tactus.android.lib.ZOOZ_TOKEN_ID", transactionToken);
                resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID", transactionToken);
                resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID", paymentResult.getName());
            }
        }
        CheckoutActivity checkoutActivity = CheckoutNavigator.getInstance().getCheckoutActivity();
        String callbackAction = getInstance().getString("CALLBACK_ACTION");
        // The Intent is broadcast only when CALLBACK_ACTION is set, but it is always returned as
        // RESULT_OK. For example, a result whose status is not Succeed still yields RESULT_OK,
        // with that status name in ZOOZ_PAYMENT_STATUS.
        if (callbackAction != null) {
            resultIntent.setAction(getInstance().getString("CALLBACK_ACTION"));
            checkoutActivity.sendBroadcast(resultIntent);
        }
        checkoutActivity.setResult(Activity.RESULT_OK, resultIntent);
    }

    public final void setSystemVariables(ParamMap systemVariables) {
        this.systemVariables = systemVariables;
    }

    public final void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public final void putValue(String key, Object value) {
        this.extras.put(key, value);
    }

    public final void setFundSources(List fundSources) {
        this.fundSources = fundSources;
    }

    public final boolean isSupported(CardType cardType) {
        // True only when options exist, list card types and include this one; for example, a null
        // paymentOptions gives false.
        return (this.paymentOptions == null || this.paymentOptions.getCardTypes() == null || !this.paymentOptions.getCardTypes().contains(cardType)) ? false : true;
    }

    // Uses the telephony device id, then ANDROID_ID, then DeviceSignature, skipping empty or shared ids
    public final String getUdid(Context context) {
        // The id is cached under UDID, so the lookup runs once per session until reset clears
        // extras.
        String cached = getString("UDID");
        if (cached == null) {
            if (this.telephonyManager != null) {
                try {
                    cached = this.telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // Without READ_PHONE_STATE, the code flags FORCE_EXIT so ConnectTask stays
                    // silent and shows its own message. The context must then be a
                    // CheckoutActivity for the cast to work; the lookup goes on with ANDROID_ID.
                    putValue("FORCE_EXIT", true);
                    ((CheckoutActivity) context).showError(ResourceUtils.getString(R.string.missing_permission) + "READ_PHONE_STATE" + ResourceUtils.getString(R.string.missing_premission_instructions));
                }
            }
            if (StringUtils.isEmpty(cached) || isFakeDeviceId(cached)) {
                cached = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (StringUtils.isEmpty(cached) || isFakeDeviceId(cached)) {
                cached = DeviceSignature.getEmulatorUdid(context);
            }
            // A null result is stored as null, so the next call runs the whole lookup again.
            putValue("UDID", cached);
        }
        return cached;
    }

    public final String getString(String key) {
        Object value = getValue(key);
        // A missing key gives null; any other value is converted, so Boolean.FALSE becomes
        // "false".
        return value == null ? null : String.valueOf(value);
    }

    public final void reset() {
        // userDetails, accountInfo and telephonyManager survive a reset, while the cached UDID and
        // FORCE_EXIT go with extras.
        this.extras.clear();
        this.fundSources.clear();
        this.paymentOptions = null;
        this.systemVariables = null;
        this.invoice = null;
        this.carrierBilling = null;
        this.subscription = null;
    }

    public final List getFundSources() {
        return this.fundSources;
    }

    public final boolean getBoolean(String key) {
        // Anything other than a case-insensitive "true", including a missing key, gives false.
        return Boolean.parseBoolean(getString(key));
    }

    public final double getDouble(String key) {
        // A missing key passes null to parseDouble and throws; a non-numeric value throws
        // NumberFormatException.
        return Double.parseDouble(getString(key));
    }

    public final PaymentOptions getPaymentOptions() {
        return this.paymentOptions;
    }

    public final ParamMap getSystemVariables() {
        return this.systemVariables;
    }

    public final Object removeValue(String key) {
        // Returns the value that was removed, or null when the key was absent.
        return this.extras.remove(key);
    }

    public final UserDetails getUserDetails() {
        return this.userDetails;
    }

    public final AccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    public final TelephonyManager getTelephonyManager() {
        return this.telephonyManager;
    }

    public final ZooZInvoice getInvoice() {
        return this.invoice;
    }

    public final CarrierBillingFundSource getCarrierBilling() {
        return this.carrierBilling;
    }

    public final ZooZSubscription getSubscription() {
        return this.subscription;
    }
}
