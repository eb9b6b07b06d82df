/*
 * Callback interface with a single method, progressPieButtonFinished, for implementers to receive
 * that event.
 */
package com.ixrerex.netswipe.sdk.overlay;

public interface ProgressPieListener {

    public void progressPieButtonFinished();
}
