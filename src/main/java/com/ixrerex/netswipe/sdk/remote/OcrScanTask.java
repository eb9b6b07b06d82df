/*
 * Runs one card-scan upload off the main thread. doInBackground posts a multipart request with
 * device details, merchant credentials, fixed OCR tuning values, camera settings and the image
 * held by the RemoteManager, then parses the JSON reply. OCR_SUCCESS is turned into card
 * information for the callback, and an empty ocrStatus reports a retryable error. OCR_ERROR
 * switches to polling a second endpoint until the status leaves PENDING or the task is cancelled,
 * reporting each poll through onBackOfficeUpdate. The task reads and writes the manager's state,
 * ocrImage and taskCancelled fields, and it wipes the parsed JSON buffers before it returns.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;
import android.os.Build;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.crypto.StringDecryptor;
import com.ixrerex.netswipe.sdk.json.JsonObject;
import com.ixrerex.netswipe.sdk.util.json.JsonTokener;
import com.ixrerex.netswipe.sdk.log.Logger;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * The result is true when a server reply was handled and false when an interrupt or an exception
 * ends the work. The manager's fields supply every request value and receive every outcome.
 */
class OcrScanTask extends AsyncTask<Void, Void, Boolean> {
    final RemoteManager remoteManager;

    OcrScanTask(RemoteManager remoteManager) {
        this.remoteManager = remoteManager;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        // The state is set before any network work. Later steps move it to FINISHED or
        // PENDING_AND_POLLING, and the retryable and error paths leave it at this value.
        remoteManager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING;
        // These four are declared outside the try so that the cleanup after the catch blocks can
        // clear whatever was parsed, even when an exception stops the flow partway.
        JsonObject ocrJo = null;
        JsonObject pollJo = null;
        JsonTokener ocrJt = null;
        JsonTokener pollJt = null;
        boolean success;
        try {
            // The address is a prefix decoded by StringDecryptor.xorWithSeed, then serverHost,
            // then a second decoded piece. The polling URL below uses the same prefix bytes and
            // seed with a different suffix.
            String url = StringDecryptor.xorWithSeed(new byte[] {25, 55, -90, 23, 92, 78, -109}, -2501886002573854064L) + remoteManager.serverHost + StringDecryptor.xorWithSeed(new byte[] {-86, -89, 22, 126, 56, -89, -60, -42, 3, 73, -31, -106, 81, 120, -95, 37}, 7121953110498230557L);
            final HttpPost postRequest = new HttpPost(url);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            JsonObject detailJo = new JsonObject();
            detailJo.put("sdk-platform", "Android");
            detailJo.put("sdk-version", "1.7.0");
            detailJo.put("manufacturer", Build.MANUFACTURER);
            detailJo.put("model", Build.MODEL);
            detailJo.put("software-version", Build.VERSION.RELEASE);
            detailJo.put("software-build-number", Build.DISPLAY);
            detailJo.put("kernel-version", System.getProperty("os.version"));
            detailJo.put("cpuCount", LibLoader.getCpuCount(remoteManager.context));
            detailJo.put("cpuFamily", LibLoader.getCpuFamily(remoteManager.context));
            detailJo.put("cpuFeatures", LibLoader.getCpuFeatures(remoteManager.context));
            // With no known location the coordinates are sent as the string "0", while a known
            // location sends numbers, so the JSON value type differs between the two cases.
            if (remoteManager.location != null) {
                detailJo.put("latitude", remoteManager.location.getLatitude());
                detailJo.put("longitude", remoteManager.location.getLongitude());
            } else {
                detailJo.put("latitude", "0");
                detailJo.put("longitude", "0");
            }
            // All device details travel as a single JSON string part rather than as separate form
            // fields.
            entity.addPart("mobileDeviceDetail", new StringBody(detailJo.toString()));

            entity.addPart("merchantApiToken", new StringBody(remoteManager.merchantApiToken));
            entity.addPart("merchantApiSecret", new StringBody(remoteManager.merchantApiSecret));
            entity.addPart("digitalFingerprint", new StringBody(LibLoader.getDeviceId(remoteManager.context)));
            entity.addPart("sessionId", new StringBody(remoteManager.sessionId));
            entity.addPart("requestVersion", new StringBody("2"));
            entity.addPart("merchantReportingCriteria", new StringBody(remoteManager.merchantReportingCriteria));

            // String.valueOf turns the flag into the text "true" or "false".
            entity.addPart("expiryRequired", new StringBody(String.valueOf(remoteManager.expiryRequired)));
            // These tuning values are constants, not read from the manager, so every scan sends
            // the same set.
            JsonObject ocrJoToSend = new JsonObject();
            ocrJoToSend.put("roi_left_margin", 0.0675);
            ocrJoToSend.put("roi_right_margin", 0.0675);
            ocrJoToSend.put("roi_top_margin", 0.138);
            ocrJoToSend.put("roi_bottom_margin", 0.138);
            ocrJoToSend.put("roi_horizontal_deviation", 0.060);
            ocrJoToSend.put("roi_vertical_deviation", 0.080);
            ocrJoToSend.put("ldp_top_line_weight_threshold", 90.0);
            ocrJoToSend.put("ldp_bottom_line_weight_threshold", 90.0);
            ocrJoToSend.put("ldp_left_line_weight_threshold", 54.0);
            ocrJoToSend.put("ldp_right_line_weight_threshold", 54.0);
            ocrJoToSend.put("lines_hard_threshold", 3.25);
            ocrJoToSend.put("lines_soft_threshold", 3.25);
            ocrJoToSend.put("lines_alpha", 0.85);
            ocrJoToSend.put("corners_hard_threshold", 1.5);
            ocrJoToSend.put("corners_soft_threshold", 1.5);
            ocrJoToSend.put("corners_alpha", 0.2);
            ocrJoToSend.put("frame_time_base_distance", 0.04);
            ocrJoToSend.put("focus_score_hard_threshold", 150);
            ocrJoToSend.put("run_logo_detection", 0);
            ocrJoToSend.put("run_corner_detection", 0);
            ocrJoToSend.put("ocrBuildNumber", "1.11.0");

            entity.addPart("mobileOcrRequest", new StringBody(ocrJoToSend.toString()));
            JsonObject cdJo = new JsonObject();
            cdJo.put("cameraPosition", remoteManager.cameraPosition);
            cdJo.put("orientationMode", remoteManager.orientationMode);
            cdJo.put("imageSize", remoteManager.imageSize);
            cdJo.put("flashMode", remoteManager.flashMode);

            entity.addPart("cameraDeviceDetail", new StringBody(cdJo.toString()));
            // The raw image bytes go as a binary part with the file name "image".
            entity.addPart("mobileOCRImage", new ByteArrayBody(remoteManager.ocrImage, "image"));
            postRequest.setEntity(entity);
            // This call blocks until the server answers, which is why the work runs in
            // doInBackground.
            final HttpResponse postResponse = remoteManager.httpClient.execute(postRequest);

            // The image reference is dropped only after a successful send. If execute throws,
            // ocrImage stays set. After an upload, a new image must be assigned before another
            // task runs.
            remoteManager.ocrImage = null;
            final InputStreamReader input = new InputStreamReader(postResponse.getEntity().getContent());
            final char[] buffer = new char[1024];
            StringBuilder buf = new StringBuilder();
            // The body is read in chunks of up to 1024 chars until read returns -1. Each chunk is
            // appended and then the buffer is zero-filled, so no response text stays in it between
            // reads or after the loop.
            for (; ; ) {
                int rsz = input.read(buffer, 0, buffer.length);
                if (rsz < 0) {
                    break;
                }
                buf.append(buffer, 0, rsz);
                Arrays.fill(buffer, '\0');
            }
            input.close();
            // Consuming the entity releases the connection so the shared httpClient can reuse it
            // for the polling requests.
            postResponse.getEntity().consumeContent();

            // parse response as JSON object
            ocrJt = new JsonTokener(buf);
            // A reply that is not a JSON object fails this cast and ends up in the generic catch,
            // which reports it through handleError.
            ocrJo = (JsonObject) ocrJt.nextValue();
            final StringBuilder requestStatus = ocrJo.getStringBuilder("status");
            Logger.debug("RemoteManager", "INITIATE_OCR_SCAN_CALL got response: " + requestStatus);
            // An empty status means the request was accepted. "ERROR" throws with the server's
            // errorText, and any other value throws with the status itself.
            if (remoteManager.contentEquals(requestStatus, "")) {
                final StringBuilder ocrStatus = ocrJo.getStringBuilder("ocrStatus");
                final String requestReference = ocrJo.getStringBuilder("requestReference").toString();
                final StringBuilder cardNr = ocrJo.optStringBuilder("cardNumber", null);
                final StringBuilder cardExpMonth = ocrJo.optStringBuilder("cardExpiryMonth", null);
                final StringBuilder cardExpYear = ocrJo.optStringBuilder("cardExpiryYear", null);
                // The expiry date counts only when the merchant requires it and both parts came
                // back. For example, expiryRequired true with a month but no year gives false, and
                // no date is set.
                boolean hasExpiryDate = remoteManager.expiryRequired && (cardExpMonth != null) && (cardExpYear != null);
                // The reference is reported before ocrStatus is examined, so the callback receives
                // it on the retry, polling and unknown-status paths too.
                remoteManager.callback.onNewScanReference(requestReference);
                Logger.debug("RemoteManager", "OCR_STATUS got response: " + ocrStatus);
                if (remoteManager.contentEquals(ocrStatus, "OCR_SUCCESS")) {
                    NetswipeCardInformation nsci = new NetswipeCardInformation(remoteManager.supportedCreditCardTypes);
                    nsci.setCardNumber(cardNr);
                    if (hasExpiryDate) {
                        nsci.setExpiryDateMonth(cardExpMonth);
                        nsci.setExpiryDateYear(cardExpYear);
                    }
                    remoteManager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED;
                    // The card is delivered only if neither the manager's taskCancelled flag nor
                    // AsyncTask cancellation is set. The state becomes FINISHED and success is
                    // true either way.
                    if (!remoteManager.taskCancelled && !isCancelled()) {
                        remoteManager.callback.onScanFinished(nsci, requestReference, hasExpiryDate);
                    }
                    success = true;
                } else if (remoteManager.contentEquals(ocrStatus, "")) {
                    // This path has no cancellation check, so the retry callback fires even after
                    // a cancel.
                    remoteManager.callback.onRetryableError();
                    success = true;
                } else if (remoteManager.contentEquals(ocrStatus, "OCR_ERROR")) {
                    remoteManager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING;
                    String httpPolUrl = StringDecryptor.xorWithSeed(new byte[] {25, 55, -90, 23, 92, 78, -109}, -2501886002573854064L) + remoteManager.serverHost + StringDecryptor.xorWithSeed(new byte[] {108, 47, 35, 107, -17, -101, 42, 123, -85, 1, 57, -63}, -977007590278458498L);
                    final HttpPost httpPolRequest = new HttpPost(httpPolUrl);
                    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantApiToken", remoteManager.merchantApiToken));
                    nameValuePairs.add(new BasicNameValuePair("merchantApiSecret", remoteManager.merchantApiSecret));
                    nameValuePairs.add(new BasicNameValuePair("requestReference", requestReference));
                    // The form body is built once and sent unchanged with every poll request.
                    httpPolRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    // A zero here means no poll has been sent yet, which triggers the single
                    // initial wait.
                    long lastRequest = 0;
                    ScanStatus status = ScanStatus.PENDING;
                    // Each pass sends one poll. The loop exits on the first pass where the status
                    // is no longer PENDING or a cancel flag is set, so a final status is reported
                    // once and then ends polling.
                    for (; ; ) {
                        // A fresh object is built on each pass, so only a successful poll fills
                        // it. Every other status sends an empty one to the callback.
                        NetswipeCardInformation nsci = new NetswipeCardInformation(remoteManager.supportedCreditCardTypes);
                        if (status == ScanStatus.PENDING && !remoteManager.taskCancelled && !isCancelled()) {
                            if (lastRequest == 0) {
                                // initial wait of 5 seconds before the first polling request
                                Thread.sleep(5000);
                            }
                            lastRequest = System.currentTimeMillis();
                            HttpResponse httpPolResponse = remoteManager.httpClient.execute(httpPolRequest);
                            final InputStreamReader pollInput = new InputStreamReader(httpPolResponse.getEntity().getContent());
                            StringBuilder buf2 = new StringBuilder();
                            for (; ; ) {
                                // The buffer from the first reply is reused and is zero-filled
                                // again after each chunk.
                                int rsz = pollInput.read(buffer, 0, buffer.length);
                                if (rsz < 0) {
                                    break;
                                }
                                buf2.append(buffer, 0, rsz);
                                Arrays.fill(buffer, '\0');
                            }
                            pollInput.close();
                            httpPolResponse.getEntity().consumeContent();
                            pollJt = new JsonTokener(buf2);
                            pollJo = (JsonObject) pollJt.nextValue();
                            final StringBuilder polRequestStatus = pollJo.getStringBuilder("status");
                            // TIMEOUT skips the httpOcrRequestStatus field entirely. Any other
                            // status value, including "ERROR", is judged by that field.
                            if (remoteManager.contentEquals(polRequestStatus, "TIMEOUT")) {
                                status = ScanStatus.TIMEOUT;
                            } else {
                                final String polHttpOcrRequestStatus = pollJo.getStringBuilder("httpOcrRequestStatus").toString();
                                // An empty httpOcrRequestStatus means a result is ready, and in
                                // that case the reply is expected to carry a cardNumber.
                                if (polHttpOcrRequestStatus.equals("")) {
                                    nsci.setCardNumber(pollJo.getStringBuilder("cardNumber"));
                                    // && binds tighter than ||, so this reads hasExpiryDate ||
                                    // (expiryRequired && month && year). A date found in the first
                                    // reply stays valid, and otherwise this poll reply gets the
                                    // same both-parts rule.
                                    hasExpiryDate = hasExpiryDate || remoteManager.expiryRequired && pollJo.optStringBuilder("cardExpiryMonth", null) != null && pollJo.optStringBuilder("cardExpiryYear", null) != null;
                                    if (hasExpiryDate) {
                                        nsci.setExpiryDateMonth(pollJo.getStringBuilder("cardExpiryMonth"));
                                        nsci.setExpiryDateYear(pollJo.getStringBuilder("cardExpiryYear"));
                                    }
                                    status = ScanStatus.OK;
                                } else if (polHttpOcrRequestStatus.equals("NOT_READABLE")) {
                                    status = ScanStatus.NOT_READABLE;
                                } else if (polHttpOcrRequestStatus.equals("PENDING")) {
                                    status = ScanStatus.PENDING;
                                } else {
                                    // Any unrecognised value ends polling on the next pass, like
                                    // NOT_READABLE and TIMEOUT.
                                    status = ScanStatus.UNKNOWN;
                                }
                            }
                            // When cancelled, the callback and the delay are both skipped, and the
                            // loop's own check breaks out on the next pass.
                            if (!remoteManager.taskCancelled && !isCancelled()) {
                                remoteManager.callback.onBackOfficeUpdate(pollJo.getInt("nrOfProgressEvents"), status, nsci, requestReference, hasExpiryDate);
                                if (status == ScanStatus.PENDING) {
                                    // keep at least 2 seconds between polling requests
                                    long elapsedTime = System.currentTimeMillis() - lastRequest;
                                    // The gap is measured from when the request started. For
                                    // example, a poll that took 600 ms sleeps 1400 ms, while a
                                    // poll that took 2500 ms does not sleep at all.
                                    if (elapsedTime < 2000) {
                                        Thread.sleep(2000 - elapsedTime);
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // Reaching here counts as success whatever polling ended with: OK, TIMEOUT,
                    // NOT_READABLE, UNKNOWN or a cancel.
                    success = true;
                } else {
                    // By this point the callback has already received the request reference.
                    throw new Exception("unknown ocrStatus: " + ocrStatus);
                }
            } else if (remoteManager.contentEquals(requestStatus, "ERROR")) {
                final String errorText = ocrJo.optString("errorText", "");
                throw new Exception(errorText);
            } else {
                throw new Exception("requestStatus: " + requestStatus);
            }
        } catch (InterruptedException e) {
            success = false;
        } catch (Exception e) {
            success = false;
            // Errors are reported only while the task is still wanted, so a cancelled scan fails
            // silently with false.
            if (!remoteManager.taskCancelled && !isCancelled()) {
                remoteManager.handleError(e);
            }
        }
        // This cleanup sits after the try, so it runs after success and after any caught
        // exception, wiping the text that the tokeners and parsed objects hold.
        if (ocrJt != null) {
            ocrJt.clear();
        }
        if (ocrJo != null) {
            ocrJo.clearAllBuffers();
        }
        if (pollJt != null) {
            pollJt.clear();
        }
        if (pollJo != null) {
            pollJo.clearAllBuffers();
        }
        return success;
    }
}
