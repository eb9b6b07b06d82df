/*
 * Pays with the Klarna fund source selected in the session through one secure request. The
 * constructor passes a language to ApiRequest and adds user details, amount, currency, transaction
 * GUID, invoice and device signature, then the pno taken from the selected fund source. The
 * execute step reads the stored symmetric key, encrypts the app key with it, posts securely and
 * maps the payment id, token and status onto a new PaymentSource.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaPaymentRequest extends ApiRequest {

    public KlarnaPaymentRequest(final Context context, final String language, final double amount, final String currency, final String trxGuid) {
        // Unlike the other requests here, this one passes a language to the ApiRequest
        // constructor.
        super(context, language);

        addUserDetails();

        addParam("amount", String.valueOf(amount));
        addParam("currencyCode", currency);
        addParam("trxGUID", trxGuid);

        addInvoice();
        addDeviceSignature();

        // The session's SELECTED_FUND_SOURCE must be a KlarnaFundSource; any other type fails the
        // cast, and null fails on the getPno call below.
        final KlarnaFundSource fs = ((KlarnaFundSource)CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE"));

        // Appended straight to params after every other field, instead of through addParam.
        params.add(new BasicNameValuePair("klarnaPno", fs.getPno()));
    }

    @Override
    protected final String getCommand() {
        return "addKlarnaAndPay";
    }

    @Override
    public final Object send() throws ZooZException {
        return executeKlarnaPayment();
    }

    public final PaymentSource executeKlarnaPayment() throws ZooZException {
        // read symmetric key from system 
        final String symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");

        final String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);

        final JSONObject json = ApiClient.getInstance().postSecureRequest(params, encKey, udid);

        // Fields stay unset when their response keys are absent or null.
        final PaymentSource pmd = new PaymentSource();
        try {

            final JSONObject jresult = ResponseUnwrapper.unwrap(json);

            if (!jresult.isNull("paymentId")) {
                pmd.setName(jresult.getString("paymentId"));
            }

            if (!jresult.isNull("paymentToken")) {
                pmd.setDescription(jresult.getString("paymentToken"));
            }

            if (!jresult.isNull("paymentStatus")) {
                // valueOf throws IllegalArgumentException on status text that matches no constant;
                // the JSONException handler does not catch it.
                pmd.setType(TransactionStatus.valueOf(jresult.getString("paymentStatus")));
            }
        } catch (final JSONException e) {
            throw new ZooZException(e.getMessage());
        }

        return pmd;
    }

}
