package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.json.JsonObject;
import com.ixrerex.netswipe.sdk.crypto.StringDecryptor;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Task for a client login communication with the server.
 *
 */
class ClientLoginTask extends AsyncTask<Void, Void, Boolean> {
    final RemoteManager outer;

    ClientLoginTask(RemoteManager remoteClient) {
        this.outer = remoteClient;
    }

    /**
     * Performs the client login and checks the status of the server response.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        outer.state = ConnectionState.CLIENT_LOGIN_CALL_PENDING;

        boolean result = false;
        StringBuilder builder = new StringBuilder();
        try {
            String url = StringDecryptor.xorWithSeed(new byte[] {25, 55, -90, 23, 92, 78, -109}, -2501886002573854064L) + outer.serverHost + StringDecryptor.xorWithSeed(new byte[] {72, 29, 0, 43, 110, 16, -90, -77, 9, 51, -59, -127}, -6928093625250480096L);
            HttpPost clientLoginCall = new HttpPost(url);

            //Put the values into a name value pair list
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("merchantApiToken", outer.merchantApiToken));
            pairs.add(new BasicNameValuePair("merchantApiSecret", outer.merchantApiSecret));

            clientLoginCall.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            //Execute and get the response.
            HttpResponse response = outer.httpClient.execute(clientLoginCall);
            HttpEntity entity = response.getEntity();
            builder.append(EntityUtils.toString(entity));

            JsonObject json = new JsonObject(builder.toString());
            String status = json.getString("status");
            Logger.debug("RemoteManager", "CLIENT_LOGIN_CALL got response: " + status);

            //the status is either empty or the call failed with an error message
            if (status.equals("")) {
                outer.state = ConnectionState.CLIENT_LOGIN_CALL_FINISHED;

                result = true;
            } else {
                String errMsg = json.getString("errorMsg");
                throw new Exception(errMsg);
            }
        } catch (Exception e) {
            //if the task wasn't cancelled then handle the error
            if (!outer.taskCancelled && !isCancelled()) {
                outer.handleError(e);
            }
        }

        return result;
    }

    /**
     * Starts the next pending task after a successful login.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result) {
            if (!outer.pendingTasks.isEmpty()) {
                outer.taskCancelled = false;
                outer.currentTask = (AsyncTask) outer.pendingTasks.remove(0);
                outer.currentTask.execute(new Void[0]);
            }
        }
    }
}
