package com.ixrerex.netswipe.sdk;

class PollCancelRunnable implements Runnable {
	final CardDetectionPollThread thread;

	PollCancelRunnable(CardDetectionPollThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.activity.progressPie != null && thread.activity.progressPie.getAnimator() != null)
			thread.activity.progressPie.getAnimator().stop();
	}
}
