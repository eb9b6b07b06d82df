/*
 * Background loop that waits 3 s, then every 8 s posts a glow hint for the flash button while a
 * card is detected and polling is not paused. Interruption ends the loop and posts a stop of the
 * animator.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.overlay.GlowAnimator;

class CardDetectionPollThread extends Thread {
	final ScanCardActivity activity;
	/**
	 * Volatile because it is written from the UI thread and read by this loop.
	 */
	private volatile boolean paused = false;
	GlowAnimator task = null;

	CardDetectionPollThread(ScanCardActivity activity) {
		this.activity = activity;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// Pausing also stops a glow that is already running.
		if (paused) {
			if (task != null)
				task.stop();
		}
	}

	@Override
	public void run() {
		try {
			sleep(3000);
			while (!isInterrupted()) {
				if (activity.cardDetected && !paused) {
					activity.handler.post(new CardDetectionPollRunnable(this));
				}
				sleep(8000);
			}
		} catch (InterruptedException e) {
			activity.handler.post(new PollCancelRunnable(this));
		}
	}
}
