package com.ixrerex.netswipe.sdk.remote;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.remote.http.PooledHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implementation of a client for the remote access to the OCR service.
 *
 */
public class RemoteManager {
    static String loadBalancerUrl = "";

    String serverHost = "";
    String sessionId = "";
    boolean taskCancelled = false;
    String merchantApiToken;
    ArrayList supportedCreditCardTypes;
    String merchantReportingCriteria = "";
    String cameraPosition = "";
    String orientationMode = "";
    String imageSize = "";
    String flashMode = "";
    String merchantApiSecret;
    Context context;
    byte[] ocrImage;
    Location location;
    ConnectionState state;
    HttpClient httpClient;
    Stack pendingTasks;
    AsyncTask currentTask;
    boolean expiryRequired;

    RemoteCallback callback; // (remote) callback for initialization and scanning

    public RemoteManager(Context context, String merchantApiToken, String merchantApiSecret, RemoteCallback callback) {
        this.merchantApiToken = merchantApiToken;
        this.merchantApiSecret = merchantApiSecret;

        //create task stack.
        pendingTasks = new Stack();
        state = ConnectionState.DISCONNECTED;

        // Create and configure a new HttpClient object.
        HttpParams params = new BasicHttpParams();
        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(ConnRouteParams.NO_HOST));
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        httpClient = new PooledHttpClient(params);

        this.callback = callback;
        this.context = context;
    }

    /**
     * Handles error.
     *
     * @param e the exception
     */
    final void handleError(Exception e) {
        e.printStackTrace();
        stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (e instanceof ConnectTimeoutException) {
                callback.onTimeoutError();
            } else if (e instanceof HttpHostConnectException) {
                callback.onConnectError();
            } else if (e.getMessage() != null && e.getMessage().contains("Bad credentials")) {
                callback.onAuthenticationError();
            } else {
                callback.onUnknownError();
            }
        } else {
            // No internet connection.
            callback.onOfflineError();
        }
    }

    final boolean contentEquals(StringBuilder str1, String str2) {
        boolean result = str1.length() == str2.length();
        for (int i = 0; result && i < str2.length(); i++) {
            char ch = str1.charAt(i);
            result = str2.charAt(i) == ch || str2.charAt(i) == ch;
        }
        return result;
    }

    /**
     * Starts the load balancer call.
     */
    private void startLoadBalancerCall() {
        state = ConnectionState.LOAD_BALANCER_CALL_PENDING;
        taskCancelled = false;
        currentTask = new LoadBalancerTask(this);
        currentTask.execute(new Void[0]);
    }

    public ConnectionState getCurrentState() {
        return state;
    }

    /**
     * Starts the client login, after a load balancer call if no server host is known yet.
     */
    public void startLoginTask() {
        if (serverHost.equals("")) {
            if (state != ConnectionState.LOAD_BALANCER_CALL_PENDING) {
                startLoadBalancerCall();
            }
            pendingTasks.add(new ClientLoginTask(this));
        } else {
            taskCancelled = false;
            currentTask = new ClientLoginTask(this);
            currentTask.execute(new Void[0]);
        }
    }

    /**
     * Starts a server request for storing the OCR snapshot.
     *
     * @param cameraImage               the jpeg image
     * @param location                  the current location
     * @param sessionId                 the id of the scan session
     * @param expiryRequired            whether the expiry date is asked for
     * @param supportedCreditCardTypes  the card types accepted
     * @param merchantReportingCriteria the merchant's reporting criteria
     * @param cameraPosition            "front" or "back"
     * @param orientationMode           "portrait" or "landscape"
     * @param imageSize                 the image's width and height, "WIDTHxHEIGHT"
     * @param flashMode                 "true" if the flash is on
     */
    public void startOcrScanTask(byte[] cameraImage, Location location, String sessionId, boolean expiryRequired, ArrayList supportedCreditCardTypes, String merchantReportingCriteria, String cameraPosition, String orientationMode, String imageSize, String flashMode) {
        if (this.ocrImage != null) {
            java.util.Arrays.fill(this.ocrImage, (byte) 0);
        }

        this.ocrImage = cameraImage;
        this.location = location;
        this.supportedCreditCardTypes = supportedCreditCardTypes;
        this.sessionId = sessionId;
        this.expiryRequired = expiryRequired;
        this.merchantReportingCriteria = merchantReportingCriteria;
        this.cameraPosition = cameraPosition;
        this.orientationMode = orientationMode;
        this.flashMode = flashMode;
        this.imageSize = imageSize;

        if (state == ConnectionState.CLIENT_LOGIN_CALL_FINISHED) {
            taskCancelled = false;
            currentTask = new OcrScanTask(this);
            currentTask.execute(new Void[0]);
        } else {
            if (serverHost.equals("") && state != ConnectionState.LOAD_BALANCER_CALL_PENDING) {
                startLoadBalancerCall();
            }

            pendingTasks.add(new OcrScanTask(this));
        }
    }

    /**
     * Cancels the pending tasks.
     */
    public void stop() {
        state = ConnectionState.DISCONNECTED;
        pendingTasks.clear();
        if (currentTask != null) {
            Logger.debug("RemoteManager", "active task canceled");
            currentTask.cancel(true);
            taskCancelled = true;
        }
        currentTask = null;
        serverHost = "";
    }
}
