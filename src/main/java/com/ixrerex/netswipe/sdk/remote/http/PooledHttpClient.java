package com.ixrerex.netswipe.sdk.remote.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * An HttpClient whose connections are pooled, so that the remote tasks can share it across threads.
 */
public class PooledHttpClient extends DefaultHttpClient {

    public PooledHttpClient(HttpParams params) {
        super(new PoolingClientConnectionManager(), params);
    }
}
