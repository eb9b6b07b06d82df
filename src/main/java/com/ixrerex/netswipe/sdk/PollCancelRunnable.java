/*
 * Posted when the poll thread is interrupted. Checks the flash button and its animator for null,
 * then stops the glow.
 */
package com.ixrerex.netswipe.sdk;

class PollCancelRunnable implements Runnable {
	final CardDetectionPollThread thread;

	PollCancelRunnable(CardDetectionPollThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.activity.flashOnButton != null && thread.activity.flashOnButton.getAnimator() != null)
			thread.activity.flashOnButton.getAnimator().stop();
	}
}
