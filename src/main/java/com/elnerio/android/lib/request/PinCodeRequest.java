/*
 * Registers a PIN code for the device. The constructor adds only the Base64 hash of the PIN, and
 * send reads the stored symmetric key, encrypts the app key with it, posts securely and returns
 * null.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ZooZException;

public final class PinCodeRequest extends ApiRequest {

    @Override
    protected final String getCommand() {
        return "addPinCodeToDevice";
    }

    @Override
    public final Object send() throws ZooZException {
        String symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");
        String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);
        // The response is not read; send always returns null.
        ApiClient.getInstance().postSecureRequest(params, encKey, udid);
        return null;
    }
    
    public PinCodeRequest(final Context context, final String pinCode){
        super(context);
        // Only the hashed form of the PIN enters params.
        addParam("pinCode", Crypto.hashToBase64(pinCode));
    }
}
