/*
 * Posted by PieAnimator on each step to invalidate its PieButton on the handler's thread.
 */
package com.ixrerex.netswipe.sdk.overlay;

class InvalidateTask implements Runnable {
	final PieAnimator animator;
	InvalidateTask(PieAnimator animator) {
		this.animator=animator;
	}
	@Override
	public void run() {
		
			animator.owner.view.invalidate();
					
	}
	
}
