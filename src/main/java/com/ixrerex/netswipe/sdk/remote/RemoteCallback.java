package com.ixrerex.netswipe.sdk.remote;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;

/**
 * Receives the results and errors of the remote calls. All methods are called on the worker thread of the task.
 */
public interface RemoteCallback {

    void onNewScanReference(String scanReference);

    void onScanFinished(NetswipeCardInformation extractedInfo, String scanReference, boolean expiryDateProvided);

    void onBackOfficeUpdate(int currentProgress, ScanStatus state, NetswipeCardInformation extractedInfo, String scanReference, boolean expiryDateProvided);

    void onRetryableError();

    void onAuthenticationError();

    void onOfflineError();

    void onConnectError();

    void onTimeoutError();

    void onUnknownError();
}
