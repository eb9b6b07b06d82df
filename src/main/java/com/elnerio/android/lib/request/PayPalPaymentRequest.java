/*
 * Adds a PayPal account for the fund source selected in the session. The constructor adds no
 * params beyond those set by ApiRequest. The execute step reads the stored symmetric key, encrypts
 * the app key with it and posts securely. It then copies the preapproval key, fund source id and
 * account email from the response onto the selected PayPalPaymentMethod, resets its type and
 * returns the preapproval key.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalPaymentRequest extends ApiRequest {

    @Override
    protected final String getCommand() {
        return "addPayPal";
    }

    @Override
    public final Object send() throws ZooZException {
        return executeAddPayPal();
    }

    public PayPalPaymentRequest(final Context context) {
        super(context);
    }

    public final String executeAddPayPal() throws ZooZException {
        // read symmetric key from system 
        final String symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");

        final String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);

        final JSONObject json = ApiClient.getInstance().postSecureRequest(params, encKey, udid);

        // Stays null when the response has no preapproval key, and that null is what send returns.
        String preapprovalKey = null;
        final FundSource fs = ((FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE"));
        // The selected fund source must be a PayPalPaymentMethod and must not be null, because
        // resetType is always called on it.
        final PayPalPaymentMethod pmd = (PayPalPaymentMethod) fs;
        
        try {
            final JSONObject jresult = ResponseUnwrapper.unwrap(json);

            if (!jresult.isNull("preapprovalKey")) {
                preapprovalKey = jresult.getString("preapprovalKey");
                // update fund source as well
                pmd.setPreapprovalKey(preapprovalKey);
            }
            if (!jresult.isNull("fundSourceId")) {
                int id = jresult.getInt("fundSourceId");
                // The fund source id is read with getInt; a value that is not an int throws
                // JSONException, which becomes ZooZException.
                pmd.setFundSourceId(id); 
            }
            if (!jresult.isNull("accountEmail")) {
                String accountEmail = jresult.getString("accountEmail");
                pmd.setAccountEmail(accountEmail); 
            }        
            
            // Runs only after every field has been parsed without error.
            fs.resetType();
 
        } catch (JSONException e) {
            throw new ZooZException(e.getMessage());
        }

        // The same key is also kept on the fund source, so callers can read it either from the
        // return value or from the session.
        return preapprovalKey;
    }

}
