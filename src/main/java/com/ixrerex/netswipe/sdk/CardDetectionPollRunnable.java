/*
 * Runs on the activity handler and starts the flash button's glow animator when the button allows
 * it. It keeps the animator in the thread's task so pausing can stop it.
 */
package com.ixrerex.netswipe.sdk;

class CardDetectionPollRunnable implements Runnable {
	final CardDetectionPollThread thread;

	CardDetectionPollRunnable(CardDetectionPollThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.activity.flashOnButton.canStart()) {
			thread.task = thread.activity.flashOnButton.getAnimator();
			if (thread.task != null)
				thread.task.start();
		}
	}
}
