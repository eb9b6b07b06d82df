/*
 * Pays through an e-wallet option named by a PaymentMethod, using the same command and constructor
 * parameters as EWalletOpenPaymentRequest. The execute step is different: it reads the stored
 * symmetric key, encrypts the app key with it and posts securely. It does not save a new key from
 * the response. Depending on the option it returns a CheckoutPayment, a PaymentInfo or a plain
 * PaymentSource, filled with checkout, reference, redirect, fund source id, payment id, token and
 * status values, and it mirrors some of them onto the session's selected fund source.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ZooZException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EWalletPaymentRequest extends ApiRequest {

    private PaymentMethod paymentOption;

    @Override
    protected final String getCommand() {
        // Same command string as EWalletOpenPaymentRequest; the two differ in how they post and in
        // which response fields they read.
        return "addEWalletAndOpenPayment";
    }

    @Override
    public final Object send() throws ZooZException {
        return executeEWalletPayment();
    }

    /**
     * 
     * @param paymentOption - related to EWallet types
     */
    public EWalletPaymentRequest(final Context context, final PaymentMethod paymentOption) {
        super(context);
        
        // Generates and stores a random UUID only when the session's TRX_GUID is null or empty;
        // otherwise the existing GUID is reused.
        if (StringUtils.isEmpty(CheckoutSession.getInstance().getString("TRX_GUID"))) {
            CheckoutSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
        }
        final String trxGuid = CheckoutSession.getInstance().getString("TRX_GUID");

        this.paymentOption = paymentOption;

        // PAY_AMOUNT and CURRENCY_CODE must already be in the session as strings.
        addParam("amount", CheckoutSession.getInstance().getString("PAY_AMOUNT"));
        addParam("currencyCode", CheckoutSession.getInstance().getString("CURRENCY_CODE"));
        addParam("trxGUID", trxGuid);
        addParam("paymentOption", paymentOption.name());
        
        addDeviceSignature();
        addUserDetails();
        addInvoice();
    }

    public final PaymentSource executeEWalletPayment() throws ZooZException {
        // read symmetric key from system 
        final String symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");

        final String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);

        final JSONObject json = ApiClient.getInstance().postSecureRequest(params, encKey, udid);

        PaymentSource pmd = new PaymentSource();
        // May be null or of any FundSource type; the branches below check before they cast.
        final FundSource fundSource = ((FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE"));

        try {
            final JSONObject jresult = ResponseUnwrapper.unwrap(json);

            switch (paymentOption) {
                case Dwolla:
                    // override to get additional data
                    pmd = new CheckoutPayment();
                    // The type is reset before copying values and again at the end.
                    if (fundSource instanceof DwollaFundSource) {
                        ((DwollaFundSource)fundSource).resetType();
                    }
                    // The checkout id is stored on both the result and a Dwolla fund source.
                    if (!jresult.isNull("checkoutId")) {
                        String checkoutId = jresult.getString("checkoutId");
                        ((CheckoutPayment) pmd).setCheckoutId(checkoutId);
                        // update fund source as well
                        if (fundSource != null && fundSource instanceof DwollaFundSource) {
                            ((DwollaFundSource)fundSource).setCheckoutId(checkoutId);
                        }
                    }
                    break;
                    
                case Qiwi:
                    pmd = new PaymentInfo();
                    if (fundSource instanceof QiwiPaymentMethod) {
                        ((QiwiPaymentMethod)fundSource).resetType();
                    }
                    // The reference id updates only a Qiwi fund source's wallet id and is not
                    // placed on the result.
                    if (!jresult.isNull("referenceId")) {
                        String refId = jresult.getString("referenceId");
                        // update fund source as well
                        if (fundSource != null && fundSource instanceof QiwiPaymentMethod) {
                            ((QiwiPaymentMethod)fundSource).setWalletId(refId);
                        }
                    }
                    // The redirect URL is stored as the PaymentInfo message and as the Qiwi fund
                    // source's wallet label.
                    if (!jresult.isNull("qiwiRedirectUrl")) {
                        final String qiwiRedirectUrl = jresult.getString("qiwiRedirectUrl");  
                        ((PaymentInfo)pmd).setMessage(qiwiRedirectUrl);
                        // update fund source as well
                        if (fundSource != null && fundSource instanceof QiwiPaymentMethod) {
                            ((QiwiPaymentMethod)fundSource).setWalletLabel(qiwiRedirectUrl);
                        }
                    }
                    break;
                // Other options keep the plain PaymentSource, which still receives id, token and
                // status below.
                default:

            }
            
            // Applied only when the session fund source is a Dwolla or Qiwi type.
            if (!jresult.isNull("fundSourceId")) {
                int id = jresult.getInt("fundSourceId");
                if (fundSource != null 
                        && (fundSource instanceof DwollaFundSource 
                        || fundSource instanceof QiwiPaymentMethod)) {
                    fundSource.setFundSourceId(id); 
                }
            }
            // Payment id and token are copied for every option, onto name and description of the
            // chosen result object.
            if (!jresult.isNull("paymentId")) {
                pmd.setName(jresult.getString("paymentId"));
            }
            if (!jresult.isNull("paymentToken")) {
                pmd.setDescription(jresult.getString("paymentToken"));
            }
            if (!jresult.isNull("paymentStatus")) {
                // A status that matches no TransactionStatus constant throws
                // IllegalArgumentException, which the handler below does not catch.
                pmd.setType(TransactionStatus.valueOf(jresult.getString("paymentStatus")));
            }
            
            // clean
            if (fundSource != null) {
                // The final reset runs for any non-null fund source.
                fundSource.resetType();
            }
        } catch (JSONException e) {
            throw new ZooZException(e.getMessage());
        }

        return pmd;
    }

}
