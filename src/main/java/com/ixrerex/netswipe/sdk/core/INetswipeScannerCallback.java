package com.ixrerex.netswipe.sdk.core;

import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;

/**
 * Callback interface of the scanner.
 * Implement the callback methods and call {@link NetswipeScanSDK#setCallback(INetswipeScannerCallback)} to register the callbacks.
 */
public interface INetswipeScannerCallback {

    /**
	 * Called when the scanner finished with card information.<br>
	 * <br>
	 * @param scanReference the scan reference of the transaction.
     * @param cardInfo the information returned from the credit card scan
	 */
    void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInfo, String scanReference);
	
	/**
     * Called in case the user did cancel the flow.<br>
     * <br>
     * @param cancelType the type of the cancellation.
     */
    void netswipeScannerDidCancel(NetswipeCancelType cancelType);

    /**
     * Called when a scan was attempted.<br>
     * <br>
     * @param scanReference the scan reference of the transaction.
     */
    void netswipeScanAttempt(String scanReference);

    /**
     * Called when the platform of the user's device is not supported.
     */
    void platformNotSupported();
}
