package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.crypto.StringDecryptor;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Task for retrieving the server host address from the load balancer.
 *
 */
class LoadBalancerTask extends AsyncTask<Void, Void, Boolean> {

    final RemoteManager outer;

    LoadBalancerTask(RemoteManager remoteClient) {
        this.outer = remoteClient;
    }

    /**
     * Loads the response from the load balancer and extracts the server host from it.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            String lbResponse = "";

            // Decrypt the default load balancer URL unless one is set already.
            if ((RemoteManager.loadBalancerUrl == null) || RemoteManager.loadBalancerUrl.equals(""))
                RemoteManager.loadBalancerUrl = System.getProperty("netswipe.loadbalancer.url", StringDecryptor.xorWithSeed(new byte[] {}, 8881437810645211438L));

            HttpGet loadBalancerCall = new HttpGet(RemoteManager.loadBalancerUrl);
            HttpResponse httpResponse = outer.httpClient.execute(loadBalancerCall);
            HttpEntity httpEntity = httpResponse.getEntity();
            lbResponse = EntityUtils.toString(httpEntity);

            Logger.debug("RemoteManager", "LOAD_BALANCER_CALL got response: " + lbResponse);

            //Response looks like redirect=<host>
            if (lbResponse.startsWith("redirect=")) {
                //the server host is in the second part of the response
                outer.serverHost = String.valueOf(lbResponse.substring(9));
                StringBuffer string = new StringBuffer(outer.serverHost)
                        .insert(outer.serverHost.indexOf("."), "-http");

                outer.serverHost = string.toString();

                outer.state = ConnectionState.LOAD_BALANCER_CALL_FINISHED;

                result = true;
            } else {
                throw new Exception("Could not parse loadbalancer response");
            }
        } catch (Exception e) {
            e.printStackTrace();

            //if the task wasn't cancelled then handle the error
            if (!outer.taskCancelled && !isCancelled()) {
                outer.handleError(e);
            }
        }

        return result;
    }

    /**
     * Check the success of the load balancer call and start the next pending task if necessary.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result && !outer.pendingTasks.isEmpty()) {
            outer.taskCancelled = false;
            outer.currentTask = (AsyncTask) outer.pendingTasks.remove(0);
            outer.currentTask.execute(new Void[0]);
        }
    }
}
